/*
 * Checks how LinkMovementMethodEx treats a touch on a URL span. A quick down and up goes to its
 * LinkClickListener with the span's url, not to the span's own onClick. A press held for 300 ms
 * counts as no click. With no listener, the span handles the tap. Each test lays out one 400 by
 * 100 pixel TextView holding the word link, spanned in full.
 */
package com.ixtavex.ycxf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkMovementMethodExTest {

    private static final String URL = "https://example.org/a";
    private TextView textView;
    private Spannable text;
    private String clickedUrl;
    private String spanClickedUrl;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        textView = new TextView(activity);
        text = new SpannableString("link");
        // The span records its url only when its own onClick runs, so the tests can tell whether
        // the span or the listener took the tap.
        text.setSpan(new URLSpan(URL) {
            @Override
            public void onClick(View widget) {
                spanClickedUrl = getURL();
            }
        }, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text, TextView.BufferType.SPANNABLE);
        // Measuring and laying out gives the TextView a Layout, which a touch needs in order to
        // find the character under it.
        textView.setLayoutParams(new ViewGroup.LayoutParams(400, 100));
        textView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, 400, 100);
    }

    private void tap(LinkMovementMethodEx method, long pressMillis) throws InterruptedException {
        Spannable buffer = (Spannable) textView.getText();
        // Both events fall at (2, 2), inside the span, and both carry event time 0, so only the
        // real sleep between them tells a quick tap from a long press.
        method.onTouchEvent(textView, buffer, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        Thread.sleep(pressMillis);
        method.onTouchEvent(textView, buffer, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    private final LinkMovementMethodEx.LinkClickListener listener = new LinkMovementMethodEx.LinkClickListener() {
        @Override
        public boolean onLinkClick(String url) {
            clickedUrl = url;
            return true;
        }
    };

    @Test
    public void quickTapGoesToListenerWithUrl() throws InterruptedException {
        tap(new LinkMovementMethodEx(listener), 0);

        assertEquals(URL, clickedUrl);
        assertNull(spanClickedUrl);
    }

    @Test
    public void slowPressIsNoClick() throws InterruptedException {
        tap(new LinkMovementMethodEx(listener), 300);

        assertNull(clickedUrl);
        assertNull(spanClickedUrl);
    }

    @Test
    public void withoutListenerSpanHandlesTap() throws InterruptedException {
        tap(new LinkMovementMethodEx(null), 0);

        assertEquals(URL, spanClickedUrl);
    }
}
