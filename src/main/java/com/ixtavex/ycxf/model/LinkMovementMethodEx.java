/*
 * Reroutes taps on URL links in a TextView to a callback. On ACTION_DOWN it stamps the press time
 * and highlights the span under the finger. On ACTION_UP over a URLSpan it passes the URL to the
 * listener only if the release comes within 150 ms of the press, and calls the span's own onClick
 * when no listener was given. Presses and releases over plain text clear the selection; those and
 * all other actions then go to the parent LinkMovementMethod.
 */
package com.ixtavex.ycxf.model;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 拦截LinkMovementMethod中的TextView的onTouchEvent方法，改为自己的实现
 */
public class LinkMovementMethodEx extends LinkMovementMethod {
    private LinkClickListener listener;
    private static final int TOUCH_TIME_THRESHOLD = 150; // 毫秒
    /**
     * Set on every ACTION_DOWN and read by isOnClickEvent on the next ACTION_UP, so the timing
     * only works when a press comes before its release.
     */
    private long mLastTouchDownTime;
    int touchTime = 0;
    long downTime = 0;
    long upTime = 0;
    public interface LinkClickListener {
        boolean onLinkClick(String url);
    }

    public LinkMovementMethodEx(LinkClickListener listener){
        this.listener = listener;
    }
    /**
     * 定义简单的单击事件
     * 小于150毫秒为点击事件
     * @return
     */
    protected boolean isOnClickEvent() {
        // Counts from the last press to the time of this call, not from the event timestamps: a
        // press at 1000 ms and this check at 1120 ms gives 120, which counts as a click.
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            mLastTouchDownTime = System.currentTimeMillis();
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Turns the touch point into layout coordinates: x=120 with 16 px of left padding and
            // no scroll becomes 104.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Only spans that cover this exact character offset are found, and if several overlap
            // only the first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    if (link[0] instanceof URLSpan) {
                        URLSpan us = (URLSpan) link[0];
                        // 有监听时自己处理点击事件，调用接口
                        if (listener!=null){
                            // A slower release calls no callback but still consumes the event
                            // through the return true below.
                            if (isOnClickEvent()){
                                return listener.onLinkClick(us.getURL());
                            }
                        }else{
                            link[0].onClick(widget);
                        }
                    }

                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                return true;
            } else {
                // Also removes a highlight set on press when the finger lifts away from the link.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
