/*
 * Abstract base for overlay notification views. Every constructor chains to one of two that call
 * the matching RelativeLayout constructor, read the platform's long animation time into duration,
 * and then call setupViews. Subclasses therefore build their views during construction and report
 * the end of each animation through AnimationCallback.
 */
package com.calrovo.ui.notification;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calrovo.MainApplication;

public abstract class BaseNotification extends RelativeLayout
{
    protected int duration;

    public interface AnimationCallback {
        void onComplete();
    }

    public BaseNotification()
    {
        this(MainApplication.getAppContext());
    }

    public BaseNotification(Context context)
    {
        this(context, null);
    }

    public BaseNotification(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BaseNotification(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        // This runs before subclass field initializers, so an initializer on a field that
        // setupViews assigns would overwrite that assignment.
        this.setupViews();
    }

    public BaseNotification(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        super(context, attrs, defStyle, defStyleRes);
        duration = context.getResources().getInteger(android.R.integer.config_longAnimTime);
        this.setupViews();
    }

    protected abstract void setupViews();

    public abstract void animateOut(AnimationCallback callback);

    public abstract void animateIn(AnimationCallback callback);
}
