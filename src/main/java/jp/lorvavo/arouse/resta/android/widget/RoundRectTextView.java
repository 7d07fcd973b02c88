/*
 * A text view whose setBackgroundColor gives it a rounded, filled background instead of a plain
 * color, using the shared corner radius dimension.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.DimensionRes;

@EView
public class RoundRectTextView extends TextView {
	
	protected @DimensionRes(R.dimen.round_rect_corner_radius) float cornerRadius;

	public RoundRectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setBackgroundColor(final int color) {
		// There is no state list here, so pressed and disabled views look the same. The radius is
		// read at draw time, and the fill spans the whole canvas.
		setBackground(new ShapeDrawable(new Shape() {
			
			@Override
			public void draw(Canvas canvas, Paint paint) {
				paint.setAntiAlias(true);
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, paint);
			}
		}));
	}
}
