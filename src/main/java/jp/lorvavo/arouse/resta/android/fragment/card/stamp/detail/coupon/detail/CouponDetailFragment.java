/*
 * Shows one coupon parsed from the jsonData argument and lets the user use it. A tap on the use
 * button opens a confirm dialog. Dialog results come back through onActivityResult with "tag",
 * "button" and "retry" extras, and a positive answer calls useCoupon. useCoupon shows progress and
 * posts the request. On success it marks the coupon used, posts UseCouponEvent and shows the
 * result. On failure it shows an error dialog whose retry calls useCoupon again.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.UseCouponEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * クーポン詳細
 * <p/>
 * jsonData is one coupon map of the card detail (plans or owned) or of /coupon/get. isPush works as
 * in WebViewFragment: false means the screen was opened from the QR scanner, and closing it ends
 * the activity.
 */
@EFragment(R.layout.fragment_coupon_detail)
public class CouponDetailFragment extends Fragment {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.coupon_image_view)
    protected LoadingImageView couponImageView;

    @ViewById(R.id.name_text_view)
    protected TextView nameTextView;

    @ViewById(R.id.description_text_view)
    protected TextView descriptionTextView;

    @ViewById(R.id.expiration_text_view)
    protected TextView expirationTextView;

    @ViewById(R.id.remain_text_view)
    protected TextView remainTextView;

    @ViewById(R.id.use_button)
    protected RoundRectButton useButton;

    /**
     * Parsed anew by getCouponData for each use; the fragment never writes it.
     */
    @FragmentArg
    protected String jsonData;

    @FragmentArg
    protected boolean isPush = true;

    /**
     * Set once /coupon/uses succeeds, so a recreated view keeps the button disabled.
     */
    private boolean isUsed;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        if (isPush) {
            // プッシュ表示の場合
            showBackButton();
            hideRightToolbarButton();
        } else {
            // モーダル表示の場合
            hideBackButton();
            setRightToolbarButton(R.drawable.close);
        }
        setTitle("クーポン");

        // Values are read as Strings, so the image, name, description and expiration entries must
        // be JSON strings.
        Map data = getCouponData();

        couponImageView.setImage((String) data.get("image"));
        nameTextView.setText((String) data.get("name"));
        descriptionTextView.setText((String) data.get("description"));
        expirationTextView.setText((String) data.get("expiration"));

        // 残りスタンプ: a plan that still needs stamps cannot be used, as its cell shows.
        int remain = data.containsKey("remain") ? ((Double) data.get("remain")).intValue() : 0;
        // For example, a remain of 3.0 becomes 3 and shows "あと3スタンプ必要です" with the button disabled.
        // A remain of 0, or none at all, enables the button unless the coupon is already used.
        if (0 < remain) {
            remainTextView.setText(String.format("利用するには、あと%sスタンプ必要です", remain));
            remainTextView.setVisibility(View.VISIBLE);
            useButton.setEnabled(false);
        } else {
            remainTextView.setVisibility(View.GONE);
            useButton.setEnabled(!isUsed);
        }
        // Only the used case sets the text; otherwise the button keeps the label from its layout.
        if (isUsed) {
            useButton.setText("利用済み");
        }
    }

    private Map getCouponData() {
        // For a Map target, Gson reads JSON numbers as Double, which is why remain is cast to
        // Double.
        return new Gson().fromJson(jsonData, Map.class);
    }

    /**
     * 利用ボタンタップ時: the use cannot be undone, so it is confirmed first.
     */
    @Click(R.id.use_button)
    protected void onClickUseButton() {
        // The CONFIRM_USE tag routes the answer back into onActivityResult.
        AlertDialogFragment_.builder()
                .title("確認")
                .message("このクーポンを利用しますか？\n店舗スタッフにこの画面を見せてから利用してください。")
                .positive("利用する")
                .negative("キャンセル")
                .build()
                .show(this, Dialog.CONFIRM_USE.name());
    }

    /**
     * クーポン利用リクエスト
     */
    private void useCoupon() {
        // Tagged PROGRESS so both callbacks can dismiss it by name.
        ProgressDialogFragment_.builder().message("送信中…").build().show(this, Dialog.PROGRESS.name());

        // final so the callback can hand the same map to UseCouponEvent; its "id" fills the path
        // format.
        final Map data = getCouponData();
        apiClient.POST(String.format(APIDefine.COUPON_USE, (String) data.get("id")), new DataCallback() {
            @Override
            public void onSuccess(Map response) {
                dismissDialog(Dialog.PROGRESS.name());

                // Set before the view changes, so a view recreated later still renders the button
                // as used.
                isUsed = true;
                useButton.setEnabled(false);
                useButton.setText("利用済み");

                String useDate = (String) response.get("use_date");
                // The lists that show this coupon refresh on this event.
                EventBus.getDefault().post(new UseCouponEvent(data, useDate));

                // Shown with no tag. onActivityResult acts only on a non-empty tag, so closing
                // this dialog triggers nothing.
                AlertDialogFragment_.builder()
                        .title("クーポンを利用しました")
                        .message(String.format("利用日時: %s", useDate))
                        .positive("OK")
                        .build()
                        .show(CouponDetailFragment.this);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // The USE_COUPON tag lets a retry answer call useCoupon again through
                // onActivityResult.
                APIErrorDialogFragment_.builder().error(error).build().show(CouponDetailFragment.this, Dialog.USE_COUPON.name());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A pushed screen goes back normally, while a modal one closes its whole activity.
        if (isPush) {
            super.onBackPressed();
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void onClickToolbarRightButton() {
        if (isPush) {
            // Pops this screen off the fragment back stack instead of ending the activity.
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                // The tag must be one of the Dialog names, because valueOf throws
                // IllegalArgumentException for any other text.
                switch (Dialog.valueOf(tag)) {
                    case CONFIRM_USE:
                        // A missing "button" extra defaults to negative, so only an explicit
                        // positive answer sends the request.
                        if (DialogInterface.BUTTON_POSITIVE == data.getIntExtra("button", DialogInterface.BUTTON_NEGATIVE)) {
                            useCoupon();
                        }
                        break;
                    case USE_COUPON:
                        // Without a "retry" extra the error dialog's result does nothing.
                        if (data.getBooleanExtra("retry", false)) {
                            useCoupon();
                        }
                        break;
                }
            }
        }
    }

    /**
     * The names are the dialogs' fragment tags.
     */
    private enum Dialog {
        /**
         * Used only to show and dismiss progress; the switch has no case for it, so its results
         * are ignored.
         */
        PROGRESS,
        CONFIRM_USE,
        USE_COUPON,
    }
}
