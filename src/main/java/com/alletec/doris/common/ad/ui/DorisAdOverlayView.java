/*
 * Draws the ad overlay on top of the player: the ad-count countdown, the learn-more and skip
 * texts, and the ad-choices icon, and forwards their clicks and touches to one Listener. State
 * comes in through setters: enabled, live, skip offset with ad duration, and the ad-choices icon.
 * That state is applied when updateAdsProgress is called with a new position, which reruns the
 * countdown, skip and ad-choices rules. Most view changes are queued with post() to run on the
 * view's UI thread. show() has effect only after setOverlayEnabled(true) and outside
 * picture-in-picture.
 */
package com.alletec.doris.common.ad.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alletec.doris.common.ad.AdGlobalSettings;
import com.alletec.doris.common.ad.R;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;

import java.util.Formatter;
import java.util.Locale;

public class DorisAdOverlayView extends ConstraintLayout {
    private final @NonNull TextView adsCountDownTextView;
    private final @NonNull TextView learnMoreTextView;
    private final @NonNull TextView skipTextView;
    private final @NonNull TextView skipCountDownTextView;
    private final @NonNull DorisAdChoicesView adChoicesView;
    /**
     * Writes into formatBuilder, which is cleared before each use so the texts do not pile up.
     */
    private final @NonNull Formatter formatter;
    private final @NonNull StringBuilder formatBuilder;
    private final @NonNull AdGlobalSettings adGlobalSettings;
    private Listener listener;
    private boolean isEnabled = false;
    /**
     * A negative value hides both skip texts; it is set together with adDurationMs in
     * setSkipOffset.
     */
    private long skipOffsetMs;
    private long adDurationMs;
    private boolean isLive;
    /**
     * Icon waiting to be shown for the current ad; hideAdChoices sets it back to null.
     */
    private AdvertBreakClip.VastIcon adChoices;

    private boolean inPictureInPictureMode;

    public DorisAdOverlayView(boolean fullscreen, @NonNull ViewGroup viewGroup,
                              @Nullable AdGlobalSettings adGlobalSettings) {
        super(viewGroup.getContext());
        // Initialize visibility
        setVisibility(View.GONE);

        // Null settings fall back to a default-built instance, so later reads of adGlobalSettings
        // need no null check.
        this.adGlobalSettings = adGlobalSettings == null ? new AdGlobalSettings.Builder().build() : adGlobalSettings;
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        // Initialize
        LayoutInflater.from(getContext()).inflate(R.layout.doris_ad_overlay, this);
        adsCountDownTextView = findViewById(R.id.doris_ad_countdown_text);
        learnMoreTextView = findViewById(R.id.doris_ad_learn_more_text);
        skipCountDownTextView = findViewById(R.id.doris_ad_skip_countdown_text);
        skipTextView = findViewById(R.id.doris_ad_skip_text);

        // The ad-choices view is given an id and added in code; it stays WRAP_CONTENT until its
        // applyStyle sets its own params.
        adChoicesView = new DorisAdChoicesView(fullscreen, this);
        adChoicesView.setId(R.id.component_ad_choices);
        addView(adChoicesView, new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));


        learnMoreTextView.setText(this.adGlobalSettings.adLabels.getLearnMoreLabel());

        learnMoreTextView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onLearnMoreClick(view);
            }
        });
        skipTextView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSkipClick(view);
            }
        });
        adChoicesView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onAdChoicesClick(view);
            }
            // After the listener is notified, the icon is hidden and cleared, so it does not
            // return for this ad unless setAdChoicesIcon is called again.
            hideAdChoices();
        });

        setOnTouchListener((view, motionEvent) -> {
            // Only ACTION_DOWN reaches the listener; returning false leaves the event unconsumed.
            if (listener != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onTouch(view, motionEvent);
            }
            return false;
        });

        // Starts disabled and hidden, so show() does nothing until setOverlayEnabled(true).
        setOverlayEnabled(false);
        hide();
    }

    public void onPictureInPictureModeChanged(boolean isInPiP) {
        inPictureInPictureMode = isInPiP;
        if (isInPiP) {
            setVisibility(View.GONE);
        } else {
            // Leaving picture-in-picture shows the overlay only if it is enabled.
            show();
        }
    }

    public void show() {
        if (isEnabled && !inPictureInPictureMode) {
            // Checked again when it runs, in case picture-in-picture began in between.
            post(() -> setVisibility(inPictureInPictureMode ? View.GONE : View.VISIBLE));
        }
    }

    public void hide() {
        post(() -> {
            setVisibility(View.GONE);
            learnMoreTextView.setVisibility(View.GONE);
            // The countdown is made INVISIBLE rather than GONE, so it keeps its place in the
            // layout.
            adsCountDownTextView.setVisibility(View.INVISIBLE);
            skipTextView.setVisibility(View.GONE);
            skipCountDownTextView.setVisibility(View.GONE);
            hideAdChoices();
        });
    }

    public void showLearnMoreText(boolean show) {
        post(() -> learnMoreTextView.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    public void openClickThroughUrl(@Nullable String encodedClickThroughUrl) {
        // A null or empty URL does nothing; otherwise the string is parsed as given and opened
        // with an ACTION_VIEW intent.
        if (TextUtils.isEmpty(encodedClickThroughUrl)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(encodedClickThroughUrl));
        getContext().startActivity(intent);
    }

    public void setAdChoicesIcon(AdvertBreakClip.VastIcon adChoices) {
        // A non-null icon is only stored and appears once updateAdChoices reaches its offset; null
        // hides the icon on the UI thread.
        this.adChoices = adChoices;
        if (adChoices == null) {
            post(this::hideAdChoices);
        }
    }

    public void updateAdsProgress(int adsIndex, long adsCount, long positionMs) {
        // The three updates run in this order inside one posted runnable, all with the same
        // positionMs.
        post(() -> {
            updateAdsCountDown(adsIndex, adsCount, positionMs);
            updateSkipCountDown(positionMs);
            updateAdChoices(positionMs);
        });
    }

    private void updateAdsCountDown(int adsIndex, long adsCount, long positionMs) {
        if (adGlobalSettings.hideAdUiElements && isLive) {
            // The countdown is hidden for live content when ad UI elements are hidden
            return;
        }

        // For example, 65,400 ms rounds to 65 s and, for ad 2 of 3 with default labels, shows "Ad
        // 2 of 3 : (1:05)". Minutes wrap at 60, so 3,725,000 ms shows 2:05.
        long totalSeconds = Math.round(positionMs / 1_000.0);
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        formatBuilder.setLength(0);
        String text = formatter.format("%s %d %s %d : (%d:%02d)",
                adGlobalSettings.adLabels.getAdsCountDownAdLabel(), adsIndex,
                adGlobalSettings.adLabels.getAdsCountDownOfLabel(), adsCount,
                minutes, seconds).toString();

        adsCountDownTextView.setText(text);
        adsCountDownTextView.setVisibility(View.VISIBLE);
    }

    private void updateSkipCountDown(long positionMs) {
        if (skipOffsetMs < 0) {
            skipCountDownTextView.setVisibility(View.GONE);
            skipTextView.setVisibility(View.GONE);
            return;
        }
        // Remaining ad time, rounded to whole seconds. With a 30,000 ms ad and skipOffsetMs 5,000,
        // position 27,400 leaves 3,000, which is under the offset, so "Skip in 2s" is shown.
        // Position 10,000 leaves 20,000, so the skip label is shown instead.
        long remainingTimeMs = Math.round((adDurationMs - positionMs) / 1_000.0) * 1_000;
        if (remainingTimeMs < skipOffsetMs) {
            skipCountDownTextView.setVisibility(View.VISIBLE);
            skipTextView.setVisibility(View.GONE);
            enableSkip(true);
            int remainingSkipTimeSeconds = (int) ((skipOffsetMs - remainingTimeMs) / 1_000.0);
            String text = String.format("%s %ds",
                    adGlobalSettings.adLabels.getSkipCountDownLabel(), remainingSkipTimeSeconds);
            skipCountDownTextView.setText(text);

        } else {
            skipCountDownTextView.setVisibility(View.GONE);
            skipTextView.setVisibility(View.VISIBLE);
            skipTextView.setText(adGlobalSettings.adLabels.getSkipLabel());
        }
    }

    private void updateAdChoices(long positionMs) {
        if (adGlobalSettings.isWhyThisAdIconEnabled && adChoices != null) {
            long remainingTimeMs = Math.round((adDurationMs - positionMs) / 1_000.0) * 1_000;
            // Hidden when the icon has a positive duration and more time remains than offset plus
            // duration; shown once remaining time is at least the offset. Hiding clears adChoices,
            // so later updates skip the icon. For example, with a 30,000 ms ad, offset 5,000 and
            // duration 10,000, position 10,000 leaves 20,000, which exceeds 15,000, so the icon is
            // cleared.
            if (adChoices.durationMs > 0 && remainingTimeMs > adChoices.offsetMs + adChoices.durationMs) {
                hideAdChoices();
            } else if (remainingTimeMs >= adChoices.offsetMs) {
                // The visibility check stops each progress update from starting a new fetch while
                // the icon is already shown.
                if (adChoicesView.getVisibility() != View.VISIBLE) {
                    adChoicesView.loadAdChoicesIcon(adChoices);
                }
            }
        }
    }

    private void hideAdChoices() {
        adChoices = null;
        adChoicesView.setVisibility(View.GONE);
    }

    public void enableSkip(boolean enable) {
        skipTextView.setEnabled(enable);
        // Focusability follows the enabled state, so a disabled skip text cannot take focus.
        skipTextView.setFocusable(enable);
    }

    public boolean isOverlayEnabled() {
        return isEnabled;
    }

    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void setOverlayEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setSkipOffset(long adDurationMs, long skipOffsetMs) {
        this.adDurationMs = adDurationMs;
        this.skipOffsetMs = skipOffsetMs;
    }

    /**
     * Called from the click and touch listeners set in the constructor, so on the UI thread;
     * onTouch receives only ACTION_DOWN events.
     */
    public interface Listener {
        void onLearnMoreClick(@NonNull View v);

        void onSkipClick(@NonNull View v);

        void onAdChoicesClick(@NonNull View v);

        void onTouch(@NonNull View v, @NonNull MotionEvent event);
    }
}
