package jp.lorvavo.arouse.resta.android.text.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.style.ReplacementSpan;

/**
 * 文字を縁取りして描画するSpan
 * <p/>
 * The text is drawn twice: stroked in the outline colour, then filled in the text colour on top.
 * Without setters, white text with a black outline is drawn. The spanned range is drawn as one
 * unit, so it does not wrap.
 */
public class OutlineSpan extends ReplacementSpan {

    /** 縁取りの太さ(dp) */
    private static final float OUTLINE_WIDTH_DP = 2f;

    private final float outlineWidth;
    private int outlineColor = Color.BLACK;
    private int textColor = Color.WHITE;

    public OutlineSpan(Context context) {
        outlineWidth = OUTLINE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOutlineColor(@ColorInt int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // The stroke reaches half its width beyond the glyphs on each side.
        return Math.round(paint.measureText(text, start, end) + outlineWidth);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The shared paint is restored afterwards, since the layout reuses it for other text.
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        int color = paint.getColor();
        float left = x + outlineWidth / 2;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(outlineWidth);
        paint.setColor(outlineColor);
        canvas.drawText(text, start, end, left, y, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, left, y, paint);

        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }
}
