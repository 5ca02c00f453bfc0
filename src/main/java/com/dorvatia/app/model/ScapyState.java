/*
 * Holds a document's URL, user agent and cache filename together with a JavaScript selector
 * context, and can be written to and rebuilt from a Parcel. Selector ids come from a counter
 * handed out by getNextId, and findSelector looks a selector up by id in the context's stack.
 * merge copies the document fields, the context and the restoration flag from another state but
 * keeps this state's id counter.
 */
package com.dorvatia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvatia.app.model.javascript.JsContext;
import com.dorvatia.app.model.javascript.JsSelector;

import java.util.List;
import java.util.ListIterator;

public class ScapyState implements Parcelable {
    protected String mDocumentUrl = "";
    protected JsContext mJsContext = new JsContext();
    protected String mDocumentUserAgent;
    protected String mDocumentCacheFilename;

    /**
     * Counter for selector ids; it starts at 1 and is carried through parcelling.
     */
    protected int lastSelectorId = 1;
    protected boolean needRestoration = false;

    public int getNextId() {
        // Post-increment: the first call returns 1 and leaves 2 for the next call.
        return lastSelectorId++;
    }

    public ScapyState() {
    }

    public void merge(ScapyState scapyState) {
        setDocumentUserAgent(scapyState.getDocumentUserAgent());
        setDocumentCacheFilename(scapyState.getDocumentCacheFilename());
        // The context object is shared, not copied, so changes made through either state show in
        // both.
        setJsContext(scapyState.getJsContext());
        setUrl(scapyState.getUrl());
        setNeedRestoration(scapyState.isNeedRestoration());
    }

    private ScapyState(Parcel input) {
        this();

        // Fields must be read in exactly the order writeToParcel writes them; needRestoration is
        // not in the parcel, so a rebuilt state starts with it false.
        mDocumentUrl = input.readString();
        mDocumentUserAgent = input.readString();
        mDocumentCacheFilename = input.readString();
        mJsContext = input.readParcelable(JsContext.class.getClassLoader());
        lastSelectorId = input.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDocumentUrl);
        dest.writeString(mDocumentUserAgent);
        dest.writeString(mDocumentCacheFilename);
        dest.writeParcelable(mJsContext, 0);
        dest.writeInt(lastSelectorId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDocumentCacheFilename() {
        return mDocumentCacheFilename;
    }

    public void setDocumentCacheFilename(String mDocumentCacheFilename) {
        this.mDocumentCacheFilename = mDocumentCacheFilename;
    }

    public String getDocumentUserAgent() {
        return mDocumentUserAgent;
    }

    public void setDocumentUserAgent(String mDocumentUserAgent) {
        this.mDocumentUserAgent = mDocumentUserAgent;
    }

    public void setUrl(String url) {
        this.mDocumentUrl = url;
    }

    public String getUrl() {
        return mDocumentUrl;
    }

    public JsContext getJsContext() {
        return mJsContext;
    }

    public void setJsContext(JsContext mJsContext) {
        this.mJsContext = mJsContext;
    }

    public boolean isNeedRestoration() {
        return needRestoration;
    }

    public void setNeedRestoration(boolean needRestoration) {
        this.needRestoration = needRestoration;
    }

    public JsSelector findSelector(int selectorId) {
        JsSelector selector = null;
        List<JsSelector> selectors = mJsContext.getStack();
        // Walking from the end returns the match nearest the end when ids repeat, e.g. for stack
        // ids [1, 2, 2] the element at index 2; with no match the result stays null.
        for (ListIterator<JsSelector> li = selectors.listIterator(selectors.size()); li.hasPrevious();) {
            JsSelector other = li.previous();
            if (other.getId() == selectorId) {
                selector = other;
                break;
            }
        }

        return selector;
    }

    @Override
    public String toString() {
        return "ScapyState{" +
                "mJsContext=" + mJsContext +
                ", mDocumentUrl='" + mDocumentUrl + '\'' +
                ", mDocumentCacheFilename='" + mDocumentCacheFilename + '\'' +
                ", lastSelectorId=" + lastSelectorId +
                ", needRestoration=" + needRestoration +
                '}';
    }

    public static final Parcelable.Creator<ScapyState> CREATOR
            = new Parcelable.Creator<ScapyState>() {
        public ScapyState createFromParcel(Parcel in) {
            return new ScapyState(in);
        }

        public ScapyState[] newArray(int size) {
            return new ScapyState[size];
        }
    };
}
