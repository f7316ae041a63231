/*
 * Standard overlay notification with a title, a subtitle and an image bubble. setupViews inflates
 * the default layout and caches these views, and a layout listener keeps centerOffset at half the
 * measured width. bind fills the views from a Toast2. animateIn grows and fades in the content
 * while sliding the bubble back from half its width. animateOut collapses the content and moves
 * the bubble toward the centre, then fades the bubble in a delayed second set before calling back.
 */
package com.calrovo.ui.notification;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovo.CircleTransform;
import com.calrovo.MainApplication;
import com.calrovo.utils.Toast2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import gg.rallychat.rally.gamer.voice.chat.R;

/**
 * View container for default notifications.
 *
 */
public class DefaultNotification extends BaseNotification
{
    // Protected Variables

    protected int centerOffset = 0;
    protected ImageView bubbleView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected View contentView;

    // Constructor

    public DefaultNotification()
    {
        super(MainApplication.getAppContext());
    }

    // Protected Methods

    @Override
    protected void setupViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, inflate returns this view, so the listener below is
        // attached to the notification itself.
        View root = inflater.inflate(R.layout.notification_default, this, true);

        contentView = root.findViewById(R.id.content_view);
        titleView = contentView.findViewById(R.id.title);
        subtitleView = contentView.findViewById(R.id.subtitle);
        bubbleView = root.findViewById(R.id.bubble);

        root.addOnLayoutChangeListener(
            new OnLayoutChangeListener()
            {
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    // Example: a measured width of 360 gives a centerOffset of 180, which
                    // animateOut reads. Before the first layout it stays 0.
                    centerOffset = v.getMeasuredWidth() / 2;
                }
            }
        );
    }

    // Public Methods

    @Override
    public void animateIn(final AnimationCallback callback)
    {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scale = ObjectAnimator.ofFloat(contentView, "scaleX", 0.5f, 1f);
        ObjectAnimator fade = ObjectAnimator.ofFloat(contentView, "alpha", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(bubbleView, "alpha", 0f, 1f);
        // This property animates translationX as a fraction of the view's width, so a start value
        // of 0.5 on an 80px bubble means 40px. get returns 0 while the width is 0, avoiding a
        // division by zero.
        Property<View, Float> translationXFraction = new Property<View, Float>(float.class, "translation_x_fraction")
        {
            @Override
            public Float get(View view)
            {
                return view.getWidth() <= 0 ? 0 : view.getTranslationX() / view.getWidth();
            }

            @Override
            public void set(View view, Float value)
            {
                view.setTranslationX(value * view.getWidth());
            }
        };

        // The bubble slides from half its width to the right back to its laid-out position.
        ObjectAnimator translate = ObjectAnimator.ofFloat(bubbleView, translationXFraction, 0.5f, 0f);

        animatorSet.setDuration(this.duration);
        animatorSet.playTogether(fade, alpha, scale, translate);
        animatorSet.addListener(
            new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if(callback != null)
                    {
                        callback.onComplete();
                    }
                }
            });

        animatorSet.start();
    }

    @Override
    public void animateOut(final AnimationCallback callback)
    {
        AnimatorSet animatorSet = new AnimatorSet();

        // We create the animatorSet that fades out the contentView and
        // moves the bubble to the center, then a delayed one fades out the bubble.
        ObjectAnimator scale = ObjectAnimator.ofFloat(contentView, "scaleX", 1f, 0f);
        ObjectAnimator fade = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0f);
        // The end value is centerOffset minus half the bubble width, using integer division. With
        // a centerOffset of 180 and an 80px bubble, that is 180 - 40 = 140.
        ObjectAnimator translate = ObjectAnimator.ofFloat(bubbleView, "translationX", 0f, centerOffset - (bubbleView.getWidth() / 2));

        animatorSet.setDuration(this.duration);
        animatorSet.playTogether(scale, fade, translate);
        animatorSet.start();

        // Here we create a new animatorSet and use a delay to start it after the first.
        animatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(bubbleView, "alpha", 1f, 0f);

        animatorSet.setDuration(this.duration);
        // This set is delayed by one duration, so the bubble fades out only after the collapse
        // finishes. The exit lasts twice the duration.
        animatorSet.setStartDelay(this.duration);
        animatorSet.play(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                contentView.clearAnimation();
                bubbleView.clearAnimation();

                // Only the delayed set calls back, so completion means the whole exit has
                // finished. A null callback is skipped.
                if(callback != null)
                {
                    callback.onComplete();
                }
            }
        });

        animatorSet.start();
    }

    public DefaultNotification(Context context)
    {
        super(context, null);
    }

    public DefaultNotification(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public DefaultNotification(Context context, AttributeSet attrs, int defStyle)
    {
        // The base constructor calls setupViews.
        super(context, attrs, defStyle);
    }

    public DefaultNotification(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // The base constructor calls setupViews.
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Each call replaces the bubble image and both texts, so one view can be rebound for a new
     * toast.
     */
    public void bind(Toast2 toast)
    {
        // getSubtitle supplies an image source, not text. When present, it is loaded
        // circle-cropped and fitted into the bubble; otherwise the expanded bubble drawable is
        // used. subtitleView shows the message.
        if (toast.getSubtitle() != null) {
            RequestCreator requestCreator = Picasso.get().load(toast.getSubtitle());
            requestCreator.transform(new CircleTransform());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(this.bubbleView);
        } else {
            this.bubbleView.setImageResource(R.drawable.overlay_bubble_expanded);
        }
        this.titleView.setText(toast.getTitle());
        this.subtitleView.setText(toast.getMessage());
        this.requestLayout();
    }
}
