package com.pelbero.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Page flipper: shows the adapter's page at the selected position, and a vertical swipe moves to
 * the next (upwards) or previous (downwards) page within the adapter's count, then tells the
 * FlipEndListener. The 3D page-curl renderer is not rebuilt: a flip swaps the page at once.
 */
public class FlipViewController extends FrameLayout {

	private Adapter adapter;
	private int selection;
	private View page;
	private FlipEndListener flipEndListener;
	private float downY;

	public FlipViewController(Context context) {
		super(context);
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(selection);
	}

	/**
	 * Shows the page at position, kept within the adapter's count. The shown page is handed back to
	 * the adapter as the view to reuse.
	 */
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0)
			return;
		selection = Math.max(0, Math.min(position, adapter.getCount() - 1));
		View view = adapter.getView(selection, page, this);
		if (view != page) {
			removeAllViews();
			addView(view);
			page = view;
		}
	}

	public int getSelectedItemPosition() {
		return selection;
	}

	public void setFlipEndListener(FlipEndListener flipEndListener) {
		this.flipEndListener = flipEndListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float distance = event.getY() - downY;
			if (Math.abs(distance) > 50 * getResources().getDisplayMetrics().density)
				flip(distance < 0 ? selection + 1 : selection - 1);
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void flip(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount())
			return;
		setSelection(position);
		if (flipEndListener != null)
			flipEndListener.onFlipEnd(position);
	}

	/**
	 * The activities pass their resume and pause on; without a renderer there is nothing to start or
	 * stop.
	 */
	public void onResume() {
	}

	public void onPause() {
	}
}
