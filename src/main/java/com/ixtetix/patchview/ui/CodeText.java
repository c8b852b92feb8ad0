/*
 * A TextView for code that can draw a number beside each text line. setShowLineNumber counts the
 * lines, sizes a gutter and widens the left padding by it, and onDraw then draws the numbers
 * right-aligned against that padding. Numbers count lines ended by '\n', not the rows the layout
 * wraps them into.
 */
package com.ixtetix.patchview.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view for code that can draw the numbers of its text lines in a left gutter. */
public class CodeText extends AppCompatTextView {
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The padding given at construction. The gutter is always added to this value and not to the
     * current padding, so repeated calls never keep widening it.
     */
    private final int basePaddingLeft;
    private boolean showLineNumber;

    public CodeText(Context context) {
        this(context, null);
    }

    public CodeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaddingLeft = getPaddingLeft();
        numberPaint.setColor(Color.GRAY);
        numberPaint.setTextAlign(Paint.Align.RIGHT);
    }

    /** Widens the left padding by a gutter wide enough for the largest line number, or drops it. */
    public void setShowLineNumber(boolean show) {
        showLineNumber = show;
        int gutter = 0;
        if (show) {
            // The line count is the number of newlines plus one, so empty text still counts as one
            // line.
            int lines = 1;
            CharSequence text = getText();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    lines++;
                }
            }
            numberPaint.setTextSize(getTextSize());
            // At least three digits are always reserved. For example, 1234 lines give 4 digits,
            // and with a digit width of 10px and a space width of 5px that makes a gutter of 45px.
            int digits = Math.max(3, String.valueOf(lines).length());
            gutter = (int) Math.ceil(digits * numberPaint.measureText("0") + numberPaint.measureText(" "));
        }
        setPadding(basePaddingLeft + gutter, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (!showLineNumber || layout == null) {
            return;
        }
        numberPaint.setTextSize(getTextSize());
        CharSequence text = getText();
        // The right edge of each number sits one space width to the left of where the text starts.
        float x = getPaddingLeft() - numberPaint.measureText(" ");
        int number = 1;
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Row 0 is tested first, so charAt(start - 1) is never read before the start of the
            // text.
            int start = layout.getLineStart(i);
            // wrapped parts of a long line get no number of their own
            if (i == 0 || text.charAt(start - 1) == '\n') {
                canvas.drawText(String.valueOf(number++), x,
                        getTotalPaddingTop() + layout.getLineBaseline(i), numberPaint);
            }
        }
    }
}
