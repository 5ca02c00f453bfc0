package com.dorvatia.app.utils;

public class WebUtils {

    /**
     * Create a real URL for given pageUrl
     *
     * @return the full-fledged URL of the parsed resource.
     */
    public static String getResourceUrl(String pageUrl, String in_page_resourceUrl) {
        // Try to create full-fledged url
        int protocolePosition = pageUrl.indexOf("//") + 2;
        String cleanPageUrl = pageUrl.substring(protocolePosition);
        // A page url without a path is the site's root
        if (cleanPageUrl.indexOf('/') < 0) {
            pageUrl += "/";
            cleanPageUrl += "/";
        }

        int dirPosition;
        //CASE 1 : resource is an absolute path (starting from /)
        if (in_page_resourceUrl.startsWith("/")) {
            dirPosition = cleanPageUrl.indexOf('/', 0);
        } else {
            //CASE 2 : resource is a path from current directory(.) or the parent one (..)
            dirPosition = cleanPageUrl.lastIndexOf('/') + 1;
        }

        if (dirPosition > 0) {
            return pageUrl.substring(0, dirPosition + protocolePosition) + in_page_resourceUrl;
        }

        //CASE 3: Return pageUrl as default.
        return pageUrl;
    }

    public static boolean isResourceUrlCorrect(String in_page_resourceUrl) {
        return (in_page_resourceUrl.startsWith("http://") || in_page_resourceUrl.startsWith("https://"));
    }
}
