/*
 * Compact overlay notification with only a title and an image bubble. setupViews inflates the mini
 * layout and caches the title, content and bubble views, and a layout listener keeps centerOffset
 * at half the measured width. bind sets the title and loads the bubble image. animateIn grows and
 * fades in the content while sliding the bubble back from half its width. animateOut collapses the
 * content and moves the bubble toward the centre, then fades the bubble in a delayed second set
 * before calling back.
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
 * View container for compact notifications with a title and a bubble.
 *
 */
public class MiniNotification extends BaseNotification
{
    // Private Variables
    private int centerOffset = 0;
    private TextView titleView;
    private ImageView bubbleView;
    private View contentView;

    // Constructor

    public MiniNotification()
    {
        super(MainApplication.getAppContext());
    }

    // Protected Methods

    @Override
    protected void setupViews()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot set to true, inflate returns this view, so the layout listener below
        // is registered on the notification itself.
        View root = inflater.inflate(R.layout.notification_mini, this, true);

        contentView = root.findViewById(R.id.content_view);
        titleView = contentView.findViewById(R.id.title);
        bubbleView = root.findViewById(R.id.bubble);

        root.addOnLayoutChangeListener(
                new OnLayoutChangeListener()
                {
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                    {
                        // Example: a measured width of 300 gives a centerOffset of 150. It remains
                        // 0 until the first layout pass.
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
        // This property animates translationX as a fraction of the view's width, so the slide
        // scales with the bubble size. get returns 0 for a zero-width view to avoid dividing by
        // zero.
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
                // Example: a fraction of 0.5 on a 64px bubble sets translationX to 32.
                view.setTranslationX(value * view.getWidth());
            }
        };

        // The bubble starts half its width to the right and settles at its laid-out position.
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
        // a centerOffset of 150 and a 64px bubble, the bubble moves 150 - 32 = 118.
        ObjectAnimator translate = ObjectAnimator.ofFloat(bubbleView, "translationX", 0f, centerOffset - (bubbleView.getWidth() / 2));

        animatorSet.setDuration(this.duration);
        animatorSet.playTogether(scale, fade, translate);
        animatorSet.start();

        // Here we create a new animatorSet and use a delay to start it after the first.
        animatorSet = new AnimatorSet();

        ObjectAnimator alpha = ObjectAnimator.ofFloat(bubbleView, "alpha", 1f, 0f);

        animatorSet.setDuration(this.duration);
        // A delay of one duration makes the bubble fade follow the collapse, so the exit lasts
        // twice the duration.
        animatorSet.setStartDelay(this.duration);
        animatorSet.play(alpha);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {

                contentView.clearAnimation();
                bubbleView.clearAnimation();

                // The callback runs only from the delayed set, after the bubble has faded. A null
                // callback is skipped.
                if(callback != null)
                {
                    callback.onComplete();
                }
            }
        });

        animatorSet.start();
    }

    public MiniNotification(Context context)
    {
        super(context, null);
    }

    public MiniNotification(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public MiniNotification(Context context, AttributeSet attrs, int defStyle)
    {
        // The base constructor calls setupViews.
        super(context, attrs, defStyle);
    }

    public MiniNotification(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // The base constructor calls setupViews.
        super(context, attrs, defStyle, defStyleRes);
    }


    public void bind(Toast2 toast)
    {
        // getSubtitle is used as an image source. When present, it is loaded circle-cropped and
        // fitted into the bubble; otherwise the collapsed bubble drawable is used. This layout has
        // no subtitle or message text, only the title.
        if (toast.getSubtitle() != null) {
            RequestCreator requestCreator = Picasso.get().load(toast.getSubtitle());
            requestCreator.transform(new CircleTransform());
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(this.bubbleView);
        } else {
            this.bubbleView.setImageResource(R.drawable.overlay_bubble_collapsed);
        }
        this.titleView.setText(toast.getTitle());
        this.requestLayout();
    }
}
