/*
 * Draws the text itself, line by line from the TextView's layout, spreading the words of each
 * inner line so they reach both padding edges. Lines that end a paragraph or hold one word stay
 * left-aligned.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Text set flush with both edges: the spaces of every line but a paragraph's last are widened.
 */
public class JustifiedTextView extends AppCompatTextView {

    public JustifiedTextView(Context context) {
        this(context, null);
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        // Before the first layout pass there are no lines to place, so the default drawing is
        // used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            float y = getPaddingTop() + layout.getLineBaseline(i);
            boolean last = i == layout.getLineCount() - 1 || line.endsWith("\n");
            // Trimming and splitting on runs of spaces drop the extra spaces. An empty line yields
            // a single empty word and is therefore drawn plainly.
            String[] words = line.trim().split(" +");
            if (last || words.length < 2) {
                canvas.drawText(line.trim(), getPaddingLeft(), y, paint);
                continue;
            }
            float wordsWidth = 0;
            for (String word : words) {
                wordsWidth += paint.measureText(word);
            }
            // The leftover width is split evenly between words. With a width of 300 and words of
            // 60, 80 and 70, 90 is left over, so the gap is 45 and the last word ends at the right
            // padding.
            float gap = (width - wordsWidth) / (words.length - 1);
            float x = getPaddingLeft();
            for (String word : words) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
        }
    }
}
