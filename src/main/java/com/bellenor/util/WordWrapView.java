/*
 * onMeasure and onLayout both run placeChildren, one to total the height and one to place the
 * children, so measuring and layout wrap the same way. Padding and margins are not counted, and
 * SPACING is in raw pixels.
 */
package com.bellenor.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in rows, starting a new row where the next child would not
 * fit.
 */
public class WordWrapView extends ViewGroup {

	private static final int SPACING = 20;

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(width, placeChildren(width, false));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		placeChildren(r - l, true);
	}

	/** Walks the rows for the given width, laying the children out when asked; returns the height. */
	private int placeChildren(int width, boolean layout) {
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The x > 0 test keeps a child wider than the view from leaving an empty row before
			// it. With width 300 and three children 120 wide, x goes 0, 140, 280, and 280 + 120 >
			// 300 sends the third child to a new row.
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			if (layout)
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + SPACING;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The rows above plus the last row's height; this is 0 when there are no children.
		return y + rowHeight;
	}
}
