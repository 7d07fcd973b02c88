/*
 * Lets the user confirm a point exchange and lists the shops where it applies. onAfterViews shows
 * the point and money values and loads the shop list once. The exchange button opens a
 * confirmation dialog, and dialog results come back through onActivityResult, matched by Dialog
 * request codes, to retry the load, send the exchange or retry the send. A successful exchange
 * stores the new balance on the current user, posts UpdateUserEvent and replaces the screen with
 * PointHistoryDetailFragment.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use.storelist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import io.realm.Realm;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.UpdateUserEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.StampCardStoreListCell;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.StampCardStoreListCell_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.history.detail.PointHistoryDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.history.detail.PointHistoryDetailFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewDivider;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * 店舗で使うポイント交換. Shows the exchange and the stores of /shop/lists where it can be used;
 * the exchange itself is confirmed and posted to /point/exchange.
 */
@EFragment(R.layout.fragment_use_point_store_list)
public class UsePointStoreListFragment extends Fragment {

    /**
     * Each constant's name is its dialog tag, and its code is the request code onActivityResult
     * receives. PROGRESS is only ever shown by tag, never with a request code.
     */
    private enum Dialog {
        PROGRESS(1),
        GET(2),
        SEND_ALERT(3),
        SEND_DATA(4);

        private int code;

        Dialog(int code) {
            this.code = code;
        }

        public static Dialog codeOf(int code) {
            // Linear search over the constants. An unknown code such as 5 yields null.
            for (Dialog d : Dialog.values()) if (d.code == code) return d;
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Only displayed on this screen, together with point. Neither value is sent in the exchange
     * request.
     */
    @FragmentArg
    protected int money;

    @FragmentArg
    protected int point;

    /**
     * Sent as the "type" and "exchange" parameters of the exchange request.
     */
    @FragmentArg
    protected String exchangeType;

    @FragmentArg
    protected String exchangeIdentifier;

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.exchange_text_view)
    protected TextView exchangeTextView;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * "shops" of /shop/lists. Null until loaded.
     */
    private List shops;

    /**
     * Created with the fragment, so it outlives view recreation and keeps reading the same shops
     * field.
     */
    private final StoreListAdapter adapter = new StoreListAdapter();

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();
        setTitle("使えるお店");

        // For point 300, the text starts with "300pt → " and ends with money formatted as currency
        // in the device's default locale.
        exchangeTextView.setText(String.format(Locale.US, "%dpt → %s", point, NumberFormat.getCurrencyInstance().format(money)));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext()));
        recyclerView.setAdapter(adapter);

        // shops stays on the fragment instance, so when the view is rebuilt, for example on
        // returning from the detail screen, the list is not fetched again.
        if (shops == null) getData();
    }

    private void getData() {
        // Shown by tag, so both callbacks can dismiss it using that same tag.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        apiClient.POST(APIDefine.SHOP_LIST, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // Replaces the list and redraws it. A reply without "shops" leaves the list null,
                // and the adapter then shows no rows.
                shops = (List) data.get("shops");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // Request code GET routes this dialog's result to onActivityResult, where a retry
                // calls getData again.
                APIErrorDialogFragment_.builder().error(error).build()
                        .show(UsePointStoreListFragment.this, Dialog.GET.getCode(), Dialog.GET.name());
            }
        });
    }

    @Click(R.id.exchange_button)
    protected void onClickExchangeButton() {
        // Only asks for confirmation. The exchange is sent from onActivityResult once the user
        // taps OK.
        AlertDialogFragment_.builder()
                .title("確認")
                .message(String.format(Locale.US, "%dptを使用して、%sに交換します。", point, NumberFormat.getCurrencyInstance().format(money)))
                .positive("OK")
                .negative("キャンセル")
                .build().show(this, Dialog.SEND_ALERT.getCode(), Dialog.SEND_ALERT.name());
    }

    private void sendExchangeData() {
        ProgressDialogFragment_.builder().message("交換中…").build().show(this, Dialog.PROGRESS.name());

        Map<String, String> params = new HashMap<>();
        params.put("type", exchangeType);
        params.put("exchange", exchangeIdentifier);

        apiClient.POST(APIDefine.POINT_EXCHANGE, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());

                // サーバ側の最新ポイント値に更新
                Realm realm = Realm.getDefaultInstance();
                // Changes to the stored user must happen inside a Realm write transaction, so
                // setPoint is wrapped between beginTransaction and commitTransaction.
                realm.beginTransaction();
                User user = User.currentUser();
                user.setPoint(((Double) data.get("point")).intValue());
                realm.commitTransaction();
                // Posted after the commit, so subscribers that refresh their display of the user
                // see the new balance.
                EventBus.getDefault().post(new UpdateUserEvent(user));

                // The whole reply is passed as JSON text, from which the detail screen reads
                // "point".
                PointHistoryDetailFragment fragment = PointHistoryDetailFragment_.builder()
                        .jsonData(new Gson().toJson(data))
                        .build();
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                // The back stack entry lets the back button return to this shop list.
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // Request code SEND_DATA lets onActivityResult resend the same type and exchange
                // when the user chooses retry.
                APIErrorDialogFragment_.builder().error(error).build()
                        .show(UsePointStoreListFragment.this, Dialog.SEND_DATA.getCode(), Dialog.SEND_DATA.name());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Dialog dialog = Dialog.codeOf(requestCode);
        // Ignores unknown codes, cancelled results and results without data.
        if (dialog == null || resultCode != Activity.RESULT_OK || data == null) return;

        switch (dialog) {
            case GET:
                if (data.getBooleanExtra("retry", false)) getData();
                break;
            case SEND_ALERT:
                // getIntExtra defaults to 0, which is not BUTTON_POSITIVE (-1), so a missing extra
                // or a negative answer sends nothing.
                if (data.getIntExtra("button", 0) == DialogInterface.BUTTON_POSITIVE) sendExchangeData();
                break;
            case SEND_DATA:
                if (data.getBooleanExtra("retry", false)) sendExchangeData();
                break;
            default:
                break;
        }
    }

    /**
     * One store row per shop: name and icon.
     */
    private class StoreListAdapter extends RecyclerViewBaseAdapter {

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            return StampCardStoreListCell_.build(getContext());
        }

        /**
         * Each shop is a JSON object that Gson parsed into a Map. getItemCount keeps position
         * within shops and returns 0 before loading, so this method never reads a null list.
         */
        @Override
        public void onBindViewHolder(ViewWrapper holder, int position) {
            ((StampCardStoreListCell) holder.getItemView()).bind((Map) shops.get(position));
        }

        @Override
        public int getItemCount() {
            return shops == null ? 0 : shops.size();
        }
    }
}
