/*
 * A wrapping layout of TagView children. onMeasure and onLayout walk the children with the same
 * row-breaking rule, so the measured height matches where tags are placed. Each tag's click
 * handler reaches back into the group to uncheck the other tags and notify the listener.
 */
package com.sydelix.lcm.customerserviceprovider.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Tags laid out in rows that wrap. Tapping a tag checks it alone and reports its text.
 */
public class TagGroup extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    /**
     * In pixels, and 0 until setHorizontalSpacing is called; the vertical gap is fixed at 8 dp.
     */
    private int horizontalSpacing;
    private final int verticalSpacing;
    private OnTagClickListener onTagClickListener;

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        verticalSpacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void appendTag(CharSequence tag) {
        addView(new TagView(getContext(), tag));
    }

    public TagView getTagAt(int index) {
        // The cast assumes every child was added through appendTag.
        return (TagView) getChildAt(index);
    }

    public void setHorizontalSpacing(int px) {
        horizontalSpacing = px;
        requestLayout();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0, height = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A tag starts a new row when it would pass the right edge, but the first tag of a row
            // is placed even if wider than the group. Example with width 300 and spacing 10: tags
            // of 120, 120 and 80 give x of 130, then 260, and 260 + 80 > 300 moves the third tag
            // down.
            if (x > 0 && x + child.getMeasuredWidth() > width) {
                height += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The height is all finished rows plus the last one, limited by the parent's height spec.
        setMeasuredDimension(width, resolveSize(height + rowHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Mirrors the measure pass using the group's own width r - l. Positions start at 0, so
            // they ignore padding.
            if (x > 0 && x + child.getMeasuredWidth() > r - l) {
                y += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + horizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }

    public class TagView extends TextView {

        public TagView(Context context, CharSequence text) {
            super(context);
            setText(text);
            setGravity(Gravity.CENTER);
            // Padding is 6 dp top and bottom and 12 dp at the sides, converted to pixels.
            int pad = (int) (6 * getResources().getDisplayMetrics().density);
            setPadding(pad * 2, pad, pad * 2, pad);
            setBackgroundResource(com.sydelix.lcm.customerserviceprovider.utils.Res.getDrawable(context, "lcm_custom_tag_bg"));
            setTextColor(getResources().getColorStateList(com.sydelix.lcm.customerserviceprovider.utils.Res.getColorId(context, "lcm_custom_tag_text")));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here getChildCount and getTagAt belong to the enclosing group, so this
                    // checks the tapped tag and unchecks the rest.
                    for (int i = 0; i < getChildCount(); i++) {
                        getTagAt(i).setChecked(getTagAt(i) == TagView.this);
                    }
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagClick(getText().toString());
                    }
                }
            });
        }

        public void setChecked(boolean checked) {
            // Both states are set so that a drawable or colour list keyed on either one shows the
            // check.
            setSelected(checked);
            setActivated(checked);
        }
    }
}
