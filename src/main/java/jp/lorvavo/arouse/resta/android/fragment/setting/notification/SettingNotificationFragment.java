/*
 * Loads the notification settings each time the screen resumes and hands the app-wide flag and
 * per-shop list to the list adapter. When the user flips a switch, the adapter's listener stores
 * the pending change in updateType, updateShopData and updateIsPush, and updateSettingData sends
 * it. On success the adapter is updated in place instead of refetching. Each request shows a
 * dialog tagged PROGRESS and dismisses it in both callbacks; failures open an error dialog whose
 * result returns through onActivityResult, which retries from the stored fields or backs out.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.notification;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * [設定] - [通知設定]
 */
@EFragment(R.layout.fragment_setting_notification)
public class SettingNotificationFragment extends Fragment {

    /**
     * The names of these constants are the dialog tags. onActivityResult turns the "tag" extra
     * back into a constant with valueOf, so a tag must match one of these names exactly.
     */
    private enum Dialog {PROGRESS, GET_SETTING_DATA, UPDATE_SETTING_DATA}

    @ViewById(R.id.recycler_view) protected RecyclerView recyclerView;

    @Bean protected SettingNotificationListAdapter adapter;
    @Bean protected APIClient apiClient;

    private enum NotificationType {APP, STORE}

    /**
     * These fields hold the change in flight. They survive a failed request so that a retry
     * re-sends the same change, and updateType and updateShopData are cleared on success or
     * cancel. updateShopData is set only for STORE changes.
     */
    private NotificationType updateType;
    private Map updateShopData;
    private boolean updateIsPush;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();
        setTitle("通知設定");

        // The listener is set before the adapter is attached, so any switch the user can reach
        // already reports here.
        adapter.setOnClickItemListener(new SettingNotificationListAdapter.OnClickItemListener() {
            @Override
            public void onClickAppItem(boolean isPush) {
                updateType = NotificationType.APP;
                updateIsPush = isPush;
                updateSettingData();
            }

            @Override
            public void onClickStoreItem(boolean isPush, Map shopData) {
                updateType = NotificationType.STORE;
                updateShopData = shopData;
                updateIsPush = isPush;
                updateSettingData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume, not only on creation, makes the switches show the server's
        // current state whenever the screen becomes visible again.
        getSettingData();
    }

    private void getSettingData() {
        ProgressDialogFragment_.builder()
                .message("取得中…")
                .build()
                .show(this, Dialog.PROGRESS.name());

        apiClient.POST(APIDefine.SETTINGS, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // The adapter is refilled before the progress dialog is dismissed, so the user
                // never sees the old list without the progress indicator.
                setSettingData(data);
                dismissDialog(Dialog.PROGRESS.name());
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // The dialog is tagged GET_SETTING_DATA so that onActivityResult knows to retry
                // the fetch or leave the screen.
                APIErrorDialogFragment_.builder()
                        .error(error)
                        .build()
                        .show(SettingNotificationFragment.this, Dialog.GET_SETTING_DATA.name());
            }
        });
    }

    private void setSettingData(Map data) {
        // Only the exact string "1" turns the app-wide switch on. The values are cast to String
        // and List, so the response must hold those types.
        boolean isApplicationPush = TextUtils.equals((String) data.get("is_push"), "1");
        List shopPushData = (List) data.get("shops");
        adapter.setPushData(isApplicationPush, shopPushData);
    }

    private void updateSettingData() {
        Map<String, String> params = new HashMap<>();
        String path;

        switch (updateType) {
            case APP:
                path = APIDefine.SETTINGS;
                params.put("is_push", updateIsPush ? "1" : "0");
                break;
            case STORE:
                // CARD_NOTIFICATION is a format pattern, and the shop's "id" fills its
                // placeholder. The per-shop flag is sent as "is_notice", while the app-wide flag
                // uses "is_push".
                path = String.format(APIDefine.CARD_NOTIFICATION, updateShopData.get("id"));
                params.put("is_notice", updateIsPush ? "1" : "0");
                break;
            default:
                return;
        }

        ProgressDialogFragment_.builder()
                .message("変更中…")
                .build()
                .show(this, Dialog.PROGRESS.name());

        apiClient.POST(path, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                // The success branch reads the same fields that chose the request, so it updates
                // the row that was sent: the app row for APP, or the shop whose id matches for
                // STORE.
                switch (updateType) {
                    case APP:
                        adapter.updateApplicationPush(updateIsPush);
                        break;
                    case STORE:
                        adapter.updateShopPush((String) updateShopData.get("id"), updateIsPush);
                        break;
                }

                // Clearing these fields marks that no change is pending.
                updateType = null;
                updateShopData = null;

                dismissDialog(Dialog.PROGRESS.name());
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder()
                        .error(error)
                        .build()
                        .show(SettingNotificationFragment.this, Dialog.UPDATE_SETTING_DATA.name());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null)
            return;

        String tag = data.getStringExtra("tag");

        if (TextUtils.isEmpty(tag))
            return;

        // Routes results from the two error dialogs. A failed fetch either retries or leaves the
        // screen. A failed update either re-sends from the kept fields or drops the change. In
        // that case notifyDataSetChanged rebinds every row, so a switch the user flipped returns
        // to the state the adapter still holds.
        switch (Dialog.valueOf(tag)) {
            case GET_SETTING_DATA:
                if (data.getBooleanExtra("retry", false))
                    getSettingData();
                else
                    onBackPressed();
                break;
            case UPDATE_SETTING_DATA:
                if (data.getBooleanExtra("retry", false))
                    updateSettingData();
                else {
                    updateType = null;
                    updateShopData = null;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
