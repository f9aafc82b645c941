/*
 * TextView that reports itself as always focused, so marquee scrolling set up on it keeps running
 * without real focus. The three constructors only pass through to AppCompatTextView, for creation
 * from code or inflation from XML.
 */
package com.dalvetro.jimmyency.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class marqueeText extends AppCompatTextView {
    public marqueeText(Context context) {
        super(context);
    }

    public marqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public marqueeText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 始终视为已获得焦点，使跑马灯持续滚动
    @Override
    public boolean isFocused() {
        return true;
    }
}
