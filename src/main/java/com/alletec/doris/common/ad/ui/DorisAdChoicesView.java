/*
 * Shows the ad-choices icon of a VAST ad inside the overlay's ConstraintLayout. The view starts
 * hidden. loadAdChoicesIcon first sizes and positions it from the icon's width, height and
 * position strings. It then fetches the image bytes on the io scheduler, decodes them to a bitmap,
 * and sets it on the main thread, keeping only one icon load at a time.
 */
package com.alletec.doris.common.ad.ui;

import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alletec.doris.common.ad.R;
import com.alletec.doris.common.ad.sdk.AdvertBreakClip;
import com.alletec.doris.common.ad.util.FetchUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class DorisAdChoicesView extends ConstraintLayout {
    private static final String TAG = "DorisAdChoicesView";
    /**
     * Lower bound, in pixels, for the scaled icon width.
     */
    private static final int MIN_WIDTH_PX = 50;
    private final ImageView imageAdChoices;
    /**
     * The pending or finished icon load; it is disposed before a new one starts, so an older icon
     * arriving late cannot replace a newer one.
     */
    private Disposable iconLoading;

    public DorisAdChoicesView(boolean fullscreen, @NonNull ViewGroup viewGroup) {
        super(viewGroup.getContext());
        // Initialize visibility
        setVisibility(View.GONE);
        setBackgroundResource(R.drawable.ad_icon_background_selector);
        setFocusable(true);

        // Initialize
        LayoutInflater.from(getContext()).inflate(R.layout.component_ad_choices, this);
        imageAdChoices = findViewById(R.id.image_view_ad_choices);
    }

    /**
     * Shows the view styled for the icon; the image, fetched and decoded off the main thread, is
     * set when it arrives. A load still running for an earlier icon is dropped.
     */
    public void loadAdChoicesIcon(@NonNull AdvertBreakClip.VastIcon icon) {
        applyStyle(icon);
        if (iconLoading != null) {
            iconLoading.dispose();
        }
        iconLoading = FetchUtil.fetch(icon.resourceUrl)
                .map(bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.length))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageAdChoices::setImageBitmap,
                        error -> Log.w(TAG, "Ad choices icon not loaded, " + icon.resourceUrl, error));
        // Made visible right away, before the bitmap arrives. On a fetch or decode error the view
        // stays visible and the failure is only logged; a null decode result also ends in the
        // error path, since RxJava 3 rejects null values from map.
        setVisibility(View.VISIBLE);
    }

    private void applyStyle(@NonNull AdvertBreakClip.VastIcon icon) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width is the icon width scaled by screen density and raised to at least MIN_WIDTH_PX.
        // Height scales by the same factor only when the width grew past the raw icon width;
        // otherwise it stays the raw height. For example, a 20x20 icon at density 2 gives 40,
        // raised to 50, with height round(20*50/20) = 50, while a 100x50 icon at density 1 keeps
        // 100x50.
        int adjustedWidth = Math.max(MIN_WIDTH_PX, (int) (icon.width * metrics.density));
        int adjustedHeight = adjustedWidth > icon.width
                ? Math.round((icon.height * 1f * adjustedWidth) / icon.width)
                : icon.height;

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(adjustedWidth, adjustedHeight);

        // Handle YPosition constraints
        switch (icon.yPosition.toLowerCase()) {
            case "top":
                // Top places the icon below the learn-more text with half the label margin.
                params.topToBottom = R.id.doris_ad_learn_more_text;
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.ad_label_margin) / 2;
                if (icon.xPosition.equalsIgnoreCase("left")) {
                    // When the learn-more text is GONE, ConstraintLayout uses this larger margin
                    // in place of the half margin.
                    params.goneTopMargin = getResources().getDimensionPixelSize(R.dimen.ad_label_margin) * 3;
                }
                break;
            case "bottom":
                // Bottom places the icon above the countdown text, with the same half-margin and
                // three-margin gone rule for any horizontal position.
                params.bottomToTop = R.id.doris_ad_countdown_text;
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.ad_label_margin) / 2;
                params.goneBottomMargin = getResources().getDimensionPixelSize(R.dimen.ad_label_margin) * 3;
                break;
            default: // center
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                break;
        }

        // Handle XPosition constraints
        switch (icon.xPosition.toLowerCase()) {
            case "left":
                params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.ad_label_margin);
                break;
            case "right":
                params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.ad_label_margin);
                break;
            default: // center
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                break;
        }

        // Replaces the wrap-content params the overlay added this view with.
        setLayoutParams(params);
    }
}
