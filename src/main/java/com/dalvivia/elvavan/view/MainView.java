/*
 * Hosts overlay controls: a compass button whose rotation follows a bearing, a geolocation button,
 * an offline notice, and a zoom message shown and hidden by two animator sets loaded from
 * resources. Clicks go to the optional ViewListener, and each call to it is null-checked.
 * onFinishInflate must run before any public method is called, because it fills the views and
 * animators they use.
 */
package com.dalvivia.elvavan.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvavan.R;

public final class MainView extends FrameLayout {
    private Button mCompassButton;
    private View mZoomMessageView;
    private TextView mOfflineTextView;

    private AnimatorSet animSetZoomMessage;
    private AnimatorSet animSetZoomMessageReverse;

    private ViewListener viewListener;

    /**
     * Bearing 0 counts as north. A compass click rotates the button back to it before notifying
     * the listener.
     */
    private final float NORTH_BEARING = 0F;

    public MainView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(final ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mOfflineTextView = findViewById(R.id.text_offline);
        mCompassButton = findViewById(R.id.btn_compass);
        mCompassButton.setOnClickListener(v -> {
            setCompassBearing(NORTH_BEARING);
            if (viewListener != null) {
                viewListener.onCompassClick();
            }
        });
        findViewById(R.id.btn_geolocation).setOnClickListener(v -> {
            if (viewListener != null) {
                viewListener.onGeolocationClick();
            }
        });
        mZoomMessageView = findViewById(R.id.view_zoom_message);
        mZoomMessageView.setOnClickListener(v -> {
            if (viewListener != null) {
                viewListener.onZoomMessageClick();
            }
            hideZoomMessage();
        });

        final View rootZoomMessage = findViewById(R.id.view_root_zoom_message);

        // Both sets animate the same root view. This one hides the message, and its listener marks
        // the clickable view GONE only when the animation ends.
        animSetZoomMessage = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.zoom_message);
        animSetZoomMessage.addListener(_animatorHideZoomMessageListener);
        animSetZoomMessage.setTarget(rootZoomMessage);

        // The reverse set shows the message. Its listener makes the view VISIBLE as soon as the
        // animation starts, so it is visible while animating.
        animSetZoomMessageReverse = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.zoom_message_reverse);
        animSetZoomMessageReverse.addListener(_animatorShowZoomMessageListener);
        animSetZoomMessageReverse.setTarget(rootZoomMessage);
    }

    /**
     * Field initializers run during construction, so both listeners exist before onFinishInflate
     * attaches them. Cancel does nothing, so a cancelled animation leaves visibility as it was.
     */
    private final Animator.AnimatorListener _animatorShowZoomMessageListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            mZoomMessageView.setVisibility(VISIBLE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    private final Animator.AnimatorListener _animatorHideZoomMessageListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            mZoomMessageView.setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    };

    public void showZoomMessage() {
        // The call is dropped while either set runs, or when the message already shows. Visibility
        // changes only through the listeners, so this check sees the state they last set.
        if (!animSetZoomMessageReverse.isRunning()
                && !animSetZoomMessage.isRunning()
                && mZoomMessageView.getVisibility() != VISIBLE) {
            animSetZoomMessageReverse.start();
        }
    }

    public void hideZoomMessage() {
        // This mirrors showZoomMessage: the call is dropped during any running animation or when
        // the view is already GONE. A hide issued in the middle of a show is therefore lost, not
        // queued.
        if (!animSetZoomMessageReverse.isRunning()
                && !animSetZoomMessage.isRunning()
                && mZoomMessageView.getVisibility() != GONE) {
            animSetZoomMessage.start();
        }
    }

    public void setOfflineMessageVisibility(final boolean state) {
        if (state) {
            mOfflineTextView.setVisibility(VISIBLE);
        } else {
            mOfflineTextView.setVisibility(GONE);
        }
    }

    public void setCompassBearing(final float bearing) {
        // The button turns by the negated bearing, so a bearing of 90 gives a rotation of -90
        // degrees.
        mCompassButton.setRotation(-bearing);
    }

    public interface ViewListener {
        void onCompassClick();

        void onGeolocationClick();

        void onZoomMessageClick();
    }
}
