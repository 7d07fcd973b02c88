/*
 * A single POST fills two parallel lists in reply order, the rows and the kind of each, then
 * refreshes the adapter and stores the unread total in DataManager for the badge. isLoaded lives
 * on the fragment instance, so a re-created view reuses the rows instead of fetching again; a
 * failed load leaves it false, so the next view creation tries again, as does a retry answer from
 * the error dialog. Tapping a row replaces main_container with the detail fragment on the back
 * stack, and each row's unread dot is recomputed on every bind.
 */
package jp.lorvavo.arouse.resta.android.fragment.info;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.info.detail.InfoDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.info.detail.InfoDetailFragment_;
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.model.readInformation.ReadInformation;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewDivider;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * お知らせ一覧. Lists the app notices, then the shop notices, of /info/lists ("app" and "shop",
 * each item id, title, date); unread ones are marked.
 */
@EFragment(R.layout.fragment_info)
public class InfoFragment extends Fragment {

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
            // Unknown codes give null, so results for other requests fail the equality check in
            // onActivityResult.
            for (Dialog d : Dialog.values()) if (d.code == code) return d;
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    @Bean
    protected APIClient apiClient;

    @Bean
    protected DataManager dataManager;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * The rows, with the kind of each at the same index. Empty until loaded; the read marks are
     * looked up on every bind, so a re-created view shows what was read meanwhile.
     */
    private final List<Map> informations = new ArrayList<>();
    private final List<InformationType> informationTypes = new ArrayList<>();
    /**
     * Set only in onSuccess; stays false after a failure.
     */
    private boolean isLoaded;

    /**
     * Created once per fragment and reattached to each new RecyclerView, so the rows survive a
     * re-created view.
     */
    private final InfoListAdapter adapter = new InfoListAdapter();

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        setTitle("お知らせ");

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerViewDivider(getContext()));
        recyclerView.setAdapter(adapter);

        // Skipped when rows already exist, for example after popping back from the detail screen,
        // which re-runs onAfterViews.
        if (!isLoaded) getData();
    }

    private void getData() {
        // Both callbacks dismiss the dialog by this same tag, so it closes on success and on
        // failure.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());
        apiClient.POST(APIDefine.INFORMATION_LIST, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                isLoaded = true;
                // Both lists are cleared together so their indices stay aligned; without this a
                // retry after a success would append duplicate rows.
                informations.clear();
                informationTypes.clear();
                // Example: 3 app rows with 1 unread and 2 shop rows both unread give unreadCount
                // 3, rows 0 to 2 of kind APP and rows 3 to 4 of kind STORE.
                int unreadCount = addInformations((List) data.get("app"), InformationType.APP)
                        + addInformations((List) data.get("shop"), InformationType.STORE);
                adapter.notifyDataSetChanged();
                // バッジ更新
                dataManager.setUnreadInfoCount(unreadCount);
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // Showing the dialog with GET's code routes its result to onActivityResult, where
                // a retry answer calls getData again.
                APIErrorDialogFragment_.builder().error(error).build()
                        .show(InfoFragment.this, Dialog.GET.getCode(), Dialog.GET.name());
            }
        });
    }

    /**
     * Adds the rows of one kind and returns how many of them are unread.
     */
    private int addInformations(List list, InformationType type) {
        // Ids are collected in row order so the unread count is asked once per kind instead of
        // once per row.
        List<String> identifiers = new ArrayList<>();
        for (Object obj : list) {
            informations.add((Map) obj);
            informationTypes.add(type);
            identifiers.add((String) ((Map) obj).get("id"));
        }
        return ReadInformation.getUnreadCount(type, identifiers);
    }

    private void openDetail(InformationType type, String identifier) {
        // No isPush argument is set, so the detail keeps its default of true and shows a back
        // button.
        InfoDetailFragment fragment = InfoDetailFragment_.builder()
                .informationType(type)
                .informationID(identifier)
                .build();
        // replace plus addToBackStack lets the back action pop the detail and return here, playing
        // the pop_in and pop_out pair.
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out)
                .replace(R.id.main_container, fragment, fragment.getClass().getName())
                .addToBackStack(fragment.getClass().getName());
        ft.commit();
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

    private class InfoListAdapter extends RecyclerViewBaseAdapter {

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.fragment_info_cell, parent, false);
        }

        @Override
        public void onBindViewHolder(ViewWrapper holder, int position) {
            // The same position indexes both lists; they are always filled together, so their
            // sizes match.
            final Map data = informations.get(position);
            final InformationType type = informationTypes.get(position);
            View view = holder.getItemView();
            ((TextView) view.findViewById(R.id.type_text_view)).setText(type == InformationType.APP ? "お知らせ" : "ショップ");
            ((TextView) view.findViewById(R.id.title_text_view)).setText((String) data.get("title"));
            ((TextView) view.findViewById(R.id.date_text_view)).setText((String) data.get("date"));
            // Asked on every bind instead of cached, so a notice marked read in the detail shows
            // without its dot when this list is redrawn.
            boolean isUnread = ReadInformation.getUnreadCount(type, Collections.singletonList((String) data.get("id"))) > 0;
            // INVISIBLE rather than GONE keeps the space of the dot, so the row layout does not
            // shift.
            view.findViewById(R.id.unread_view).setVisibility(isUnread ? View.VISIBLE : View.INVISIBLE);
            // The listener is replaced on each bind because cell views are recycled; the final
            // locals make it open this row's own kind and id.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(type, (String) data.get("id"));
                }
            });
        }

        @Override
        public int getItemCount() {
            // informations drives the count; informationTypes has the same size.
            return informations.size();
        }
    }
}
