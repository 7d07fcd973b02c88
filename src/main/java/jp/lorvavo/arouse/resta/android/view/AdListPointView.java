/*
 * Draws a round point badge: a white disc with a green ring, a green band across the lower part,
 * the word "pt" in white on that band and the point count in bold green above it. The setters
 * store the point and text size and call invalidate, so onDraw repaints from those fields.
 * displayUtils and greenColor are filled in by AndroidAnnotations before first use.
 */
package jp.lorvavo.arouse.resta.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class AdListPointView extends View {
    @Bean
    protected DisplayUtils displayUtils;

    /**
     * Ring stroke width in the units displayUtils.getPx converts; its pixel value is also the
     * inset of the circle and arc from the view edge.
     */
    private static final float OVAL_LINE_WIDTH = 3.0F;
    private static final float DEFAULT_TEXT_SIZE = 15.0F;

    private int point;
    /**
     * Size of the point number only; the "pt" label always uses DEFAULT_TEXT_SIZE.
     */
    private float textSize = DEFAULT_TEXT_SIZE;

    @ColorRes(R.color.green)
    protected int greenColor;

    public AdListPointView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ポイントを設定する
     */
    public void setPoint(final int point) {
        this.point = point;
        invalidate();
    }

    /**
     * 文字のサイズ
     */
    public void setTextSize(final float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    /**
     * Sets both values with a single invalidate, where calling the two setters would request two
     * redraws.
     */
    public void setPointViewData(int point, float textSize) {
        this.point = point;
        this.textSize = textSize;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // 設定値を取得する
        super.onDraw(canvas);
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        float padding = displayUtils.getPx(OVAL_LINE_WIDTH);
        float startAngle = 15f;
        float angle = 150f;

        //バックグランド
        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // Radius comes from the width alone, inset by the stroke width so the outer half of the
        // ring's stroke stays inside the view.
        canvas.drawCircle(width / 2F, height / 2F, width / 2F - padding, backgroundPaint);

        //外枠
        Paint frameworkPaint = new Paint();
        frameworkPaint.setAntiAlias(true);
        frameworkPaint.setColor(greenColor);
        frameworkPaint.setStyle(Paint.Style.STROKE);
        frameworkPaint.setStrokeWidth(displayUtils.getPx(OVAL_LINE_WIDTH));
        canvas.drawCircle(width / 2F, height / 2F, width / 2F - padding, frameworkPaint);

        //円弧
        frameworkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The arc starts 15 degrees below the right horizontal and sweeps 150 degrees clockwise,
        // so it spans the bottom of the circle. With useCenter false and FILL_AND_STROKE, the
        // region between the arc and its chord is painted green as a band.
        canvas.drawArc(
                new RectF(padding, padding, canvas.getWidth() - padding, canvas.getHeight() - padding),
                startAngle,
                angle,
                false,
                frameworkPaint
        );

        //"pt"の文字
        Paint ptPaint = new Paint();
        ptPaint.setColor(Color.WHITE);
        ptPaint.setTextSize(displayUtils.getPx(DEFAULT_TEXT_SIZE));
        float pSize = ptPaint.measureText("pt");
        // Centred horizontally by subtracting half the measured width; the baseline sits at three
        // quarters of the height plus twice the inset, inside the green band.
        canvas.drawText("pt", width / 2F - pSize / 2F, height / 4F * 3F + padding * 2F, ptPaint);

        String pStr = String.valueOf(this.point);

        //ポイント数の文字
        Paint nowPaint = new Paint();
        nowPaint.setColor(greenColor);
        nowPaint.setTextSize(displayUtils.getPx(this.textSize));
        nowPaint.setTypeface(Typeface.DEFAULT_BOLD);
        float nowSize = nowPaint.measureText(pStr);
        // Baseline y is 0.4 of the height plus half of textSize, so height 100 and textSize 15
        // give 40 + 7.5 = 47.5; here textSize is added as stored, not through getPx.
        canvas.drawText(pStr, width / 2F - nowSize / 2F, (height * 0.8F) / 2F + textSize / 2F, nowPaint);
    }
}
