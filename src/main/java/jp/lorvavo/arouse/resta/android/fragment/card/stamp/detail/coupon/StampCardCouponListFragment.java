/*
 * Shows the coupons held on a stamp card and opens a detail screen or a usage-history screen from
 * it. Once its views are ready, it reads the parent fragment's jsonData argument, takes the list
 * under coupons.owned as the adapter's items and attaches the adapter. Taps reported by the
 * adapter become fragment transactions on the parent fragment's manager; each one replaces
 * main_container and can be undone with back.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.history.CouponUseHistoryFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.history.CouponUseHistoryFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_stamp_card_coupon_list)
public class StampCardCouponListFragment extends Fragment {

    @Bean
    protected StampCardCouponListAdapter adapter;

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

	public StampCardCouponListFragment() {
	}

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        this.adapter.setOnClickItemListener(new StampCardCouponListAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(Map data) {
                // The tapped coupon map is turned back into JSON so the detail screen receives it
                // as a string argument.
                CouponDetailFragment fragment = CouponDetailFragment_.builder()
                        .jsonData(new Gson().toJson(data))
                        .build();

                // Uses the parent's manager, so the new screen replaces the whole main_container
                // and not only this nested list; the class name serves as both the tag and the
                // back stack entry name.
                final FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }

            @Override
            public void onClickHistory() {
                Gson gson = new Gson();
                // Reads the same jsonData the list came from and passes only its card object to
                // the history screen; this requires the parent's arguments to hold that key.
                Bundle bundle = getParentFragment().getArguments();
                String jsonData = bundle.getString("jsonData");

                Map data = gson.fromJson(jsonData, Map.class);
                Map card = (Map) data.get("card");

                CouponUseHistoryFragment fragment = CouponUseHistoryFragment_.builder()
                        .jsonCardData(gson.toJson(card))
                        .build();

                final FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }
        });

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Bundle bundle = getParentFragment().getArguments();
        String jsonData = bundle.getString("jsonData");
        // With no jsonData the adapter is never attached, so the list stays blank instead of
        // showing the empty placeholder.
        if (!TextUtils.isEmpty(jsonData)) {
            Gson gson = new Gson();
            Map data = gson.fromJson(jsonData, Map.class);

            // Requires jsonData to hold a coupons object that contains an owned list.
            Map coupons = (Map) data.get("coupons");
            List owned = (List) coupons.get("owned");

            this.adapter.setItems(owned);
            this.recyclerView.setAdapter(this.adapter);
        }
    }
}
