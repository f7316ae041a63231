/*
 * Call-style overlay notification. setupViews inflates the call layout and caches the title,
 * subtitle, bubble, answer and dismiss buttons, and loading indicator. A layout listener keeps
 * centerOffset at half the measured width. bind fills these views from a Toast2, wires the answer
 * and dismiss clicks to ActionToast callbacks, and loads a round image into the bubble. animateIn
 * grows and fades in the content while sliding the bubble back from half its width. animateOut
 * collapses the content and slides the bubble toward the centre, then fades the bubble in a
 * delayed second set before calling back.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.calrovo.CircleTransform;
import com.calrovo.MainApplication;
import com.calrovo.utils.ActionToast;
import com.calrovo.utils.Toast2;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import gg.rallychat.rally.gamer.voice.chat.R;

/**
 * View container for call notifications.
 *
 */
public class CallNotification extends BaseNotification
{
    // Variables
    private ImageButton dismissButton;
    private ImageButton answerButton;
    private CircularProgressIndicator loadingIndicator;

    protected ImageView bubbleView;
    protected View contentView;
    protected TextView titleView;
    protected TextView subtitleView;
    /**
     * Holds half the measured width and is refreshed on every layout pass. animateOut uses it as
     * the horizontal centre, and it stays 0 until the first layout.
     */
    protected int centerOffset = 0;

    // Constructor

    public CallNotification()
    {
        super(MainApplication.getAppContext());
    }

    // Protected Methods

    @Override
    protected void setupViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, inflate returns this view itself, so the lookups and the
        // listener below work on the notification.
        View root = inflater.inflate(R.layout.notification_call, this, true);

        contentView = root.findViewById(R.id.content_view);
        titleView = contentView.findViewById(R.id.title);
        subtitleView = contentView.findViewById(R.id.subtitle);
        bubbleView = root.findViewById(R.id.bubble);
        dismissButton = contentView.findViewById(R.id.dismiss_button);
        answerButton = contentView.findViewById(R.id.answer_button);
        loadingIndicator = contentView.findViewById(R.id.loading_indicator);

        root.addOnLayoutChangeListener(
                new OnLayoutChangeListener()
                {
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Example: a measured width of 400 gives a centerOffset of 200.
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
        // This property animates translationX as a fraction of the view's own width, so the slide
        // distance scales with the bubble size. get returns 0 for an unmeasured view instead of
        // dividing by zero.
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
                // Example: a fraction of 0.5 on a 96px-wide bubble sets translationX to 48.
                view.setTranslationX(value * view.getWidth());
            }
        };

        // The bubble starts half its own width to the right and slides back to its laid-out
        // position.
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
        // The bubble moves right by centerOffset minus half its width, using integer division.
        // With a centerOffset of 200 and a 97px bubble, the end value is 200 - 48 = 152.
        ObjectAnimator translate = ObjectAnimator.ofFloat(bubbleView, "translationX", 0f, centerOffset - (bubbleView.getWidth() / 2));

        animatorSet.setDuration(this.duration);
        animatorSet.playTogether(scale, fade, translate);
        animatorSet.start();

        // Here we create a new animatorSet and use a delay to start it after the first.
        animatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(bubbleView, "alpha", 1f, 0f);

        animatorSet.setDuration(this.duration);
        // A start delay equal to the first set's duration makes the bubble fade start as the
        // collapse ends, so the whole exit takes twice the duration.
        animatorSet.setStartDelay(this.duration);
        animatorSet.play(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {

                contentView.clearAnimation();
                bubbleView.clearAnimation();

                // Only this second set reports completion, so the callback runs after the full
                // exit. A null callback is simply skipped.
                if(callback != null)
                {
                    callback.onComplete();
                }
            }
        });

        animatorSet.start();
    }

    public CallNotification(Context context)
    {
        super(context, null);
    }

    public CallNotification(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public CallNotification(Context context, AttributeSet attrs, int defStyle)
    {
        // The base constructor calls setupViews.
        super(context, attrs, defStyle);
    }

    public CallNotification(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // The base constructor calls setupViews.
        super(context, attrs, defStyle, defStyleRes);
    }

    public void bind(final Toast2 toast)
    {
        // The answer button and spinner are reset on every bind, because an earlier answer tap
        // leaves the button disabled and the spinner shown. This lets a reused view start clean.
        this.loadingIndicator.setVisibility(View.GONE);
        this.answerButton.setEnabled(true);
        this.answerButton.setImageResource(R.drawable.icon_call);
        // Click listeners are set only for ActionToast; a plain toast clears the last ones.
        if (toast instanceof ActionToast)
        {
            this.answerButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The button is disabled and its icon replaced by the spinner before the
                    // primary callback runs, so further taps on answer do nothing.
                    answerButton.setEnabled(false);
                    answerButton.setImageResource(0);
                    loadingIndicator.setVisibility(View.VISIBLE);
                    ((ActionToast) toast).getPrimaryCallback().onClick();
                }
            });

            this.dismissButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ((ActionToast) toast).getSecondaryCallback().onClick();
                }
            });
        } else {
            this.answerButton.setOnClickListener(null);
            this.dismissButton.setOnClickListener(null);
        }

        // getSubtitle is used as an image source here, not as text. When it is present, the image
        // is loaded circle-cropped and fitted into the bubble; otherwise the expanded bubble
        // drawable is shown. subtitleView gets the message instead.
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
