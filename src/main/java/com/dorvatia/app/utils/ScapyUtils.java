/*
 * Strips script, jscript and noscript elements and every HTML comment from a Jsoup document in
 * place, logging each count. The document is changed directly; nothing new is returned.
 */
package com.dorvatia.app.utils;

import com.dorvatia.app.core.Logif;

import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class ScapyUtils {
	private static final String TAG = ScapyUtils.class.getSimpleName();

	public static void cleanDocument(Document document) {
        // Clean <script> elements
        Elements scriptElements = document.select("script, jscript");
        int nbsScriptElements = scriptElements.size();
        scriptElements.remove();
        Logif.d(TAG, "[cleanDocument] Removed %s <script> elements", nbsScriptElements);

        // Clean <noscript> elements
        Elements noscriptElements = document.select("noscript");
        int nbsNoscriptElements = noscriptElements.size();
        noscriptElements.remove();
        Logif.d(TAG, String.format("[cleanDocument] Cleaned %s <noscript> tags", nbsNoscriptElements));

        // Clean <!--comments-->
        int cleanedComments = removeComments(document);
        Logif.d(TAG, "[cleanDocument] Cleaned %s <!--comment--> tag", cleanedComments);
    }

    /**
     * Recursively strips comments out of a node
     *
     * @param source - source node
     * @return number of comments removed
     */
    private static int removeComments(Node source) {
        int cleaningRoundCount = 0;

        // The index moves forward only when a child is kept, because removing a child shifts its
        // next sibling into slot i.
        for (int i = 0; i < source.childNodes().size(); ) {
            Node child = source.childNode(i);

            // Comment nodes have no children, so a removed comment needs no recursion.
            if (child instanceof Comment) {
                child.remove();
                cleaningRoundCount++;
            } else {
                // Recurses into every kept child, so comments nested at any depth are counted in
                // the total returned.
                cleaningRoundCount += removeComments(child);
                i++;
            }
        }
        return cleaningRoundCount;
    }
}
