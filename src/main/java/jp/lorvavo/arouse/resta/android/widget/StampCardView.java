/*
 * Draws a stamp card: a white rounded card split into a grid of square boxes, with a stamp bitmap
 * in each box up to stampCount and a number or coupon label in each other box. The layout's own
 * onDraw paints the settled card. A background thread redraws a transparent SurfaceView on top
 * about 30 times a second, drawing the card plus one stamp that fades in and shrinks while
 * animating, and clearing the surface otherwise. setData must come before showGetAnimation,
 * because update and drawCanvas read the map it stores. showGetAnimation starts the animation and
 * returns a Task that the drawing thread completes. isAnimating, stampCount and the animation
 * fields are shared between the UI thread and the drawing thread.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import bolts.Task;
import bolts.TaskCompletionSource;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.model.get.GetStamp;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;
import org.androidannotations.annotations.res.DrawableRes;

@EViewGroup(R.layout.widget_stamp_card)
public class StampCardView extends RelativeLayout {

    private static final int FPS = 30;
    private static final float ANIMATION_DURATION = 0.5f;
    /**
     * Frames per stamp: round(30 * 0.5) = 15, so each stamp takes about half a second at the
     * target rate.
     */
    private static final int MAX_ANIMATION_FRAME = Math.round(FPS * ANIMATION_DURATION);
    /**
     * Caps the column count; a card with fewer stamps than this gets one row with one column per
     * stamp.
     */
    private static final int MAX_NUM_COL = 5;
    private static final float MAX_STAMP_SCALE = 2.0f;

    @ColorRes(R.color.divider)
    protected int dividerColor;

    @DrawableRes(R.drawable.coupon_gray)
    protected Drawable couponDrawable;

    @ViewById(R.id.surface_view)
    protected SurfaceView surfaceView;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected DisplayUtils displayUtils;

    /**
     * Card bounds: the view inset by padding on every side. Set in onSizeChanged and read by
     * drawCanvas.
     */
    private RectF cardRect;
    /**
     * Side of one square box in pixels, computed in onMeasure. Grid lines and box positions step
     * by it from the card's top-left corner.
     */
    private float boxSize;
    private float padding;

    private int numRow;
    private int numCol;
    /**
     * Boxes from 1 up to this index show a stamp. update raises it by one box per finished stamp
     * animation, and may set it to -1 when the card rolls over.
     */
    private int stampCount;
    /**
     * Target total after the animation, now_stamp plus get_stamp. It may exceed max_num; update
     * subtracts max_num from it each time a full card rolls over.
     */
    private int resultStampCount;
    private Map data;

    /**
     * Opacity (0 to 1) and size factor (2 down to 1) of the stamp being animated, both derived
     * from the frame in update.
     */
    private float animationStampAlpha;
    private float animationStampScale;

    /**
     * Set by showGetAnimation on the calling thread and cleared only by update on the drawing
     * thread. It decides whether each loop pass draws the card or clears the surface.
     */
    private boolean isAnimating;
    private int animationStampFrame;
    private Bitmap stampImage;

    /**
     * Completed and nulled by the drawing thread when the animation ends. A Task from
     * showGetAnimation therefore completes only while a surface exists and its drawing thread
     * runs.
     */
    private TaskCompletionSource<Void> taskCompletionSource;

    /**
     * Also serves as the loop's run flag: the drawing loop continues only while this field is
     * non-null.
     */
    private Thread thread;
    private SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Each new surface gets its own drawing thread; surfaceDestroyed stops it before the
            // next one can start.
            thread = new Thread(drawingRunnable);
            thread.start();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // interrupt() wakes the thread from Thread.sleep. Setting the field to null ends its
            // loop on the next check; join waits for that, so it no longer draws on the surface
            // and cannot clear the field of a thread started by the next surfaceCreated.
            Thread drawingThread = thread;
            thread.interrupt();
            thread = null;
            try {
                drawingThread.join();
            } catch (InterruptedException e) {
                // join was interrupted; restore the interrupt status that catching the exception
                // cleared.
                Thread.currentThread().interrupt();
            }
        }
    };

    private Runnable drawingRunnable = new Runnable() {
        @Override
        public void run() {

            while (thread != null) {
                long oldTime = System.currentTimeMillis();

                // update advances the frame before drawing, so the first drawn frame of a stamp is
                // frame 1, not 0.
                if (isAnimating) {
                    update();

                    // lockCanvas can return null when the surface is not ready. That frame is
                    // skipped, but update has already advanced.
                    Canvas canvas = surfaceView.getHolder().lockCanvas();
                    if (canvas != null) {
                        // Use PorterDuff.Mode.CLEAR to clear Canvas
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawCanvas(canvas);
                        surfaceView.getHolder().unlockCanvasAndPost(canvas);
                    }

                    // update has just finished the last stamp. postInvalidate asks the UI thread
                    // to repaint the settled card through onDraw, then the Task is completed. The
                    // next loop pass clears the surface so that repaint shows through.
                    if (!isAnimating) {
                        postInvalidate();
                        taskCompletionSource.setResult(null);
                        taskCompletionSource = null;
                    }
                } else {
                    // While idle, the overlay is kept blank so the card painted by onDraw beneath
                    // it can be seen.
                    Canvas canvas = surfaceView.getHolder().lockCanvas();
                    if (canvas != null) {
                        // Use PorterDuff.Mode.CLEAR to clear Canvas
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        surfaceView.getHolder().unlockCanvasAndPost(canvas);
                    }
                }

                // Frame budget is round(1000 / 30) = 33 ms minus the time spent: 10 ms of drawing
                // leaves a 23 ms sleep. An overrun still sleeps 1 ms.
                long sleepTime = Math.round(1000 / (float) FPS) - (System.currentTimeMillis() - oldTime);
                if (sleepTime < 1) {
                    sleepTime = 1;
                }
                try {
                    Thread.sleep(sleepTime);
                } catch (Exception e) {
                    // The interrupt from surfaceDestroyed lands here and ends the loop, even if
                    // the field was not yet cleared.
                    thread = null;
                }
            }
        }
    };

    public StampCardView(Context context) {
        super(context);
    }

    public StampCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StampCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StampCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A RelativeLayout does not call onDraw by default; this lets the layout itself paint the
        // settled card.
        setWillNotDraw(false);

        padding = displayUtils.getPx(15);

        // Places the surface above the window with a transparent pixel format, so the animation
        // layer overlays the card drawn by onDraw.
        surfaceView.setZOrderOnTop(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceView.getHolder().addCallback(surfaceHolderCallback);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;
        if (data != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Boxes fill the width between the paddings but are capped at
            // displayUtils.getPxInPixel(100). For example, width 1080, padding 45 and 5 columns
            // give 990 / 5 = 198 unless the cap is smaller. Height is the rows of boxes plus both
            // paddings, so 2 rows give ceil(198 * 2 + 90) = 486.
            boxSize = Math.min(displayUtils.getPxInPixel(100), (width - padding * 2) / (float) numCol);
            int height = (int) Math.ceil(boxSize * numRow + padding * 2);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            // Before setData the view keeps a small fixed height.
            int height = displayUtils.getPxInPixel(10);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // Width passes through unchanged; only the height is forced exactly.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // drawCanvas places boxes from cardRect.left and cardRect.top in steps of boxSize.
        cardRect = new RectF(padding, padding, w - padding, h - padding);
    }

    public void setData(Map data) {
        this.data = data;

        // Starts the stamp bitmap download; stamped boxes are drawn empty until it arrives.
        getStampImage();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<GetStamp> getStamps = realm.allObjects(GetStamp.class);
        // Without a stored GetStamp, the card shows num stamps and has nothing to animate.
        // Otherwise it starts from now_stamp, and the animation target is now_stamp plus
        // get_stamp.
        if (getStamps.isEmpty()) {
            // The map values must be numeric strings: a non-String value throws ClassCastException
            // and a non-numeric one throws NumberFormatException.
            stampCount = Integer.parseInt((String)data.get("num"));
        } else {
            GetStamp getStamp = getStamps.first();
            stampCount = getStamp.getNow_stamp();
            resultStampCount = getStamp.getNow_stamp() + getStamp.getGet_stamp();
            animationStampFrame = 0;
            animationStampAlpha = 0.0f;
            animationStampScale = 1.0f;
        }
        // The Realm instance is needed only for this read and is closed right after.
        realm.close();

        int numStamp = Integer.parseInt((String)data.get("max_num"));
        // Columns are max_num capped at 5, and rows round up. max_num 12 gives 5 columns and
        // ceil(12 / 5) = 3 rows; max_num 3 gives 3 columns and 1 row.
        numCol = Math.min(MAX_NUM_COL, numStamp);
        numRow = (int) Math.ceil((float) numStamp / (float) numCol);

        // The height depends on the row count, so the view must be measured again.
        requestLayout();
    }

    public Task<Void> showGetAnimation() {
        // Replaces any earlier completion source. The animation restarts at frame 0 for box
        // stampCount + 1.
        taskCompletionSource = new TaskCompletionSource<>();

        animationStampFrame = 0;
        animationStampAlpha = 0.0f;
        animationStampScale = 1.0f;
        isAnimating = true;

        return taskCompletionSource.getTask();
    }

    private void getStampImage() {
        apiClient.IMAGE((String) data.get("stamp"), new ImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                stampImage = bitmap;
                // Repaints the settled card with the stamp; the drawing thread uses the bitmap on
                // its next frame.
                invalidate();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error exception) {
                // Retry after a second while the drawing thread is alive
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (thread != null) {
                            getStampImage();
                        }
                    }
                }, 1000L);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setData there is no card to draw, only the small blank height of onMeasure.
        if (data != null) {
            drawCanvas(canvas);
        }
    }

    /**
     * Runs once per drawing-thread frame. Frames 1 to 15 fade and shrink the stamp in box
     * stampCount + 1. Past frame 15 that box counts as stamped and the next box starts at frame 0,
     * until stampCount reaches num. When resultStampCount exceeds max_num, filling the last box
     * instead sets stampCount to -1 and subtracts max_num, so the card empties and refills. For
     * example, with max_num 10, stampCount 9, resultStampCount 12 and num 2: box 10 fills,
     * stampCount goes to -1, then boxes 1 and 2 fill and the animation stops at 2.
     */
    private void update() {
        if (isAnimating) {
            int currentFrame = animationStampFrame + 1;
            if (currentFrame > MAX_ANIMATION_FRAME) {

                int maxNumStamp = Integer.valueOf((String) data.get("max_num"));
                int numStamp = Integer.valueOf((String) data.get("num"));

                int currentIndex = stampCount + 1;
                if (resultStampCount > maxNumStamp) {
                    if (currentIndex >= maxNumStamp) {
                        // -1 leaves every box empty for one frame. Because the frame stays at 15,
                        // the next pass moves straight on to stampCount 0 and animates box 1 from
                        // frame 0.
                        currentIndex = -1;
                        currentFrame = MAX_ANIMATION_FRAME;
                        resultStampCount -= maxNumStamp;
                    } else {
                        currentFrame = 0;
                    }
                } else {
                    // num is where the animation stops; the final frame leaves the stamp at full
                    // opacity and normal size.
                    if (currentIndex >= numStamp) {
                        currentIndex = numStamp;
                        currentFrame = MAX_ANIMATION_FRAME;
                        isAnimating = false;
                    } else {
                        currentFrame = 0;
                    }
                }
                stampCount = currentIndex;
            }

            animationStampFrame = currentFrame;
            animationStampAlpha = currentFrame / (float) MAX_ANIMATION_FRAME;
            // Scale is 2 minus alpha: frame 0 gives alpha 0 and double size, frame 15 gives alpha
            // 1 and normal size.
            animationStampScale = 1.0f * (1 + (1.0f - animationStampAlpha));
        }
    }

    /**
     * Paints the whole card onto either the layout canvas or the surface canvas. It draws the
     * rounded white card with a divider-colored border, then the inner grid lines, then each box
     * in row-major order, numbered from 1.
     */
    private void drawCanvas(Canvas canvas) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Path path = new Path();
        float radius = displayUtils.getPx(10);
        path.addRoundRect(cardRect, radius, radius, Path.Direction.CW);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(dividerColor);
        paint.setStrokeWidth(displayUtils.getPx(2));
        canvas.drawPath(path, paint);

        path = new Path();
        // Only inner lines are drawn here; the border stroke above already forms the outer edges.
        for (int i = 1; i < numCol; ++i) {
            float px = cardRect.left + i * boxSize;
            path.moveTo(px, cardRect.top);
            path.lineTo(px, cardRect.bottom);
        }
        for (int i = 1; i < numRow; ++i) {
            float py = cardRect.top + i * boxSize;
            path.moveTo(cardRect.left, py);
            path.lineTo(cardRect.right, py);
        }
        paint.setStrokeWidth(displayUtils.getPx(1.5f));
        canvas.drawPath(path, paint);

        List couponIndex = (List) data.get("coupon_index");
        int maxCount = Integer.valueOf((String) data.get("max_num"));

        // The box being animated. -1 matches no box, since boxes are numbered from 1.
        int animationIndex = -1;
        if (isAnimating) {
            animationIndex = stampCount + 1;
        }
        for (int row = 0; row < numRow; ++row) {
            for (int col = 0; col < numCol; ++col) {
                int index = numCol * row + col + 1;
                // The last row can be partial: with max_num 12 and 5 columns, row 3 holds only
                // boxes 11 and 12.
                if (index > maxCount) {
                    continue;
                }

                PointF pos = new PointF();
                pos.x = cardRect.left + col * boxSize;
                pos.y = cardRect.top + row * boxSize;

                if (index <= stampCount) {
                    if (stampImage != null) {
                        RectF rect = new RectF(pos.x, pos.y, pos.x + boxSize, pos.y + boxSize);
                        float margin = displayUtils.getPx(5);
                        rect.inset(margin, margin);
                        Rect src = new Rect(0, 0, stampImage.getWidth(), stampImage.getHeight());
                        canvas.drawBitmap(stampImage, src, rect, paint);
                    }
                } else {

                    // The boxed Double equals only Double elements, so the list must hold values
                    // like 3.0; an Integer 3 would not match.
                    boolean isCoupon = couponIndex.contains((double) index);
                    if (isCoupon) {
                        String text = "クーポン";
                        paint.setStyle(Paint.Style.FILL);
                        paint.setTextSize(displayUtils.getPx(10));
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        paint.setColor(Color.parseColor("#AAAAAA"));

                        float textWidth = paint.measureText(text);
                        float textHeight = -paint.getFontMetrics().top + paint.getFontMetrics().bottom;

                        Bitmap couponBitmap = ((BitmapDrawable) couponDrawable).getBitmap();
                        int left = Math.round(pos.x + (boxSize - couponBitmap.getWidth()) / 2.0f);
                        // Icon and label are centered as one block whose height is the bitmap plus
                        // the text line. The label baseline sits below the icon by the ascent,
                        // which is negative.
                        int top = Math.round(pos.y + (boxSize - (couponBitmap.getHeight() + textHeight)) / 2.0f);
                        Rect rect = new Rect(left, top, left + couponBitmap.getWidth(), top + couponBitmap.getHeight());
                        couponDrawable.setBounds(rect);
                        couponDrawable.draw(canvas);

                        float textX = pos.x + (boxSize - textWidth) / 2.0f;
                        float textY = rect.bottom - paint.ascent();
                        canvas.drawText(text, textX, textY, paint);
                    } else {
                        String text = Integer.toString(index);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setTextSize(displayUtils.getPx(35));
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        paint.setColor(Color.parseColor("#AAAAAA"));

                        float textWidth = paint.measureText(text);
                        float textHeight = -paint.getFontMetrics().top + paint.getFontMetrics().bottom;

                        float textX = pos.x + (boxSize - textWidth) / 2.0f;
                        // Centers the text's line box within the box; subtracting the negative
                        // ascent turns its top edge into a baseline.
                        float textY = pos.y + (boxSize - textHeight) / 2.0f - paint.ascent();
                        canvas.drawText(text, textX, textY, paint);
                    }

                    if (isAnimating && animationIndex == index && stampImage != null) {

                        RectF rect = new RectF(pos.x, pos.y, pos.x + boxSize, pos.y + boxSize);
                        float margin = displayUtils.getPx(5);
                        rect.inset(margin, margin);

                        // A negative inset grows the rect around its center to scale times its
                        // width: width 100 at scale 1.5 gives margin -25 and width 150.
                        margin = -(rect.width() * animationStampScale - rect.width()) / 2;
                        rect.inset(margin, margin);

                        Rect src = new Rect(0, 0, stampImage.getWidth(), stampImage.getHeight());
                        paint.setAlpha(Math.round(255 * animationStampAlpha));
                        canvas.drawBitmap(stampImage, src, rect, paint);
                        // The Paint is reused for later boxes, so full opacity is restored here.
                        paint.setAlpha(255);
                    }
                }
            }
        }
    }

}
