/*
 * An image view that clips its picture to the shape of a mask drawable over a white fill, then
 * draws a border drawable on top. onAfterInject must create the paints, and onSizeChanged must set
 * the bounds, before the first onDraw, since onDraw uses both.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.res.DrawableRes;

@EView
public class RoundRectImageView extends ImageView {
	
	protected @DrawableRes(R.drawable.round_rect_mask) Drawable maskDrawable;
	protected @DrawableRes(R.drawable.round_rect_border_gray) Drawable borderDrawable;
	
	private Paint maskPaint;
	private Paint copyPaint;
	private Paint backgroundPaint;
	
	private Rect bounds;
	private RectF boundsF;

	public RoundRectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RoundRectImageView(Context context) {
		super(context);
	}
	
	@AfterInject
	protected void onAfterInject() {
		
		maskPaint = new Paint();
		// SRC_ATOP keeps source pixels only where the destination, here the mask, already has
		// alpha. This is what clips the image to the mask.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		maskPaint.setAntiAlias(true);
		
		copyPaint = new Paint();
		copyPaint.setAntiAlias(true);
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both rectangles cover the whole view and are rebuilt whenever the size changes.
		bounds = new Rect(0, 0, w, h);
		boundsF = new RectF(0, 0, w, h);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		
		// 背景に白を置いている
		
		int count = canvas.saveLayer(boundsF, copyPaint, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG);		
		// The mask goes into the first layer and becomes the destination for the second layer.
		maskDrawable.setBounds(bounds);
		maskDrawable.draw(canvas);
		// What is drawn into this layer is composited with maskPaint when it is restored, so the
		// fill and the image show only inside the mask.
		canvas.saveLayer(boundsF, maskPaint, 0);		
		canvas.drawRect(boundsF, backgroundPaint);
		super.onDraw(canvas);		
		// Pops both layers in order: the inner one onto the mask, then the clipped result onto the
		// canvas.
		canvas.restoreToCount(count);

		// Drawn after the restore, so the border is not clipped by the mask.
		borderDrawable.setBounds(bounds);
		borderDrawable.draw(canvas);
	}
}
