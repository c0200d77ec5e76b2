/*
 * A ViewPager whose height is always 16/9 of its width.
 */
package com.sina.heimao.tool;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class WXViewPager extends ViewPager {

    public WXViewPager(Context context) {
        super(context);
    }

    public WXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The second measure below overrides this one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            // Rounds to the nearest pixel, so a width of 900 gives 1600. If the width is not
            // EXACTLY, the height stays 0.
            height = (int) (width * 16f / 9f + 0.5);
        }

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
