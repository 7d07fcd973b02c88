/*
 * Lists the coupons the user owns in a RecyclerView, showing a text instead when there are none.
 * The owned-coupon reply is cached as JSON in the arguments: onAfterViews draws from the cache,
 * onResume fetches only without one, and coupon get and use events either fetch at once or clear
 * the cache. A failed request opens an error dialog whose retry result comes back through
 * onActivityResult; tapping a row pushes the coupon's detail screen onto the back stack.
 */
package jp.lorvavo.arouse.resta.android.fragment.home.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.GetCouponEvent;
import jp.lorvavo.arouse.resta.android.event.UseCouponEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.StampCardCouponListCell;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.StampCardCouponListCell_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 所持クーポン一覧。The reply of /coupon/owned is kept in the "jsonData" argument, as in
 * HomeFragment: a stored reply is shown again when the view is recreated, and an empty one makes
 * onResume fetch.
 */
@EFragment(R.layout.fragment_all_coupon_list)
public class AllCouponListFragment extends Fragment {

    /**
     * Each name() is used as a dialog tag, and the GET_COUPON_DATA name is matched again against
     * the "tag" extra in onActivityResult.
     */
    private enum Dialog {
        PROGRESS,
        GET_COUPON_DATA,
    }

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @ViewById(R.id.empty_text_view)
    protected TextView emptyTextView;

    @Bean
    protected APIClient apiClient;

    /**
     * One adapter for the fragment's lifetime; setData swaps its items and reattaches it.
     */
    private CouponListAdapter adapter = new CouponListAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate to onDestroy, so events also arrive while paused or with no
        // view; refresh handles both cases.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        setTitle("所持クーポン");
        showBackButton();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // getArguments() is used without a null check, so the fragment needs an arguments Bundle
        // even when no reply is stored yet.
        String json = getArguments().getString("jsonData");
        if (!TextUtils.isEmpty(json)) {
            // Gson maps JSON objects to Map and arrays to List, which the casts in setData depend
            // on.
            setData(new Gson().fromJson(json, Map.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a cache present, coming back from coupon detail only redraws; after refresh has
        // removed it, the next resume fetches.
        if (TextUtils.isEmpty(getArguments().getString("jsonData"))) {
            getData();
        }
    }

    @Subscribe
    public void onReceiveGetCouponEvent(GetCouponEvent event) {
        refresh();
    }

    @Subscribe
    public void onReceiveUseCouponEvent(UseCouponEvent event) {
        refresh();
    }

    /**
     * Fetches now while visible; otherwise drops the stored reply so the next onResume fetches.
     */
    private void refresh() {
        // An event that arrives while this list sits in the back stack behind another screen only
        // drops the cache, and the list fetches once it resumes.
        if (isResumed()) {
            getData();
        } else {
            getArguments().remove("jsonData");
        }
    }

    private void getData() {
        // Tagged PROGRESS so both callbacks can dismiss it by that tag.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(APIDefine.COUPON_OWNED, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // Stored even without a view, so the next onAfterViews shows it without fetching.
                getArguments().putString("jsonData", new Gson().toJson(data));
                // The view may be gone if the reply arrives after the user left this screen.
                if (getView() != null) {
                    setData(data);
                }
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // Shown with this fragment as host and tagged GET_COUPON_DATA, so its result is
                // recognised in onActivityResult.
                APIErrorDialogFragment_.builder().error(error).build().show(AllCouponListFragment.this, Dialog.GET_COUPON_DATA.name());
            }
        });
    }

    /**
     * クーポン一覧をセットする処理. Reads "coupons", a list of coupon maps.
     */
    private void setData(Map data) {
        List coupons = (List) data.get("coupons");
        // A missing or null "coupons" entry counts as empty, as does an empty list.
        boolean isEmpty = coupons == null || coupons.isEmpty();
        emptyTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (!isEmpty) {
            adapter.setItems(coupons);
            // Setting the adapter again makes the RecyclerView rebind from the new list.
            recyclerView.setAdapter(adapter);
        } else {
            // Removes rows left from an earlier non-empty reply.
            recyclerView.setAdapter(null);
        }
    }

    private void openCouponDetail(Map coupon) {
        // The coupon travels as a JSON string argument, the same way this list keeps its reply.
        CouponDetailFragment fragment = CouponDetailFragment_.builder().jsonData(new Gson().toJson(coupon)).build();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
        fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        // The class name serves as both tag and back stack name, so Back pops the detail and
        // returns to this list.
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored.
        if (data == null) return;
        String tag = data.getStringExtra("tag");
        // Only a retry from the coupon-fetch error dialog fetches again; any other tag, or retry
        // false, does nothing.
        if (TextUtils.equals(Dialog.GET_COUPON_DATA.name(), tag) && data.getBooleanExtra("retry", false)) {
            getData();
        }
    }

    /**
     * クーポンのセル一覧。Each row is a coupon cell; a tap opens the coupon detail.
     */
    private class CouponListAdapter extends RecyclerViewBaseAdapter {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        protected View onCreateItemView(ViewGroup parent, int viewType) {
            return StampCardCouponListCell_.build(parent.getContext());
        }

        @Override
        public void onBindViewHolder(ViewWrapper holder, int position) {
            StampCardCouponListCell cell = (StampCardCouponListCell) holder.getItemView();
            final Map coupon = (Map) getItem(position);
            // The listener is set on every bind because cells are reused, so a recycled cell opens
            // the coupon it now shows.
            cell.bind(coupon);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCouponDetail(coupon);
                }
            });
        }
    }
}
