/*
 * Shows a skip button whose label follows the active marker's type. When tapped, the button
 * reports the marker's end time to output and then hides itself. setActiveSkipMarker stores the
 * position that the click handler later sends. Until init inflates the layout, skipButton stays
 * null, and every ?. call on it does nothing.
 */
package com.alletec.doris.custom.ui.view.components.marker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alletec.doris.custom.ui.R
import com.alletec.doris.custom.ui.entity.marker.SkipMarker
import com.alletec.doris.custom.ui.view.components.base.BaseView
import com.alletec.doris.custom.ui.view.components.marker.base.ISkipMarkerComponent
import com.alletec.doris.custom.ui.view.viewmodels.MainViewModel
import com.alletec.doris.custom.ui.view.viewmodels.UiViewModel

class DorisSkipMarkerView(parent: ViewGroup, viewModel: MainViewModel) :
    BaseView(parent, viewModel) {

    var output: ISkipMarkerComponent.Output? = null

    private var skipButton: TextView? = null
    /**
     * Time sent on tap; it stays 0 until a marker has been set.
     */
    private var position: Long = 0L

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_skip_marker, this)

        skipButton = findViewById(R.id.skip_button)
        skipButton?.visibility = View.GONE

        skipButton?.setOnClickListener {
            output?.onSkipMarkerTap(position)
            // The button hides even when output is null; a later non-null marker shows it again.
            skipButton?.visibility = View.GONE
        }
    }

    fun setActiveSkipMarker(activeSkipMarker: SkipMarker?) {
        if (activeSkipMarker == null) {
            skipButton?.visibility = View.GONE
        } else {
            // For types other than INTRO and CREDITS, the label keeps its previous text, yet the
            // button is still shown.
            when (activeSkipMarker.skipMarkerType) {
                SkipMarker.Type.INTRO -> {
                    skipButton?.text = getTranslation(UiViewModel.UiTranslationViewModel.StringId.skipIntro)
                }
                SkipMarker.Type.CREDITS -> {
                    skipButton?.text = getTranslation(UiViewModel.UiTranslationViewModel.StringId.skipCredits)
                }
                else -> {}
            }
            skipButton?.visibility = View.VISIBLE
            // For example, an intro marker ending at 90000 makes a tap report 90000.
            position = activeSkipMarker.endTimeMs
        }
    }
}
