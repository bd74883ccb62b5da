/*
 * Renders text with each web address turned into a clickable UrlClickSpan, and decides for each
 * touch who consumes it. renderContent marks the matches and, when there are any, installs the
 * shared LinkTouch movement method. onTouchEvent clears mLinkHit and runs the normal TextView
 * handling through LinkTouch, which sets the flag when the touch lands on a link. It then returns
 * the flag, so a touch that misses every link reaches the parent.
 */
package com.zenbedor.ui.social;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * A text whose web addresses are links (UrlClickSpan). A touch on a link is taken by the link;
 * any other touch is left to the view holding the text, so a list row stays clickable.
 */
public class TextViewFixTouchConsume extends TextView {
    /**
     * Set by LinkTouch during the current event only, and reset at the start of every
     * onTouchEvent.
     */
    private boolean mLinkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null becomes empty text. Every WEB_URL match gets its own span, with the matched text as the
     * link target.
     */
    public void renderContent(String content) {
        if (content == null)
            content = "";
        SpannableString text = new SpannableString(content);
        Matcher m = Patterns.WEB_URL.matcher(content);
        boolean found = false;
        while (m.find()) {
            text.setSpan(new UrlClickSpan(getContext(), m.group()), m.start(), m.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
        }
        setText(text);
        // The movement method is installed, and focus and clicks are turned off, only when a link
        // exists. The surrounding row then keeps its own click and long click, and plain text
        // keeps the default settings.
        if (found) {
            setMovementMethod(LinkTouch.instance);
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true only on a link hit, so a touch on plain text is reported as not consumed
        // and the parent handles it, even though super has run.
        mLinkHit = false;
        super.onTouchEvent(event);
        return mLinkHit;
    }

    /**
     * Clicks the link under the finger, and tells the view whether there was one.
     */
    private static class LinkTouch extends LinkMovementMethod {
        static final LinkTouch instance = new LinkTouch();

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only down and up are handled. Moves and cancels return false, leaving them to the
            // view.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)
                return false;
            // Converts the touch into layout coordinates by taking away the padding and adding the
            // scroll, then finds the character offset under it.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            UrlClickSpan[] links = buffer.getSpans(off, off, UrlClickSpan.class);
            // A touch that misses every link drops the highlight left by an earlier down and
            // reports no hit.
            if (links.length == 0) {
                Selection.removeSelection(buffer);
                return false;
            }
            // Down highlights the span's range and up opens the link. In both cases the first span
            // at that offset is used.
            if (action == MotionEvent.ACTION_UP)
                links[0].onClick(widget);
            else
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            // The method object is a single shared static instance, so it reports the hit through
            // the widget parameter to that particular view.
            if (widget instanceof TextViewFixTouchConsume)
                ((TextViewFixTouchConsume) widget).mLinkHit = true;
            return true;
        }
    }
}
