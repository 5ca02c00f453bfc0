package com.dorvatia.app.model.javascript;

import com.dorvatia.app.core.Logif;

import java.io.IOException;
import java.util.Arrays;

/**
 * Error codes that javascript sends through error(). Each constant wraps the exact code string.
 */
public enum JsErrorNo {

    /**
     * Error return code for a failed base update
     */
    ERRNO_UPDATE_FAIL_BAD_BASE("error-update-fail-bad-base"),

    /**
     * Error return code for a failed validation:
     * the selection has a different base
     */
    ERRNO_VALID_FAIL_UNPOSSIBLE_BASE("error-valid-fail-different-base"),

    /**
     * Error of internal error. Impossible to parse
     * returned string code
     */
    ERRNO_INTERNAL_FAIL_PARSE_ERRNO("error-internal-parse-errno");

    private static final String TAG = JsErrorNo.class.getSimpleName();
    protected String value;

    JsErrorNo(String value) {
        this.value = value;
    }

    /**
     * Exact match on the code string. A null or unmatched code is logged and thrown as
     * IOException, which error() turns into ERRNO_INTERNAL_FAIL_PARSE_ERRNO.
     */
    static public JsErrorNo fromString(String type) throws IOException {

        // Browse enum to convert string value
        for(JsErrorNo jsErrorNo : Arrays.asList(JsErrorNo.values())) {
            if (jsErrorNo.value.equals(type)) {
                return jsErrorNo;
            }
        }

        Logif.e(TAG, "Fail to parse a error no '%s' !", type);
        throw new IOException("Impossible to parse action string !");
    }
}
