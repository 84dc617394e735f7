/*
 * setTextOnTextView builds a SpannableString from the text and, for each StringEditBean, lays its
 * click span and a colour span over the place where its word occurs. LinkMovementMethod then
 * passes taps on those spans to their handlers.
 */
package com.draromex.banquan.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose given words are coloured and clickable.
 */
public class SegmentTextView extends TextView {

    public SegmentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextOnTextView(String text, StringEditBean... beans) {
        SpannableString spannable = new SpannableString(text);
        for (StringEditBean bean : beans) {
            // Only the first match is marked; for "a 《x》 b" with the word "《x》", start is 2 and
            // end is 5. A word missing from the text gives a start of -1, and setSpan throws.
            int start = text.indexOf(bean.text);
            int end = start + bean.text.length();
            spannable.setSpan(bean.clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(bean.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        // Without this movement method, the click spans would receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class StringEditBean {
        final String text;
        final int color;
        final ClickableSpan clickableSpan;

        public StringEditBean(String text, int color, ClickableSpan clickableSpan) {
            this.text = text;
            this.color = color;
            this.clickableSpan = clickableSpan;
        }
    }
}
