/*
 * Renders one coupon from a map: a background image loaded over the network, title, description
 * and expiration text drawn on a colored backdrop, and an overlay when more stamps are still
 * needed. bind runs again each time the view shows another coupon. It first cancels any image
 * request left over from the previous coupon, using the image view's tag to hold the pending
 * Future. The image callbacks clear that tag and hide the spinner once loading ends, whether it
 * succeeds or fails.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.ImageCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup(R.layout.fragment_stamp_card_cell)
public class StampCardCouponListCell extends RelativeLayout {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.background_image_view)
    protected ImageView backgroundImageView;
    @ViewById(R.id.background_image_progress)
    protected ProgressBar backgroundImageProgress;
    @ViewById(R.id.title_text_view)
    protected TextView titleTextView;
    @ViewById(R.id.desc_text_view)
    protected TextView descTextView;
    @ViewById(R.id.expiration_text_view)
    protected TextView expirationTextView;
    @ViewById(R.id.remain_overlay)
    protected LinearLayout remainOverlay;
    @ViewById(R.id.remain_text_view)
    protected TextView remainTextView;

    /**
     * Color drawn behind the title, description and expiration text.
     */
    @ColorRes(R.color.text_background_color)
    protected int textBackgroundColor;

    public StampCardCouponListCell(Context context) {
        super(context);
    }

    public void bind(final Map data) {

        // 画像
        if (this.backgroundImageView.getTag() != null) {
            Future future = (Future) this.backgroundImageView.getTag();
            future.cancel();
            this.backgroundImageView.setTag(null);
        }

        // Clears the previous bitmap and shows the spinner until the new image arrives.
        this.backgroundImageView.setImageBitmap(null);
        this.backgroundImageProgress.setVisibility(View.VISIBLE);

        Future<ImageView> future = this.apiClient.IMAGE(
                (String) data.get("image"), this.backgroundImageView,
                new ImageCallback() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        backgroundImageView.setTag(null);
                        backgroundImageProgress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error exception) {
                        backgroundImageView.setTag(null);
                        backgroundImageProgress.setVisibility(View.GONE);
                    }
                }
        );
        // Kept on the tag so the next bind can cancel the request if it is still running.
        this.backgroundImageView.setTag(future);

        // タイトル
        String title = (String) data.get("name");
        // The span covers the whole string, so the backdrop sits only behind the text itself; an
        // empty or missing name clears the text.
        if (!TextUtils.isEmpty(title)) {
            final SpannableString spannableString = new SpannableString(title);
            BackgroundColorSpan span = new BackgroundColorSpan(this.textBackgroundColor);
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.titleTextView.setText(spannableString);
        } else {
            this.titleTextView.setText(null);
        }

        // 説明文
        String desc = (String) data.get("description");
        // Description and expiration follow the same pattern as the title, so an absent value
        // never leaves text from a previous coupon on a recycled cell.
        if (!TextUtils.isEmpty(desc)) {
            final SpannableString spannableString = new SpannableString(desc);
            BackgroundColorSpan span = new BackgroundColorSpan(this.textBackgroundColor);
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.descTextView.setText(spannableString);
        } else {
            this.descTextView.setText(null);
        }

        // 有効期限
        String expiration = (String) data.get("expiration");
        if (!TextUtils.isEmpty(expiration)) {
            final SpannableString spannableString = new SpannableString(expiration);
            BackgroundColorSpan span = new BackgroundColorSpan(this.textBackgroundColor);
            spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.expirationTextView.setText(spannableString);
        } else {
            this.expirationTextView.setText(null);
        }

        // 残りスタンプ
        if (data.containsKey("remain")) {
            // The value must be a Double, which is what Gson yields for numbers parsed into a
            // plain Map. intValue drops any fraction, so 2.0 gives 2, which shows the overlay with
            // 2 in the message, while 0 or below hides it.
            int remain = ((Double) data.get("remain")).intValue();
            if (0 < remain) {
                this.remainOverlay.setVisibility(View.VISIBLE);
                this.remainTextView.setText(String.format("利用するには、あと%sスタンプ必要です", remain));
            } else {
                this.remainOverlay.setVisibility(View.GONE);
            }
        } else {
            // Coupons without the key never show the overlay; hiding it here also resets a
            // recycled cell.
            this.remainOverlay.setVisibility(View.GONE);
        }
    }
}
