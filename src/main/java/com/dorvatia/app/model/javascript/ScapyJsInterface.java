package com.dorvatia.app.model.javascript;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dorvatia.app.core.LibCore;
import com.dorvatia.app.core.Logif;
import com.dorvatia.app.model.ScapyState;
import com.dorvatia.app.model.event.JsActionEvent;
import com.dorvatia.app.model.event.JsActionEventAck;
import com.dorvatia.app.model.event.JsActionEventError;
import com.dorvatia.app.webview.ScapyWebView;

import java.io.IOException;
import java.lang.reflect.Constructor;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Bridge with the Scapy script in the web view. It receives javascript callbacks and sends
 * commands by evaluating script.
 */
public class ScapyJsInterface implements IScapyJsAction, IScapyJsCallback {

    private static final String TAG = ScapyJsInterface.class.getSimpleName();

    /**
     * Context used to read asset files.
     */
    private final Context mContext;
    /**
     * Web view of Scapy
     */
    private ScapyWebView mWebView;

    // -----------------------
    // Interface to receive
    // data from javascript.
    // -----------------------

    public ScapyJsInterface(ScapyWebView appView, Context context) {
        this.mWebView = appView;
        this.mContext = context;
    }

    /**
     * Builds an event of eventClass, which needs a public (JsActionType, JsContext) constructor.
     * On any failure (unknown action, bad JSON, missing constructor) it posts an
     * ACTION_LABEL_VALIDATED error without context and returns null, so callers must handle null.
     */
    protected JsActionEvent deserializeEvent(Class<? extends JsActionEvent> eventClass, String action, String data) {
        JsActionEvent event = null;

        try {
            Logif.v(TAG, "\n\n[JSON DATA]\n" + data);

            // Parsing action string
            JsActionType actionType = JsActionType.fromString(action);

            // Json deserialization
            ObjectMapper mapper = new ObjectMapper();
            JsContext newJsContext = mapper.readValue(data, JsContext.class);
            ScapyState scapyState = ScapyDataLayer.getInstance().state();

            // Update current js context if known and if needed
            if (!scapyState.isNeedRestoration()) {
                // Outside a pending restoration, labels are taken from the shared state's context
                // rather than from the javascript data.
                JsContext state = scapyState.getJsContext();
                state.merge(newJsContext);
                // The event then holds the shared context object itself, so later merges also
                // change contexts already sent on the bus.
                newJsContext = state;
            }

            // Construct event object
            Constructor<? extends JsActionEvent> c = eventClass.getConstructor(
                JsActionType.class, JsContext.class);

            event = c.newInstance(actionType, newJsContext);

        } catch (Exception e) {
            e.printStackTrace();
            // Can't parse sent data ...
            JsActionEventError errorEvent = new JsActionEventError(JsActionType.ACTION_LABEL_VALIDATED, null);
            ScapyDataLayer.getInstance().send(errorEvent);
        }
        return event;
    }

    @JavascriptInterface
	@Override
	public void ack(String action, String data, String extra) {
		Logif.i(TAG, "[ack] action '%s'", action);

        // Parse action and contract conversion
        JsActionEventAck eventAck =
            (JsActionEventAck) deserializeEvent(JsActionEventAck.class, action, data);

        // Filter null object and handle it on the main thread
        Observable.just(eventAck).filter((eventToFilter) -> eventToFilter != null)
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> {

                ScapyState scapyState = ScapyDataLayer.getInstance().state();

                // Handle restoration need.
                switch(eventAck.getType()) {

                    // On initialize, replay the saved context into the newly loaded page if a
                    // restoration is pending.
                    case ACTION_INITIALIZE:
                        // Restore previous scapy state if it's needed
                        if (scapyState.isNeedRestoration()) {
                            restore(scapyState.getJsContext());
                        }
                        break;
                    case ACTION_RESTORE:
                        // Context has been restored
                        scapyState.setNeedRestoration(false);
                        break;
                    default:
                        break;
                }

                // Send event through event bus
                ScapyDataLayer.getInstance().send(eventAck);
            });
    }

    @JavascriptInterface
	@Override
	public void error(String action, String data, String errno) {
        Logif.w(TAG, "[error] action '%s'\n[%s] : %s", action,
            errno == null ? "null" :errno.toString(),
            data  == null ? "null" :data.toString());

        // Parse data error notification
        Observable.create(subscriber -> {
            try {
                JsErrorNo errorNo = JsErrorNo.fromString(errno);
                subscriber.onNext(errorNo);
            } catch(IOException e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        })
        // Handle on the main thread
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribe(
            // Event parse
            value -> {
                JsErrorNo errorNo = (JsErrorNo) value;

                // Parse action and contract conversion
                JsActionEventError eventError =
                        (JsActionEventError) deserializeEvent(JsActionEventError.class, action, data);

                // Null when the action or data could not be read: that error is already sent
                if (eventError != null) {
                    eventError.setErrno(errorNo);

                    // Send event through event bus
                    ScapyDataLayer.getInstance().send(eventError);
                }
            },
            // Event thrown
            throwable -> {
                    JsActionEventError errorEvent = new JsActionEventError(JsActionType.ACTION_LABEL_VALIDATED, null,
                        JsErrorNo.ERRNO_INTERNAL_FAIL_PARSE_ERRNO);
                ScapyDataLayer.getInstance().send(errorEvent);
            });
    }

    @JavascriptInterface
    @Override
    public void track(String action, String data, String extra) {
        Logif.i(TAG, "[track] action '%s'", action);
    }

    // ---------------------------
    // Interface to send data to
    // javascript definitions.
    // ---------------------------

    /**
     * Read the Scapy css file from the assets.
     *
     * @return the css file content
     */
    @JavascriptInterface
	@Override
	public String getScapyCssFile() {
		// Exposed to javascript so the script can fetch its stylesheet from the app assets.
		return LibCore.readAssetTextFile(mContext, "dist/scapy.css");
	}

	// -----------------------------------
	// Scapy javascript evaluation
	// -----------------------------------

	/**
	 * Execute javascript to valid the
	 * current selector.
	 */
	@Override
	public void validCurrentSelector() {
		Logif.d(TAG, "[SendToJs] Valid current selector");
		LibCore.loadJsOnWebView("Scapy.valid();", mWebView);
	}

	/**
	 * Execute javascript to cancel the
	 * current selector.
	 */
	@Override
	public void cancelCurrentSelector() {
		Logif.d(TAG, "[SendToJs] Cancel current selector");
		LibCore.loadJsOnWebView("Scapy.cancel();", mWebView);
	}

	/**
	 * Execute javascript to delete the
	 * selected selector.
	 */
	@Override
	public void deleteSelector(int selectorId) {
		Logif.i(TAG, "[SendToJs] Delete selector %d", selectorId);
		String deleteScript = String.format("Scapy.delete(%d);", selectorId);
		LibCore.loadJsOnWebView(deleteScript, mWebView);
	}

	/**
	 * Execute javascript to reset the
	 * selected selector.
	 */
	@Override
	public void resetSelector(int selectorId) {
		Logif.i(TAG, "[SendToJs] Reset selector %d", selectorId);
		String resetScript = String.format("Scapy.reset(%d);", selectorId);
		LibCore.loadJsOnWebView(resetScript, mWebView);
	}

	/**
	 * Execute javascript to restore Scapy state.
	 */
	@Override
	public void restore(JsContext jsContext) {
		// Serializes the context to JSON and passes it as a single-quoted js string literal. On
		// failure it posts an ACTION_LABEL_VALIDATED error without context.
		Logif.d(TAG, "[SendToJs] Restore state...");

        try {
            // Transform serializable context into json object
            ObjectMapper mapper = new ObjectMapper();
            String restoreData = mapper.writer().writeValueAsString(jsContext);
            Logif.v(TAG, "Generate a json object : \n%s", restoreData);

            // Escape the json so it stays inside the single-quoted js string
            String escapedData = restoreData.replace("\\", "\\\\").replace("'", "\\'");

            // Generate restore js method
            String restoreJs = "Scapy.restore('" + escapedData + "');";
            Logif.v(TAG, "[SendToJs] Send script to web view : \n" + restoreJs);
            // Backslashes must be doubled before quotes are escaped. A JSON \" then becomes \\\"
            // and decodes back to \", and a label it's becomes it\'s, so the script receives the
            // exact JSON.
            LibCore.loadJsOnWebView(restoreJs, mWebView);
        } catch (Exception e) {
            e.printStackTrace();
            // Can't send restore data ...
            JsActionEventError errorEvent = new JsActionEventError(JsActionType.ACTION_LABEL_VALIDATED, null);
            ScapyDataLayer.getInstance().send(errorEvent);
        }
    }

	/**
	 * Execute javascript to delete all
	 * selectors selected.
	 */
	@Override
	public void clearAllSelectors() {
		Logif.d(TAG, "[SendToJs] Clear all selector");
		LibCore.loadJsOnWebView("Scapy.clear();", mWebView);
	}
}
