/*
 * An EditText that draws a ruled line under each line of text and keeps ruling down to its bottom
 * edge, below any text.
 */
package au.com.welvavan.evie.Models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The notes field: an EditText that rules a line under each line of text, down to its bottom.
 */
public class LinedEditText extends EditText {

    private final Paint paint = new Paint();

    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An opaque light colour given as ARGB.
        paint.setColor(0xFFB0C4DE);
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // Rules at least as many lines as fit in the height, even with little text; for example, a
        // height of 600 with a line height of 50 gives 12 lines. Math.max guards against dividing
        // by a zero line height.
        int lines = Math.max(getLineCount(), getHeight() / Math.max(lineHeight, 1));
        // getLineBounds returns the baseline of the first line; with no layout lines, the baseline
        // is estimated from the top padding.
        int baseline = getLineCount() > 0 ? getLineBounds(0, null) : getPaddingTop() + lineHeight;
        for (int i = 0; i < lines; i++) {
            // One pixel below each baseline.
            int y = baseline + i * lineHeight + 1;
            canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
        }
        // The text is drawn after the lines, so it sits on top of them.
        super.onDraw(canvas);
    }
}
