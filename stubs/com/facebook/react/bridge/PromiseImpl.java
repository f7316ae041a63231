// Stand-in for React Native's PromiseImpl: keeps what the promise was first resolved or rejected with.
package com.facebook.react.bridge;

/**
 * React Native's PromiseImpl passes its outcome to the two JS callbacks it is built with; this one
 * takes none and keeps the first outcome for the getters.
 */
public class PromiseImpl implements Promise {
    private volatile boolean mResolved;
    private volatile boolean mRejected;
    private volatile Object mValue;
    private volatile String mCode;
    private volatile String mMessage;
    private volatile Throwable mThrowable;

    @Override
    public synchronized void resolve(Object value) {
        if (mResolved || mRejected) {
            return;
        }
        mValue = value;
        mResolved = true;
    }

    @Override
    public synchronized void reject(String code, String message) {
        if (mResolved || mRejected) {
            return;
        }
        mCode = code;
        mMessage = message;
        mRejected = true;
    }

    @Override
    public synchronized void reject(String code, Throwable throwable) {
        if (mResolved || mRejected) {
            return;
        }
        mCode = code;
        mMessage = throwable.getMessage();
        mThrowable = throwable;
        mRejected = true;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public boolean isRejected() {
        return mRejected;
    }

    public Object getValue() {
        return mValue;
    }

    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
