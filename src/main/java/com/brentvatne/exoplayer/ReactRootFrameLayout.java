/*
 * A FrameLayout that reports each resize to one registered listener, passing itself and its first
 * child.
 */
package com.brentvatne.exoplayer;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class ReactRootFrameLayout extends FrameLayout {
	
	interface OnSizeChangedListener {
		void onViewSizeChanged(ReactRootFrameLayout view, View child);
	}
	
	private OnSizeChangedListener onSizeChangedListener;
	
	public ReactRootFrameLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		// Empty layouts and zero-size layouts are skipped, so the listener always gets an existing
		// child and positive dimensions.
		if (onSizeChangedListener != null && getChildCount() > 0 && width > 0 && height > 0) {
			onSizeChangedListener.onViewSizeChanged(this, getChildAt(0));
		}
	}
	
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}
}
