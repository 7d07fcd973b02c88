/*
 * Announces how many stamps were just earned and discards the pending GetStamp rows on close.
 * isNeedShow and onAfterViews query the same table in the default Realm. onClickClose empties that
 * table inside a transaction, then dismisses and posts RESULT_OK with no extras.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.FullScreenDialogFragment;
import jp.lorvavo.arouse.resta.android.model.get.GetStamp;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * スタンプ獲得ダイアログ。Shows the stamps got, from the first GetStamp row, the same row
 * StampCardView animates. Closing deletes the rows before the result is posted, so
 * StampCardFragment.checkGet runs the animation once and goes on.
 */
@EFragment(R.layout.dialog_get)
public class GetStampDialogFragment extends FullScreenDialogFragment {

    @ViewById(R.id.title_text_view)
    protected TextView titleTextView;

    @ViewById(R.id.message_text_view)
    protected TextView messageTextView;

    public static boolean isNeedShow() {
        return !Realm.getDefaultInstance().allObjects(GetStamp.class).isEmpty();
    }

    @AfterViews
    protected void onAfterViews() {
        RealmResults<GetStamp> getStamps = Realm.getDefaultInstance().allObjects(GetStamp.class);
        // Only the first row's get_stamp count is shown, and other rows are not added. An empty
        // table gives 0, which yields スタンプを0個獲得しました.
        int count = getStamps.isEmpty() ? 0 : getStamps.first().getGet_stamp();
        titleTextView.setText("スタンプGET!");
        messageTextView.setText(String.format("スタンプを%d個獲得しました", count));
    }

    @Click(R.id.close_button)
    protected void onClickClose() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Removes every GetStamp row, including any not counted in the message, so isNeedShow
        // turns false.
        realm.delete(GetStamp.class);
        realm.commitTransaction();

        // Dismissal and the result follow the commit, so the deletion has happened by the time the
        // host receives RESULT_OK.
        dismiss();
        postDialogResult(Activity.RESULT_OK, null);
    }
}
