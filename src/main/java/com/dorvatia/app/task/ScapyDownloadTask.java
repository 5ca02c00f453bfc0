/*
 * Downloads a page and stores a cleaned copy in the app cache, as a Groundy task. It first scans
 * the cache for files named "scapy_<seconds>_<url hash>_tmp": it deletes those older than 40
 * minutes and reuses the name of a live one for the same URL. The page is always fetched again,
 * cleaned with ScapyUtils, and written over the chosen file. The result carries the cleaned HTML,
 * the cache file name and the encoding.
 */
package com.dorvatia.app.task;

import com.dorvatia.app.core.Logif;
import com.dorvatia.app.utils.ScapyUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ScapyDownloadTask extends GroundyTask {

    private static final String TAG = ScapyDownloadTask.class.getSimpleName();

    public static final String PARAM_URL = "ScapyDownloadTask.param.URL";
    public static final String PARAM_USER_AGENT = "ScapyDownloadTask.param.USER_AGENT";

    public static final String PARAM_CACHE_FILE = "ScapyDownloadTask.param.FILENAME";
    public static final String PARAM_CACHE_SOURCE = "ScapyDownloadTask.param.SOURCE";
    public static final String PARAM_CACHE_ENCODING = "ScapyDownloadTask.param.ENCODING";

    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.137 Safari/4E423F";
    private static final String CACHE_FILENAME_FORMAT = "scapy_%d_%d_tmp";

    /**
     * Expiration delay of cache | 40 mins
     */
    private static final int CACHE_EXPIRATION_DELAY = 60 * 40;

    private final OkHttpClient mHttpClient = new OkHttpClient();


    /**
     * Each task instance gets its own cookie store accepting all cookies, so cookies carry over
     * between requests of the same instance only.
     */
    public ScapyDownloadTask() {
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        mHttpClient.setCookieHandler(cookieManager);
    }


    @Override
    protected TaskResult doInBackground() {
        TaskResult result;

        //* Argument retrieve
        Logif.d(TAG, "Start downloading a file...");
        // PARAM_URL must be set, because hashCode is called on it before any error handling.
        String url = getStringArg(PARAM_URL);
        String userAgent = getStringArg(PARAM_USER_AGENT, DEFAULT_USER_AGENT);

        //* Check if we use a cache file
        final int hash = url.hashCode();
        String cacheFilename = null;

        // Load all file in cache directory
        File cacheDirectory = getContext().getCacheDir();
        File[] files = cacheDirectory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith("scapy_") && filename.endsWith("_tmp"); // security
            }
        });

        // Look for a matching filename and check expiration
        boolean cacheUsed = false;
        Logif.i(TAG, String.format("Found %d cache files !", files.length));
        for (int i = 0; i < files.length; i++) {
            String fullFilename = files[i].getName();

            Logif.v(TAG, String.format("Scanning cache file '%s'...", fullFilename));

            // Parts of the name
            String[] parts = fullFilename.split("_");
            // Relies on the name format: "scapy_1000_-42_tmp" splits into "scapy", "1000", "-42"
            // and "tmp", giving date 1000 and hash -42.
            long date = Long.parseLong(parts[1]);
            int urlHash = Integer.parseInt(parts[2]);

            // Check timestamp of file -> delete if needed
            long now = System.currentTimeMillis() / 1000L;
            // Times are in seconds. A file dated 1000 expires once now passes 3400, because the
            // delay is 2400 seconds.
            if (now > date + CACHE_EXPIRATION_DELAY) {
                Logif.d(TAG, "Deleting this cache file... ('%s')", fullFilename);
                files[i].delete();

            } else if (hash == urlHash) {
                Logif.i(TAG, "Found cache file for url '%s' !", url);
                cacheUsed = true;
                cacheFilename = fullFilename;
            }
        }

        // Generate new filename
        long timestamp = System.currentTimeMillis() / 1000L;
        // Only a new file gets the current timestamp, so a reused file keeps its original age and
        // still expires 40 minutes after it was first created.
        if (!cacheUsed) {
            cacheFilename = String.format(CACHE_FILENAME_FORMAT, timestamp, hash);
        }

        //* Download the file into the cache file
        final String UTF_8 = "UTF-8";
        String source;
        // Always UTF-8 here, and returned as such.
        String charEncoding = UTF_8;

        try {
            File file = new File(getContext().getCacheDir(), cacheFilename);

            Logif.i(TAG, "Will sendRequest a new file ! (%s)", url);

            // create the request
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", userAgent)
                    .build();

            // sendRequest the http call
            Response httpResponse = mHttpClient.newCall(request).execute();
            if (!httpResponse.isSuccessful())
                throw new IOException("Unexpected code " + httpResponse);

            // Write the file
            InputStream inputStream = httpResponse.body().byteStream();
            FileUtils.copyInputStreamToFile(inputStream, file);

            // Check if we must quit the task
            if (isQuitting()) {
                // Unlike LaunchAlertTask, this leaves the downloaded file in the cache.
                result = cancelled();
                return result;
            }

            //* Read file & parse document
            Logif.d(TAG, "File downloaded, loading & cleaning it...");
            Document document = Jsoup.parse(file, null, url);
            ScapyUtils.cleanDocument(document);

            // Get the clean document
            source = document.outerHtml();

            Logif.d(TAG, "Document cleaned, override the file...");
            file = new File(getContext().getCacheDir(), cacheFilename);

            // Override file data
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // getBytes encodes with the platform default charset, not with charEncoding.
                outputStream.write(source.getBytes());
            } catch (Exception e) {
                Logif.e(TAG, e.getMessage());
                result = failed();
                return result;
            }

            Logif.d(TAG, "Clean file cached & clean string sent as result");

            //* Return success !
            result = succeeded();
            result.add(PARAM_CACHE_SOURCE, source);
            result.add(PARAM_CACHE_FILE, cacheFilename);
            result.add(PARAM_CACHE_ENCODING, charEncoding);

        } catch (Exception e) {
            // Any exception, including a non-2xx response, gives failed() with no extra data.
            result = failed();
        }

        return result;
    }
}
