/*
 * Shows an image loaded from a URL, with a progress bar while it loads and a "No Image" text when
 * there is no URL or the load fails. The pending request's Future is kept in the image view's tag.
 * setImage and reset use it to cancel that request before starting another or clearing the view,
 * and both callbacks clear the tag when the request completes.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 画像表示用の自作View
 */
@EViewGroup(R.layout.widget_loading_image_view)
public class LoadingImageView extends RelativeLayout {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.image)
    protected ImageView imageView;

    @ViewById(R.id.text)
    protected TextView textView;

    @ViewById(R.id.progress)
    protected ProgressBar progressBar;


    public LoadingImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void onAfterViews() {
        // Placeholder text shown whenever no image is available; the newline splits it over two
        // lines.
        textView.setText("No\nImage");
    }

    public void setImage(final String url) {
        setImage(url, null);

    }

    /**
     * imageCallBack may be null; when it is given, it is called after the view has updated its own
     * visibility.
     */
    public void setImage(final String url, final ImageCallBack imageCallBack) {

        // Cancelling the earlier request keeps its late response from replacing the image for the
        // new URL.
        if (imageView.getTag() != null) {
            // すでに読み込み中の画像があればキャンセル
            Future future = (Future) imageView.getTag();
            future.cancel();
            imageView.setTag(null);
        }

        if (TextUtils.isEmpty(url)) {
            // URLがなければ代替画像のTextを表示
            imageView.setVisibility(INVISIBLE);
            progressBar.setVisibility(INVISIBLE);
            textView.setVisibility(VISIBLE);
        } else {
            // While loading, the image view keeps its current visibility and bitmap; only the
            // progress bar and the text change.
            progressBar.setVisibility(VISIBLE);
            textView.setVisibility(INVISIBLE);

            // URLにリクエスト
            Future<Bitmap> future = apiClient.IMAGE(url, new ImageCallback() {
                @Override
                public void onSuccess(final Bitmap bitmap) {
                    imageView.setTag(null);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(VISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    textView.setVisibility(INVISIBLE);
                    if (imageCallBack != null) {
                        imageCallBack.onSuccess(bitmap);
                    }
                }

                @Override
                public void onFailure(final Error e) {
                    imageView.setTag(null);
                    imageView.setVisibility(INVISIBLE);
                    progressBar.setVisibility(INVISIBLE);
                    textView.setVisibility(VISIBLE);
                    if (imageCallBack != null) {
                        imageCallBack.onFailure(e);
                    }
                }
            });

            // Stored so that the next setImage or reset can cancel this request.
            imageView.setTag(future);
        }
    }

    /**
     * Cancels any pending load and returns the view to the placeholder state with no bitmap, the
     * same state an empty URL gives.
     */
    public void reset() {
        if (imageView.getTag() != null) {
            Future future = (Future) imageView.getTag();
            future.cancel();
            imageView.setTag(null);
        }
        imageView.setImageDrawable(null);
        imageView.setVisibility(INVISIBLE);
        textView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Optional listener for the caller, which receives the same bitmap or error the view received.
     */
    public interface ImageCallBack {
        void onSuccess(Bitmap bitmap);

        void onFailure(Error e);
    }
}
