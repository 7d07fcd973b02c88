/*
 * Shows a stamp card's stores as a vertical list and opens a store's detail screen when one is
 * tapped. onAfterViews reads the JSON string under "jsonData" in the parent fragment's arguments
 * and takes its "card" map and "shops" list. It hands the list to the adapter and registers a
 * click listener. That listener builds StampCardStoreDetailFragment with the tapped store and the
 * card, both serialized back to JSON, and puts it in main_container on the back stack through the
 * parent's fragment manager.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.StampCardStoreDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.StampCardStoreDetailFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_stamp_card_store_list)
public class StampCardStoreListFragment extends Fragment {

    @ViewById(R.id.recycler_view) protected RecyclerView recyclerView;
    @Bean protected StampCardStoreListAdapter adapter;
    @Bean protected StampCardStoreListDecoration decoration;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        // Json Data
        final Gson gson = new Gson();
        // Arguments come from the parent fragment, so this fragment depends on being nested inside
        // one that carries "jsonData".
        String json = getParentFragment().getArguments().getString("jsonData");
        // Gson turns JSON objects into Map and arrays into List, which the casts below rely on; a
        // null string gives a null map.
        Map data = gson.fromJson(json, Map.class);
        // cardData may be null, in which case the detail screen receives the JSON text null.
        final Map cardData = data != null ? (Map) data.get("card") : null;

        // Item Selected
        adapter.setOnClickItemListener(new StampCardStoreListAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(Map data) {
                StampCardStoreDetailFragment fragment = StampCardStoreDetailFragment_.builder()
                        .jsonStoreData(gson.toJson(data))
                        .jsonCardData(gson.toJson(cardData))
                        .build();
                // The parent's manager is used so the detail screen replaces the main_container
                // content and its back stack entry belongs to that manager rather than to this
                // nested fragment.
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                // The animations are enter, exit, pop-enter and pop-exit, in that order.
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }
        });

        // LayoutManager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);

        // Data
        if (!TextUtils.isEmpty(json)) {
            // The stores come from the "shops" key of the same parsed map.
            List stores = (List) data.get("shops");
            adapter.setItems(stores);
            recyclerView.setAdapter(adapter);
        }
    }
}
