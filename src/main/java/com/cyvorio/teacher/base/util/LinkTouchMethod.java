/*
 * Routes taps in a TextView to clickable spans, including ClickableDrawableSpan. The span is
 * highlighted on press, and its onClick fires on release.
 */
package com.cyvorio.teacher.base.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solsabex.framework.app.span.ClickableDrawableSpan;

public class LinkTouchMethod extends LinkMovementMethod {
    private static LinkTouchMethod sInstance;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static LinkTouchMethod getInstance() {
        if (sInstance == null)
            sInstance = new LinkTouchMethod();

        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        // Only press and release are handled here; every other action falls through and returns
        // false.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates, e.g. x=50 with left padding 10 and
            // scrollX 20 gives 50-10+20=60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            // The line is found from y first, then the character offset within that line from x.
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(offset, offset, ClickableSpan.class);
            ClickableDrawableSpan[] drawableLinks = buffer.getSpans(offset, offset, ClickableDrawableSpan.class);
            // A ClickableSpan wins over a ClickableDrawableSpan at the same offset, and only the
            // first span found is used.
            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else if (drawableLinks.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    drawableLinks[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(drawableLinks[0]),
                            buffer.getSpanEnd(drawableLinks[0]));
                }
                return true;
            } else {
                // Touching plain text clears any selection left by an earlier press, and the event
                // is not consumed.
                Selection.removeSelection(buffer);
            }
        }

        return false;
    }
}
