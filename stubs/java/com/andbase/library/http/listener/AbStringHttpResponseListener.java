// Stand-in for AndBase's AbStringHttpResponseListener, written from the app's callers.
package com.andbase.library.http.listener;

/**
 * Callbacks of one AbHttpUtil request, all on the main thread, in the order
 * onStart, then onSuccess or onFailure, then onFinish.
 */
public abstract class AbStringHttpResponseListener {

    public abstract void onStart();

    /** HTTP 200; content is the body read as UTF-8. */
    public abstract void onSuccess(int statusCode, String content);

    /**
     * Any other HTTP status, or 600 when the server could not be reached. content is the body or a
     * short text; error is never null.
     */
    public abstract void onFailure(int statusCode, String content, Throwable error);

    public abstract void onFinish();
}
