/*
 * Binds the settings_playback_quality layout to typed fields. inflate creates the view tree and
 * passes its root to bind. bind looks up each required child by id, fails on the first one that is
 * absent, and hands the rest to the private constructor. The resulting object holds the root
 * LinearLayout, the back button and title text, and three CheckedTextView rows for auto, high and
 * low quality, each with its own LinearLayout container.
 */
package com.alletec.doris.custom.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.custom.ui.R;

public final class SettingsPlaybackQualityBinding implements ViewBinding {
    @NonNull
    public final ImageButton buttonBack;
    @NonNull
    public final CheckedTextView settingQualityAuto;
    @NonNull
    public final LinearLayout settingQualityAutoContainer;
    @NonNull
    public final CheckedTextView settingQualityHigh;
    @NonNull
    public final LinearLayout settingQualityHighContainer;
    @NonNull
    public final CheckedTextView settingQualityLow;
    @NonNull
    public final LinearLayout settingQualityLowContainer;
    @NonNull
    public final TextView textListTitle;
    /**
     * Kept private and exposed through getRoot, so callers receive it typed as the LinearLayout
     * that bind casts the given view to.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Only bind calls this, after every lookup has succeeded, so none of the arguments reach it
     * null.
     */
    private SettingsPlaybackQualityBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonBack, @NonNull CheckedTextView settingQualityAuto, @NonNull LinearLayout settingQualityAutoContainer, @NonNull CheckedTextView settingQualityHigh, @NonNull LinearLayout settingQualityHighContainer, @NonNull CheckedTextView settingQualityLow, @NonNull LinearLayout settingQualityLowContainer, @NonNull TextView textListTitle) {
        this.rootView = rootView;
        this.buttonBack = buttonBack;
        this.settingQualityAuto = settingQualityAuto;
        this.settingQualityAutoContainer = settingQualityAutoContainer;
        this.settingQualityHigh = settingQualityHigh;
        this.settingQualityHighContainer = settingQualityHighContainer;
        this.settingQualityLow = settingQualityLow;
        this.settingQualityLowContainer = settingQualityLowContainer;
        this.textListTitle = textListTitle;
    }

    @NonNull
    public static SettingsPlaybackQualityBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand with no parent: the layout is inflated without parent layout params and stays
        // detached.
        return SettingsPlaybackQualityBinding.inflate(inflater, null, false);
    }

    @NonNull
    public static SettingsPlaybackQualityBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false even when attaching, so the view returned here is the
        // layout root rather than the parent; when a parent is given it still supplies the root's
        // layout params.
        View root = inflater.inflate(R.layout.settings_playback_quality, parent, false);
        // Passing attachToParent true requires a non-null parent, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return SettingsPlaybackQualityBinding.bind(root);
    }

    @NonNull
    public static SettingsPlaybackQualityBinding bind(@NonNull View rootView) {
        // Assigned before each lookup so that, after a break, it holds the id of the view that was
        // not found.
        int id;
        // Any null lookup breaks out of this labeled block to the error path below; reaching the
        // end of the block means every required view was found.
        missingId:
        {
            id = R.id.button_back;
            // findChildViewById searches the children of rootView, so the ids must belong to
            // descendants of the root.
            ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
            if (buttonBack == null) {
                break missingId;
            }

            id = R.id.setting_quality_auto;
            CheckedTextView settingQualityAuto = ViewBindings.findChildViewById(rootView, id);
            if (settingQualityAuto == null) {
                break missingId;
            }

            id = R.id.setting_quality_auto_container;
            LinearLayout settingQualityAutoContainer = ViewBindings.findChildViewById(rootView, id);
            if (settingQualityAutoContainer == null) {
                break missingId;
            }

            id = R.id.setting_quality_high;
            CheckedTextView settingQualityHigh = ViewBindings.findChildViewById(rootView, id);
            if (settingQualityHigh == null) {
                break missingId;
            }

            id = R.id.setting_quality_high_container;
            LinearLayout settingQualityHighContainer = ViewBindings.findChildViewById(rootView, id);
            if (settingQualityHighContainer == null) {
                break missingId;
            }

            id = R.id.setting_quality_low;
            CheckedTextView settingQualityLow = ViewBindings.findChildViewById(rootView, id);
            if (settingQualityLow == null) {
                break missingId;
            }

            id = R.id.setting_quality_low_container;
            LinearLayout settingQualityLowContainer = ViewBindings.findChildViewById(rootView, id);
            if (settingQualityLowContainer == null) {
                break missingId;
            }

            id = R.id.text_list_title;
            TextView textListTitle = ViewBindings.findChildViewById(rootView, id);
            if (textListTitle == null) {
                break missingId;
            }

            // The cast assumes the layout root is a LinearLayout; binding any other root view
            // throws ClassCastException here.
            return new SettingsPlaybackQualityBinding((LinearLayout) rootView, buttonBack,
                    settingQualityAuto, settingQualityAutoContainer,
                    settingQualityHigh, settingQualityHighContainer,
                    settingQualityLow, settingQualityLowContainer,
                    textListTitle);
        }
        // Turns the numeric id left by the failed lookup into its resource name, so the message
        // names the exact view. For example, if only the title is absent, the message ends with
        // the name of R.id.text_list_title.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
