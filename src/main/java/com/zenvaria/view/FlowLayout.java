/*
 * onMeasure walks the visible children line by line to size the layout, and onLayout repeats the
 * same walk to position them. Both walks wrap when a child would overflow the line, so they must
 * be changed together. Layout params are always converted to MarginLayoutParams so that margins
 * can be read.
 */
package com.zenvaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children (with margins) left to right and wraps them into new lines. After each layout
 * pass the OnLayoutListener is told the number of lines and the height of one line.
 */
public class FlowLayout extends ViewGroup {

	private OnLayoutListener mListener;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnLayoutListener(OnLayoutListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an unbounded width nothing ever wraps, so all children measure as a single line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

		int width = 0, height = 0;
		int lineWidth = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The lineWidth > 0 test puts a child wider than the whole line on its own line
			// instead of opening an empty line first. With a maximum of 300 and children 120, 120
			// and 100, the lines are 240 and 100. The width is 240 and the height is the sum of
			// both line heights.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth) {
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// Closes the last line, which the loop itself never adds.
		width = Math.max(width, lineWidth);
		height += lineHeight;

		// resolveSize uses an EXACTLY size as given, and caps the content size at an AT_MOST
		// limit.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxLineWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop();
		int lineWidth = 0, lineHeight = 0;
		int lineCount = 0, singleLineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineCount == 0) {
				lineCount = 1;
			} else if (lineWidth + childWidth > maxLineWidth) {
				// next line
				y += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
				lineCount++;
			}
			int left = x + lineWidth + lp.leftMargin;
			int top = y + lp.topMargin;
			// Margins offset the child but are not part of its laid-out bounds.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			// singleLineHeight is the tallest child, margins included, across all lines rather
			// than the height of any one line. lineCount stays 0 when every child is GONE.
			singleLineHeight = Math.max(singleLineHeight, childHeight);
		}
		if (mListener != null) {
			mListener.onLayout(lineCount, singleLineHeight);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	public interface OnLayoutListener {
		void onLayout(int lineCount, int singleLineHeight);
	}
}
