/*
 * Shows the user's point balance and the list of point-exchange options, and carries out an
 * exchange through a confirm dialog and a POST request. onAfterViews reads the balance and the
 * PointExchange records from the default Realm and hands them to UsePointListAdapter. The
 * adapter's item listener then chooses one of three paths: an insufficient-points alert, the store
 * list screen for exchange type "1", or a confirmation dialog. The chosen type and identifier wait
 * in selectExchangeType and selectExchangeId until onActivityResult either sends them through
 * sendExchangeData or resets them to empty strings. EventBus events keep the balance and the list
 * current, with registration spanning onCreate to onDestroy.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.UpdateApplicationDataEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateUserEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.history.detail.PointHistoryDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.history.detail.PointHistoryDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.use.storelist.UsePointStoreListFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.use.storelist.UsePointStoreListFragment_;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.point.PointExchange;
import jp.lorvavo.arouse.resta.android.model.point.PointExchangeRate;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_use)
public class UsePointFragment extends Fragment {

    /**
     * Exchange type that opens the store list screen instead of the confirm dialog.
     */
    private static final String EXCHANGE_TYPE_RESTA = "1";

    /**
     * Request codes for the dialogs this fragment shows; onActivityResult maps a requestCode back
     * through codeOf, and each name doubles as the dialog's tag, so PROGRESS is shown and
     * dismissed by its name alone.
     */
    private enum Dialog {
        PROGRESS(1),
        SEND_ALERT(2),
        SEND_DATA(3);

        private int code;

        Dialog(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants; any code not listed here, e.g. 7, yields null, so
         * onActivityResult ignores that result.
         */
        public static Dialog codeOf(int code) {
            for (Dialog dialog : Dialog.values()) {
                if (dialog.getCode() == code) {
                    return dialog;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    @Bean
    protected UsePointListAdapter adapter;
    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * Last known balance, set from Realm in onAfterViews, from the server response after an
     * exchange, and from UpdateUserEvent.
     */
    private int point;
    /**
     * Opened with each view in onAfterViews and closed in onDestroyView.
     */
    private Realm realm;
    /**
     * Realm results read through the instance opened in onAfterViews.
     */
    private List<PointExchange> exchangeData;
    /**
     * An empty string means nothing is selected; only the confirm-dialog path sets these two
     * fields.
     */
    private String selectExchangeType;
    private String selectExchangeId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts for the whole fragment rather than each view, and its handlers
        // touch only the adapter and fields, which exist from onCreate on.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onAfterViews that exchangeData was read from, so a new
        // view must pass through onAfterViews again before the list is used.
        realm.close();
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // The selection is cleared for each new view.
        selectExchangeType = "";
        selectExchangeId = "";

        realm = Realm.getDefaultInstance();
        // first() expects at least one stored User row.
        realm.beginTransaction();
        point = realm.allObjects(User.class).first().getPoint();
        exchangeData = realm.allObjects(PointExchange.class);
        realm.commitTransaction();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // setExchangeData rebuilds the adapter's row-position maps, and the notifyDataSetChanged
        // after setAdapter draws them.
        adapter.setPoint(this.point);
        adapter.setExchangeData(this.exchangeData);

        adapter.setOnClickItemListener(new UsePointListAdapter.OnClickItemListener() {
            @Override
            public void onClickExchangeItem(String exchangeType, PointExchangeRate rate) {
                // Checked against the stored balance, kept current by onUpdateUserEvent.
                if (point < rate.getPoint()) {
                    AlertDialogFragment_.builder()
                            .title("エラー")
                            .message("ポイントが不足しています。")
                            .positive("OK")
                            .build().show(UsePointFragment.this);
                } else if (exchangeType.equals(EXCHANGE_TYPE_RESTA)) {
                    // The store list receives the chosen rate's money, point, type and identifier;
                    // the selection fields stay untouched on this path.
                    UsePointStoreListFragment fragment = UsePointStoreListFragment_.builder()
                            .money(rate.getMoney())
                            .point(rate.getPoint())
                            .exchangeType(exchangeType)
                            .exchangeIdentifier(rate.getIdentifier())
                            .build();

                    // Uses the parent fragment's manager, so the new screen replaces the host's
                    // main_container and gets a back stack entry named after its class, and Back
                    // returns here.
                    FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                    fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                    fragmentTransaction.addToBackStack(fragment.getClass().getName());
                    fragmentTransaction.commit();
                } else {
                    // Kept for onActivityResult, which receives the confirm dialog's result under
                    // the SEND_ALERT code.
                    selectExchangeId = rate.getIdentifier();
                    selectExchangeType = exchangeType;

                    // The money uses the default locale's currency format, while the point count
                    // is formatted with %d under Locale.US.
                    NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
                    AlertDialogFragment_.builder()
                            .title("確認")
                            .message(String.format(Locale.US, "%dptを使用して、%sに交換します。", rate.getPoint(), numberFormat.format(rate.getMoney())))
                            .positive("OK")
                            .negative("キャンセル")
                            .build().show(UsePointFragment.this, Dialog.SEND_ALERT.getCode(), Dialog.SEND_ALERT.name());
                }
            }

            @Override
            public void onClickExchangeQuestionButton(String helpURL) {
                // The help link opens in a WebViewFragment pushed onto the parent's back stack in
                // the same way.
                WebViewFragment fragment = WebViewFragment_.builder()
                        .URLString(helpURL)
                        .build();
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void sendExchangeData() {
        // Both callbacks dismiss this dialog by its PROGRESS tag before doing anything else.
        ProgressDialogFragment_.builder()
                .message("交換中…")
                .build().show(this, Dialog.PROGRESS.name());

        // The body is the current selection, so a retry resends the same type and exchange
        // identifier.
        Map<String, String> params = new HashMap<>();
        params.put("type", selectExchangeType);
        params.put("exchange", selectExchangeId);

        apiClient.POST(APIDefine.POINT_EXCHANGE, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());

                // サーバ側の最新ポイント値に更新
                int point = ((Double) data.get("point")).intValue();
                // The response map holds the balance as a Double, and intValue drops any fraction.
                // The new balance is written to the stored current user through a separate
                // instance that is closed right after. The UpdateUserEvent posted next also
                // reaches this fragment's onUpdateUserEvent.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                User user = User.currentUser();
                user.setPoint(point);
                realm.commitTransaction();
                realm.close();
                EventBus.getDefault().post(new UpdateUserEvent(user));

                // No notify here; the history detail screen replaces this one next.
                adapter.setPoint(point);
                UsePointFragment.this.point = point;

                // The whole response map is turned back into JSON and passed to the detail screen.
                PointHistoryDetailFragment fragment = PointHistoryDetailFragment_.builder()
                        .jsonData(new Gson().toJson(data))
                        .build();
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // Shown with the SEND_DATA code; its result may carry "retry", which resends the
                // unchanged selection.
                APIErrorDialogFragment_.builder()
                        .error(error)
                        .build().show(UsePointFragment.this, Dialog.SEND_DATA.getCode(), Dialog.SEND_DATA.name());
            }
        });
    }

    /**
     * 保有ポイントの更新 (e.g. bonuses granted on resume): the balance row and the check use it.
     */
    @Subscribe
    public void onUpdateUserEvent(UpdateUserEvent event) {
        // The field and the adapter both take the event user's balance, and the balance row and
        // the sufficiency check read them from there.
        point = event.getUser().getPoint();
        adapter.setPoint(point);
        adapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the exchange list when the application data is updated.
     *
     * @param event application data update event
     */
    @Subscribe
    public void onUpdateApplicationDataEvent(UpdateApplicationDataEvent event) {
        // When no list is held yet, it is read through a fresh default instance. Either branch
        // calls setExchangeData, which rebuilds every row as hidden, so expanded sections collapse
        // on each event.
        if (exchangeData == null) {
            Realm realm = Realm.getDefaultInstance();
            exchangeData = realm.allObjects(PointExchange.class);
            adapter.setExchangeData(exchangeData);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setExchangeData(exchangeData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are dispatched by request code; unknown codes fall through with nothing done.
        Dialog dialog = Dialog.codeOf(requestCode);
        if (dialog != null) {
            switch (dialog) {
                case SEND_ALERT: {
                    if (resultCode == Activity.RESULT_OK) {
                        // The default 0 matches neither button, which leaves the selection as it
                        // was.
                        int which = data.getIntExtra("button", 0);
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                sendExchangeData();
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                selectExchangeId = "";
                                selectExchangeType = "";
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        // Any non-OK result, such as a dismissed dialog, drops the selection.
                        selectExchangeId = "";
                        selectExchangeType = "";
                    }
                    break;
                }
                case SEND_DATA: {
                    if (resultCode == Activity.RESULT_OK) {
                        // Retry resends with the selection unchanged; declining clears it.
                        if (data.getBooleanExtra("retry", false)) {
                            sendExchangeData();
                        } else {
                            selectExchangeId = "";
                            selectExchangeType = "";
                        }
                    } else {
                        selectExchangeId = "";
                        selectExchangeType = "";
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
