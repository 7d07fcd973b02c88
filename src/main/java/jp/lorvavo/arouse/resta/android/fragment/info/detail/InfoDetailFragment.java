/*
 * Fetches one notice by kind and id, fills the three text views, and records the notice as read in
 * Realm while lowering the unread badge by one. The reply is cached in information on the
 * fragment, so a re-created view redraws from it without another request. If the view is gone when
 * the reply arrives, titleTextView is null and drawing waits for the next onAfterViews, while the
 * read mark is still written. The error dialog's retry answer repeats the fetch, and the right
 * toolbar button pops the back stack or finishes the activity depending on isPush.
 */
package jp.lorvavo.arouse.resta.android.fragment.info.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import io.realm.Realm;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.model.readInformation.ReadInformation;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * お知らせ詳細. Shows the "info" (title, date, body in HTML) of /info/detail/app/%s or
 * /info/detail/shop/%s and stores it as read. isPush picks the navigation style as in
 * WebViewFragment: true pops back, false closes the activity.
 */
@EFragment(R.layout.fragment_info_detail)
public class InfoDetailFragment extends Fragment {

    /**
     * Names serve as dialog tags; GET's code is the request code the error dialog reports back
     * with.
     */
    private enum Dialog {
        PROGRESS(1),
        GET(2);

        private int code;

        Dialog(int code) {
            this.code = code;
        }

        public static Dialog codeOf(int code) {
            for (Dialog d : Dialog.values()) if (d.code == code) return d;
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    @FragmentArg
    protected InformationType informationType;

    @FragmentArg
    protected String informationID;

    /**
     * Used when no isPush argument is given, as with the builder calls in InfoFragment.
     */
    @FragmentArg
    protected boolean isPush = true;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected DataManager dataManager;

    @ViewById(R.id.title_text_view)
    protected TextView titleTextView;

    @ViewById(R.id.date_text_view)
    protected TextView dateTextView;

    @ViewById(R.id.body_text_view)
    protected TextView bodyTextView;

    /**
     * "info" of the last reply, kept for a re-created view.
     */
    private Map information;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // Push style shows only the back button; modal style shows only a close button on the
        // right, handled by onClickToolbarRightButton.
        if (isPush) {
            // プッシュ表示の場合
            showBackButton();
            hideRightToolbarButton();
        } else {
            // モーダル表示の場合
            hideBackButton();
            setRightToolbarButton(R.drawable.close);
        }
        setTitle("お知らせ");

        // information is non-null only after a successful reply, so later views redraw instead of
        // fetching.
        if (information == null) getData();
        else setData();
    }

    private void getData() {
        // Only APP selects the app path; every other value uses the shop path.
        String format = (informationType == InformationType.APP) ? APIDefine.INFORMATION_APP_DETAIL : APIDefine.INFORMATION_SHOP_DETAIL;
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        // The id fills the %s of the chosen format, for example "/info/detail/app/%s" with id "12"
        // gives "/info/detail/app/12".
        apiClient.POST(String.format(format, informationID), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                information = (Map) data.get("info");
                // titleTextView is null when the view was destroyed before the reply came; setData
                // would then fail, so it is skipped until onAfterViews runs again.
                if (titleTextView != null) setData();
                // Marked read only after a successful load, whether or not the view is still
                // present.
                markAsRead();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build()
                        .show(InfoDetailFragment.this, Dialog.GET.getCode(), Dialog.GET.name());
            }
        });
    }

    private void setData() {
        titleTextView.setText((String) information.get("title"));
        dateTextView.setText((String) information.get("date"));
        // Html.fromHtml turns the body markup into styled text for the TextView.
        bodyTextView.setText(Html.fromHtml((String) information.get("body")));
    }

    /**
     * 既読にする. ReadInformation has no primary key, so an existing record is looked for first;
     * a newly read notice lowers the unread badge by one.
     */
    private void markAsRead() {
        Realm realm = Realm.getDefaultInstance();
        // Both identifier and type are matched, so the same id under app and shop counts as two
        // separate notices.
        boolean isRead = realm.where(ReadInformation.class)
                .equalTo("identifier", informationID)
                .equalTo("type", Integer.valueOf(informationType.getType()))
                .findFirst() != null;
        // An existing record means no write and no badge change, so opening the same notice twice
        // lowers the count only once.
        if (isRead) return;

        // Realm requires a write transaction around createObject and the setters.
        realm.beginTransaction();
        ReadInformation readInformation = realm.createObject(ReadInformation.class);
        readInformation.setIdentifier(informationID);
        readInformation.setType(informationType.getType());
        realm.commitTransaction();

        // Math.max keeps the badge from going negative: with a stored count of 0 it stays 0
        // instead of -1.
        dataManager.setUnreadInfoCount(Math.max(0, dataManager.getUnreadInfoCount() - 1));
    }

    @Override
    protected void onClickToolbarRightButton() {
        if (isPush) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the error dialog's result counts, and only when it comes back OK with a true
        // "retry" extra.
        if (Dialog.codeOf(requestCode) == Dialog.GET
                && resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("retry", false)) {
            getData();
        }
    }
}
