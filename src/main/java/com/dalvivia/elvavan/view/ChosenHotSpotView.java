/*
 * Drives the pop-up panel for a chosen hotspot. After inflation it looks up its child views once,
 * and callers then fill or hide each part through the setters. Two events go out through the
 * optional ViewListener: the connect click, which is sent after an analytics event, and the info
 * panel's layout changes, which are reported as a height. The loader and the enabled state share
 * the connect button, and while the loader shows, requests to enable the button are refused.
 */
package com.dalvivia.elvavan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvavan.R;
import com.dalvivia.elvavan.controller.activities.ChosenMapHotSpotActivity;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.utils.Analytics;

import java.text.DecimalFormat;

/**
 * Класс отвечает за отображение всплывающей панели выбранной точки,
 * в том числе на {@link com.dalvivia.elvavan.controller.activities.ChosenMapHotSpotActivity}.
 */
public final class ChosenHotSpotView extends FrameLayout {

    private ProgressBar mButtonProgressBar;
    private TextView mVenueTitleTextView;
    private TextView mAddressTextView;
    private Button mConnectToSpotButton;
    private TextView mMessageTextView;
    private TextView mDistanceTextView;
    private ImageView mVenueTypeImageView;
    private View mWaitingPanelView;

    /**
     * Every use is null-checked, so events raised before setViewListener is called are dropped.
     */
    private ViewListener viewListener;

    public ChosenHotSpotView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(final ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation ends. Each id must be in the inflated layout for the
        // setters below to work.
        mButtonProgressBar = findViewById(R.id.button_progress_bar);
        mVenueTypeImageView = findViewById(R.id.img_venue_type);
        mVenueTitleTextView = findViewById(R.id.text_venue_title);
        mAddressTextView = findViewById(R.id.text_address);
        mDistanceTextView = findViewById(R.id.text_distance);
        mMessageTextView = findViewById(R.id.text_message);
        mConnectToSpotButton = findViewById(R.id.btn_connect);
        mWaitingPanelView = findViewById(R.id.view_waiting_panel);

        // Сообщаем слушателю высоту информационной панели при каждом изменении её разметки
        findViewById(R.id.view_hotspot_info).addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (viewListener != null) {
                // The bounds give the height directly, for example top 40 and bottom 340 report
                // 300.
                viewListener.onHotSpotInfoViewSizeChanged(Math.abs(top - bottom));
            }
        });

        mConnectToSpotButton.setOnClickListener(v -> {
            // The first category string is used when the panel sits in ChosenMapHotSpotActivity
            // and the second one otherwise. The event is sent even when no listener is set.
            Analytics.sendEvent(getContext() instanceof ChosenMapHotSpotActivity
                            ? "Экран с выбранной точкой на карте"
                            : "Экран c выбранной активной точкой",
                    "Нажатие кнопки",
                    "Подключить");
            if (viewListener != null) {
                viewListener.onConnectClick();
            }
        });
        super.onFinishInflate();
    }

    public void setVenueType(final VenueType venueType) {
        mVenueTypeImageView.setImageResource(venueType.icon());
    }

    public void setVenueTitle(final String venueTitle) {
        // An empty title leaves the view untouched, so text and visibility from an earlier call
        // stay. This setter only ever shows the view.
        if (venueTitle.isEmpty()) {
            return;
        }

        mVenueTitleTextView.setVisibility(VISIBLE);
        mVenueTitleTextView.setText(venueTitle);
    }

    public void setAddress(final String address) {
        // Same rule as the title: empty input keeps whatever address was shown before.
        if (address.isEmpty()) {
            return;
        }

        mAddressTextView.setVisibility(VISIBLE);
        mAddressTextView.setText(address);
    }

    public void setButtonLoaderVisible(final boolean state) {
        // Hiding the loader re-enables the button at full opacity, which overrides an earlier
        // setConnectionButtonEnabled(false).
        mButtonProgressBar.setVisibility(state ? VISIBLE : GONE);
        mConnectToSpotButton.setEnabled(!state);
        mConnectToSpotButton.setAlpha(!state ? 1.0F : 0.5F);
    }

    @SuppressLint ("SetTextI18n")
    public void setDistance(final double distance) {
        mDistanceTextView.setVisibility(VISIBLE);
        // DecimalFormat("0.0") keeps one decimal in the default locale, so 1.26 becomes "1.3" (or
        // "1,3"). A space and the localized kilometre unit follow.
        mDistanceTextView.setText(new DecimalFormat("0.0").format(distance) + " " + getContext().getString(R.string.kilometers));
    }

    public void setMessage(final String message) {
        // Unlike the title and address setters, null or empty input hides the message instead of
        // keeping the old one.
        if (message == null || message.isEmpty()) {
            mMessageTextView.setVisibility(GONE);
            return;
        }
        mMessageTextView.setVisibility(VISIBLE);
        mMessageTextView.setText(message);
    }

    public void setConnectionButtonEnabled(final boolean enabled) {
        // Enabling is ignored while the loader is visible, so a button disabled by
        // setButtonLoaderVisible(true) stays disabled. Disabling always goes through.
        if (mButtonProgressBar.getVisibility() == VISIBLE && enabled) {
            return;
        }
        mConnectToSpotButton.setEnabled(enabled);
        mConnectToSpotButton.setAlpha(enabled ? 1.0F : 0.5F);
    }

    public void setConnectButtonText(final String message) {
        mConnectToSpotButton.setText(message);
    }

    public void setWaitingPanelVisibility(final boolean state) {
        mWaitingPanelView.setVisibility(state ? VISIBLE : GONE);
    }

    public void setConnectionButtonVisible(final boolean state) {
        mConnectToSpotButton.setVisibility(state ? VISIBLE : GONE);
    }

    public interface ViewListener {
        void onConnectClick();

        void onHotSpotInfoViewSizeChanged(final int newHotSpotInfoViewHeight);
    }
}
