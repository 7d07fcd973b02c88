package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.history;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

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
import jp.lorvavo.arouse.resta.android.util.networking.Error;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * スタンプ獲得履歴
 * <p/>
 * jsonCardData is the "card" map of the card detail; its "id" names the card on the server.
 * CouponUseHistoryFragment shows the card's coupon uses the same way.
 */
@EFragment(R.layout.fragment_history)
public class StampGetHistoryFragment extends Fragment {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.list_view)
    protected ListView listView;

    @ViewById(R.id.empty_text_view)
    protected TextView emptyTextView;

    @FragmentArg
    protected String jsonCardData;

    /**
     * The fetched rows, kept so a recreated view shows them without a new request.
     */
    private List<Map<String, Object>> histories;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        setTitle(getHistoryTitle());
        showBackButton();

        if (histories != null) {
            setData(histories);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (histories == null) {
            getData();
        }
    }

    private void getData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        Map cardData = new Gson().fromJson(jsonCardData, Map.class);
        apiClient.POST(String.format(getAPIPath(), (String) cardData.get("id")), new DataCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                List<Map<String, Object>> list = (List<Map<String, Object>>) data.get("histories");
                for (Map<String, Object> history : list) {
                    formatHistory(history);
                }
                histories = list;
                setData(histories);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(StampGetHistoryFragment.this, Dialog.GET_DATA.name());
            }
        });
    }

    /**
     * 表示タイトル
     */
    protected String getHistoryTitle() {
        return "スタンプ獲得履歴";
    }

    /**
     * 取得API: %s is the card id.
     */
    protected String getAPIPath() {
        return APIDefine.STAMP_GET_HISTORY;
    }

    /**
     * Each row: "date", "name" (the store) and "num" (stamps got, a string shown with its unit).
     */
    protected void formatHistory(Map<String, Object> history) {
        history.put("num", String.format("%sスタンプ", history.get("num")));
    }

    private void setData(List<Map<String, Object>> list) {
        listView.setAdapter(new SimpleAdapter(getContext(), list, R.layout.fragment_history_cell,
                new String[]{"date", "name", "num"},
                new int[]{R.id.date_text_view, R.id.name_text_view, R.id.num_text_view}));
        // Set after the adapter, so "no history" shows only once the reply is in.
        listView.setEmptyView(emptyTextView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                switch (Dialog.valueOf(tag)) {
                    case GET_DATA:
                        // Without the data there is nothing to show, so anything but retry leaves.
                        if (data.getBooleanExtra("retry", false)) {
                            getData();
                        } else {
                            getFragmentManager().popBackStack();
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
        PROGRESS,
        GET_DATA,
    }
}
