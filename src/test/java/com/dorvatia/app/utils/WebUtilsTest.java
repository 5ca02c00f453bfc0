package com.dorvatia.app.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Resource URLs found in a page, made absolute against the page URL (item images and links).
 */
public class WebUtilsTest {

    @Test
    public void resourceUrlIsResolvedAgainstThePage() {
        String page = "http://example.com/dir/page.html";
        // Relative paths stay in the page's directory
        assertEquals("http://example.com/dir/img/a.png", WebUtils.getResourceUrl(page, "img/a.png"));
        assertEquals("http://example.com/dir/../b.png", WebUtils.getResourceUrl(page, "../b.png"));
        assertEquals("https://a.io/x/y/c.png", WebUtils.getResourceUrl("https://a.io/x/y/p", "c.png"));
        // Root paths go to the host, also for a short host and a deep page
        assertEquals("http://example.com/img/a.png", WebUtils.getResourceUrl(page, "/img/a.png"));
        assertEquals("https://a.io/c.png", WebUtils.getResourceUrl("https://a.io/x/y/p", "/c.png"));
        // A page URL without a path is the site's root
        assertEquals("http://127.0.0.1:8080/img/p1.jpg", WebUtils.getResourceUrl("http://127.0.0.1:8080", "img/p1.jpg"));
        assertEquals("http://127.0.0.1:8080/story/1", WebUtils.getResourceUrl("http://127.0.0.1:8080", "/story/1"));
    }
}
