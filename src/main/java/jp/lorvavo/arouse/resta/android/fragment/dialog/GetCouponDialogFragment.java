/*
 * Shows the coupons currently waiting in the default Realm and clears them once seen. isNeedShow
 * and onAfterViews run the same all-rows query, so the dialog has content only when the check was
 * true. onClickClose empties the whole table in one transaction, then dismisses and posts
 * RESULT_OK with no extras.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.widget.TextView;

import io.realm.Realm;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.FullScreenDialogFragment;
import jp.lorvavo.arouse.resta.android.model.get.GetCoupon;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * クーポン獲得ダイアログ。Lists the names of all stored GetCoupon rows. Closing deletes them before
 * the result is posted; this is the last step of StampCardFragment.checkGet.
 */
@EFragment(R.layout.dialog_get)
public class GetCouponDialogFragment extends FullScreenDialogFragment {

    @ViewById(R.id.title_text_view)
    protected TextView titleTextView;

    @ViewById(R.id.message_text_view)
    protected TextView messageTextView;

    public static boolean isNeedShow() {
        return !Realm.getDefaultInstance().allObjects(GetCoupon.class).isEmpty();
    }

    @AfterViews
    protected void onAfterViews() {
        StringBuilder names = new StringBuilder();
        for (GetCoupon getCoupon : Realm.getDefaultInstance().allObjects(GetCoupon.class)) {
            // Each name gets its own bracketed line; for coupons A and B the message is 「A」 and
            // 「B」 on two lines, followed by the closing phrase.
            names.append(String.format("「%s」\n", getCoupon.getName()));
        }
        titleTextView.setText("クーポンGET!");
        // With no rows the message is only the closing phrase.
        messageTextView.setText(names.append("を獲得しました").toString());
    }

    @Click(R.id.close_button)
    protected void onClickClose() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deletes every GetCoupon, not only the ones listed, so isNeedShow returns false
        // afterwards.
        realm.delete(GetCoupon.class);
        realm.commitTransaction();

        // The dialog is dismissed and the result posted only after the commit, so the host never
        // sees the old rows.
        dismiss();
        postDialogResult(Activity.RESULT_OK, null);
    }
}
