package com.dorvatia.app.core;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Application-wide helpers.
 */
public class AppCore {

    /**
     * True for a well-formed http or https URL with a host. Null, other schemes and URLs that
     * are not valid URIs (spaces, bad escapes) give false.
     */
    public static boolean isValidUrl(String url) {
        if (url == null) {
            return false;
        }

        try {
            URI uri = new URL(url).toURI();
            String scheme = uri.getScheme();
            String host = uri.getHost();

            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null && !host.isEmpty();
        } catch (MalformedURLException | URISyntaxException e) {
            return false;
        }
    }
}
