/*
 * Shows a membership card with two faces stacked in one layout. The front holds the barcode image
 * and the spaced-out code; the back holds a background image, an icon and a name. setData loads
 * the images, sets the name and barcode type, and calls updateCode, which shows the front and
 * encodes the barcode on a background thread before setting it on the UI thread. A tap on the left
 * or right third flips the card sideways, and a tap in the middle flips it vertically. foreground
 * and background track which face is in front and swap after each flip.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Map;
import java.util.concurrent.Callable;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 会員証を表示し、タップで裏返す自作Viewクラス
 */
@EViewGroup(R.layout.widget_members_card)
public class MembersCardView extends RelativeLayout {
    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.background_layout)
    protected RelativeLayout backgroundLayout;

    @ViewById(R.id.background_image_view)
    protected ImageView backgroundImageView;

    @ViewById(R.id.background_image_progress)
    protected ProgressBar backgroundImageProgress;

    @ViewById(R.id.icon_image_view)
    protected ImageView iconImageView;

    @ViewById(R.id.icon_image_progress)
    protected ProgressBar iconImageProgress;
    @ViewById(R.id.name_text_view)
    protected TextView nameTextView;

    @ViewById(R.id.foreground_layout)
    protected LinearLayout foregroundLayout;

    @ViewById(R.id.barcode_image_view)
    protected ImageView barcodeImageView;

    @ViewById(R.id.barcode_text_view)
    protected TextView barcodeTextView;

    /**
     * Face currently in front and the face behind it; they start as foregroundLayout and
     * backgroundLayout and swap at the end of each flip.
     */
    private View background, foreground;
    private BarcodeType barcodeType;
    private Animator flipLeftIn, flipLeftOut, flipTopIn, flipTopOut;
    /**
     * True while a flip runs; taps that arrive then are ignored, so two flips never overlap.
     */
    private boolean isAnimation = false;

    public MembersCardView(final Context context) {
        super(context);
    }

    public MembersCardView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MembersCardView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MembersCardView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to five eighths of the given width, so width 320 gives height 200,
        // whatever height the parent offers.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.round(width / 8F * 5F), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The back face starts fully transparent, so only the front shows before any flip.
        backgroundLayout.setAlpha(0F);
        foreground = foregroundLayout;
        background = backgroundLayout;
        // The four animators are loaded once and reused by every flip; their targets are set for
        // each flip and cleared afterwards.
        flipLeftIn = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_left_in);
        flipLeftOut = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_left_out);
        flipTopIn = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_top_in);
        flipTopOut = AnimatorInflater.loadAnimator(getContext(), R.animator.flip_top_out);
    }

    /**
     * Expects String values under background, icon, name, code and type; code must not be null
     * because updateCode reads its length.
     */
    public void setData(final Map map) {
        apiClient.IMAGE(
                (String) map.get("background"),
                backgroundImageView,
                new ImageCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        // The progress bar is hidden on success and on failure alike.
                        backgroundImageProgress.setVisibility(GONE);
                    }

                    @Override
                    public void onFailure(final Error e) {
                        backgroundImageProgress.setVisibility(GONE);
                    }
                }
        );

        apiClient.IMAGE(
                (String) map.get("icon"),
                iconImageView,
                new ImageCallback() {
                    @Override
                    public void onSuccess(final Bitmap bitmap) {
                        iconImageProgress.setVisibility(GONE);
                    }

                    @Override
                    public void onFailure(final Error e) {
                        iconImageProgress.setVisibility(GONE);
                    }
                }
        );

        nameTextView.setText((String) map.get("name"));
        String code = (String) map.get("code");
        // barcodeType must be set before updateCode, because its background task reads the format.
        barcodeType = BarcodeType.idOf((String) map.get("type"));
        updateCode(code);
    }

    public void updateCode(final String code) {
        // Resets to the original front face with full alpha and normal scale and hides the back,
        // even if the card had been flipped.
        foreground = foregroundLayout;
        background = backgroundLayout;
        foreground.setAlpha(1F);
        foreground.setScaleX(1F);
        foreground.setScaleY(1F);
        background.setAlpha(0F);

        StringBuilder sb = new StringBuilder();
        // Puts a space between characters, so "1234" becomes "1 2 3 4"; an empty code gives empty
        // text.
        for (int i = 0; i < code.length(); i++) {
            if (i != 0)
                sb.append(" ");
            sb.append(code.charAt(i));
        }
        barcodeTextView.setText(sb);

        // Encoding runs off the UI thread; the continuation runs on the UI thread because it
        // changes barcodeImageView.
        Task.<Bitmap>callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                MultiFormatWriter writer = new MultiFormatWriter();
                // The image view's current width and height, read on the background thread, are
                // the size requested from the encoder.
                BitMatrix bitMatrix = writer.encode(code, barcodeType.getFormat(), barcodeImageView.getWidth(), barcodeImageView.getHeight());

                // One ARGB int per module in row-major order: the pixel at (x, y) is at index y *
                // width + x, so x 3 on row 2 of a 100-wide matrix is 203.
                int[] pixel = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
                // bitMatrixを画素に落とし込む
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    int offSet = y * bitMatrix.getWidth();

                    for (int x = 0; x < bitMatrix.getWidth(); x++) {
                        pixel[offSet + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }

                // ARGB_8888 matches the int colors written above, which setPixels copies row by
                // row using the matrix width as the stride.
                Bitmap bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixel, 0, bitMatrix.getWidth(), 0, 0, bitMatrix.getWidth(), bitMatrix.getHeight());
                return bitmap;
            }
        }).continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(final Task<Bitmap> task) throws Exception {
                // A failed encode yields no result and clears the previous code's barcode.
                if (task.getResult() != null) {
                    barcodeImageView.setImageBitmap(task.getResult());
                } else {
                    barcodeImageView.setImageDrawable(null);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Returning true for every event keeps this view receiving the gesture, so ACTION_UP
        // arrives and triggers a flip; ACTION_DOWN does nothing else.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Splits the width into thirds. With width 300, x up to 100 or from 200 flips
                // sideways, and x between 100 and 200 flips vertically.
                if (event.getX() <= getWidth() / 3F || event.getX() >= (getWidth() / 3F) * 2F) {
                    flipLeft();
                } else {
                    flipTop();
                }
                break;
        }
        return true;
    }


    private void flipLeft() {
        if (!isAnimation) {
            isAnimation = true;

            // A new listener is added on each flip and removed in onAnimationEnd; together with
            // the isAnimation guard, this leaves only one attached at a time.
            flipLeftIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    foreground.setScaleX(1F);
                    foreground.setScaleY(1F);
                    // The back face is mirrored horizontally before the flip starts, while the
                    // front is restored to normal scale.
                    background.setScaleX(-1F);
                    background.setScaleY(1F);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // animation is flipLeftIn, the only animator given a listener here; clearing
                    // isAnimation lets the next tap flip again.
                    animation.removeAllListeners();
                    isAnimation = false;
                    flipLeftOut.setTarget(null);
                    flipLeftIn.setTarget(null);
                    // Swap so that the face now in front becomes foreground, the target of the
                    // next flip's out-animation.
                    View v = foreground;
                    foreground = background;
                    background = v;
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });

            // The out-animator and in-animator start together on the two faces; the card's state
            // is updated only when the in-animation ends.
            flipLeftOut.setTarget(foreground);
            flipLeftOut.start();
            flipLeftIn.setTarget(background);
            flipLeftIn.start();

        }
    }

    private void flipTop() {
        if (!isAnimation) {
            isAnimation = true;

            flipTopIn.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    foreground.setScaleX(1F);
                    foreground.setScaleY(1F);
                    background.setScaleX(1F);
                    // For a vertical flip, the back face is mirrored along Y instead of X.
                    background.setScaleY(-1F);
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    animation.removeAllListeners();
                    isAnimation = false;
                    flipTopOut.setTarget(null);
                    flipTopIn.setTarget(null);
                    // Same swap as in flipLeft, keeping foreground as the visible face.
                    View v = foreground;
                    foreground = background;
                    background = v;
                }

                @Override
                public void onAnimationCancel(final Animator animation) {

                }

                @Override
                public void onAnimationRepeat(final Animator animation) {

                }
            });

            flipTopOut.setTarget(foreground);
            flipTopOut.start();
            flipTopIn.setTarget(background);
            flipTopIn.start();

        }
    }

}
