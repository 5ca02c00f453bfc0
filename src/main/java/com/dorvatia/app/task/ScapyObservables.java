/*
 * Builds RxJava pipelines for a scraper: downloading a page over OkHttp, unwrapping a response
 * body to text, cleaning HTML with Jsoup, and moving text in and out of files in the app cache
 * directory. Cache files are named from a creation time in epoch seconds and a URL hash.
 * unwrapCacheFileMeta reads those two fields back, and cleanCacheFiles uses them to delete files
 * older than CACHE_EXPIRATION_DELAY. Each transform is a static factory, so callers chain them
 * with flatMap.
 */
package com.dorvatia.app.task;

import android.content.Context;

import com.dorvatia.app.core.Logif;
import com.dorvatia.app.utils.ScapyUtils;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * ScapyObservables
 * <p/>
 * Scapy RxJava Observables to add pipelines transformation.
 */
public class ScapyObservables {
    private static final String TAG = ScapyObservables.class.getSimpleName();
    /**
     * Seconds to elapse before considering cache deprecated
     * DEFAULT CACHE TIME : 40min
     */
    private static final int CACHE_EXPIRATION_DELAY = 40 * 60;
    /**
     * The first %d takes epoch seconds and the second the URL hash, the order unwrapCacheFileMeta
     * relies on when it reads split[1] and split[2].
     */
    private static final String CACHE_FILENAME_FORMAT = "scapy_%d_%d_tmp";
    /**
     * Passed to retry, which resubscribes up to this many times after an error, so a request can
     * be attempted up to four times.
     */
    private static final int SCAPY_HTTP_MAX_RETRY = 3;
    private static final FilenameFilter CACHE_FILES_NAME_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            // Matches on prefix and suffix only, so any cache file shaped like scapy_*_tmp is
            // treated as a cache entry.
            return filename.startsWith("scapy_") && filename.endsWith("_tmp");
        }
    };
    /**
     * ##########################################
     * # Observable 2 Observable transformation #
     * ##########################################
     */
    public static Observable<Response> download(String url, String userAgent) {
        Logif.d(TAG, "[download] Start downloading task...");
        // The Request is built first and only then sent, so the retries in sendRequest repeat just
        // the network call.
        return prepareRequest(url, userAgent)
                .flatMap((request) -> sendRequest(request));
    }
    /**
     * ###########################
     * # Commonly used transform #
     * ###########################
     */
    public static Observable<File> stringToFile(final Context context, final String filename, final String stringDocument) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> child) {
                try {
                    File destFile = new File(context.getCacheDir(), filename);

                    // getBytes() with no argument encodes the text in the platform default
                    // charset.
                    InputStream is = new ByteArrayInputStream(stringDocument.getBytes());
                    FileUtils.copyInputStreamToFile(is, destFile);
                    child.onNext(destFile);
                    child.onCompleted();
                } catch (IOException e) {
                    child.onError(e);
                }
            }
        });
    }
    public static Observable<String> responseToString(final Response response) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> child) {
                try {
                    Logif.d(TAG, "[responseToString] Unwrap response body... (status=%s, length=%s)", response.code(), response.body().contentLength());
                    child.onNext(response.body().string());
                    child.onCompleted();
                } catch (IOException e) {
                    child.onError(e);
                }
            }
        });
    }
    public static Observable<String> fileToString(final File file) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> child) {
                try {
                    Logif.d(TAG, "[fileToString] Read file : '%s'", file.getName());
                    child.onNext(FileUtils.readFileToString(file));
                    child.onCompleted();
                } catch (IOException e) {
                    child.onError(e);
                }
            }
        });
    }
    public static Observable<String> cleanDocument(final String stringDocument, final String url) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> child) {
                try {
                    Logif.d(TAG, "[cleanDocument] Cleaning doc... (%s)", url);
                    // The url is given to Jsoup as the base URI for resolving relative links in
                    // the parsed document.
                    Document document = Jsoup.parse(stringDocument, url);
                    ScapyUtils.cleanDocument(document);
                    child.onNext(document.outerHtml());
                    child.onCompleted();
                } catch (Exception e) {
                    child.onError(e);
                }
            }
        });
    }
    public static Observable<String> cleanCacheFiles(Context context) {
        Logif.d(TAG, "[cleanCacheFiles] Start cleaning task...");
        // listCacheFiles runs listFiles right away on the calling thread. The subscribeOn and
        // observeOn calls only move the later parsing, filtering and deletes onto the io
        // scheduler. If one delete fails, the error ends the whole stream and later files are not
        // deleted.
        return listCacheFiles(context)
                .flatMap(cacheFiles -> Observable.from(cacheFiles))
                .flatMap(cacheFile -> unwrapCacheFileMeta(cacheFile))
                .filter(cacheFileMeta -> cacheFileMeta.isDeprecated())
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .flatMap(cacheFileMeta -> deleteCacheFile(cacheFileMeta.file));
    }
    /**
     * #############################
     * # Scapy Specific workflows #
     * #############################
     */
    public static Observable<String> createCacheName(String url) {
        Logif.d(TAG, "[createCacheName] Creating a cache name for url : '%s'", url);
        // String.hashCode can be negative; a name such as scapy_5000_-7_tmp still splits on '_'
        // into four parts, because '-' is not a separator.
        int urlHash = url.hashCode();
        long maskTime = System.currentTimeMillis() / 1000;
        return Observable.just(String.format(CACHE_FILENAME_FORMAT, maskTime, urlHash));
    }
    public static Observable<File[]> listCacheFiles(Context context) {
        Logif.d(TAG, "[listCacheFiles] Looking for cache file...");
        File cacheDir = context.getCacheDir();
        return Observable.just(cacheDir.listFiles(CACHE_FILES_NAME_FILTER));
    }
    public static Observable<String> deleteCacheFile(final File file) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> child) {
                if (file.delete()) {
                    Logif.d(TAG, "[deleteCacheFile] File deleted : '%s'", file.getName());
                    child.onNext(file.getName());
                    child.onCompleted();
                } else {
                    child.onError(new Exception(String.format("Cannot delete file '%s'", file.getName())));
                }
            }
        });
    }
    public static Observable<CacheFileMeta> unwrapCacheFileMeta(final File file) {
        Logif.d(TAG, "[unwrapCacheFileMeta] Unwrapping cache file...");
        // For scapy_5000_-7_tmp, the split gives ["scapy", "5000", "-7", "tmp"], so index 1 is the
        // timestamp and index 2 is the hash.
        final String[] split = file.getName().split("_");
        return Observable.just(new CacheFileMeta(file,
                Long.parseLong(split[1]),
                Integer.parseInt(split[2])));
    }
    protected static Observable<Request> prepareRequest(String url, String userAgent) {
        Logif.d(TAG, "[prepareRequest] Prepare HTTP request for : %s", url);
        return Observable.just(new Request.Builder()
                .url(url)
                .addHeader("User-Agent", userAgent)
                .build());
    }
    protected static Observable<Response> sendRequest(Request request) {
        Logif.d(TAG, "[sendRequest] Sending request for '%s'", request.urlString());
        return OkHttpObservable
                .create(request)
                .retry(SCAPY_HTTP_MAX_RETRY);
    }
    /**
     * Holds a cache file with the timestamp in seconds and the URL hash that its name encodes.
     */
    public static class CacheFileMeta {
        public File file;
        public long cacheFileTimestamp;
        public int cacheFileHash;
        public CacheFileMeta(File file, long cacheFileTimestamp, int cacheFileHash) {
            this.file = file;
            this.cacheFileTimestamp = cacheFileTimestamp;
            this.cacheFileHash = cacheFileHash;
        }
        /**
         * Stamps the current time and the URL's hash, the same two values createCacheName puts
         * into a name.
         */
        public CacheFileMeta(File file, String url) {
            this.file = file;
            this.cacheFileTimestamp = System.currentTimeMillis() / 1000;
            this.cacheFileHash = url.hashCode();
        }
        public boolean isDeprecated() {
            long currentTime = System.currentTimeMillis() / 1000;
            // For example, with timestamp 5000 and a delay of 2400 seconds, the file counts as
            // deprecated only once the current time passes 7400.
            return currentTime > cacheFileTimestamp + CACHE_EXPIRATION_DELAY;
        }
    }
}
