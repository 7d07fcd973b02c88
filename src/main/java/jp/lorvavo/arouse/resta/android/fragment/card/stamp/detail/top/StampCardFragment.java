/*
 * Shows one stamp card and its coupons in a list, and chains the dialogs that announce new cards,
 * stamps and coupons. onAfterViews reads the parent fragment's jsonData argument and splits it
 * into the card map and the coupon plan list for StampCardAdapter. It handles row taps by pushing
 * coupon detail, terms or history screens onto the parent's fragment stack. checkGet shows at most
 * one dialog per call, and onActivityResult calls it again when a dialog reports back, so the
 * dialogs appear one after another in a fixed order.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail.CouponDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.history.StampGetHistoryFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.history.StampGetHistoryFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.terms.StampCardTermsFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top.terms.StampCardTermsFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetCouponDialogFragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetCouponDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetStampCardDialogFragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetStampCardDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetStampDialogFragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetStampDialogFragment_;
import jp.lorvavo.arouse.resta.android.model.get.GetStampCard;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.widget.StampCardView;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_stamp_card)
public class StampCardFragment extends Fragment {

    /**
     * Each constant's name is the tag its dialog is shown with, and onActivityResult reads it back
     * from the result's tag extra through Dialog.valueOf.
     */
    private enum Dialog {
        GET_STAMP_CARD_NEW,
        GET_STAMP,
        GET_STAMP_CARD_CONTINUE,
        GET_COUPON,
    }

    @Bean protected StampCardAdapter adapter;
    @ViewById(R.id.recycler_view) protected RecyclerView recyclerView;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        // The listener is set before setData and setAdapter below, so the first bound rows already
        // forward taps.
        adapter.setOnClickItemListener(new StampCardAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(Map data) {

                // クーポン詳細へ
                CouponDetailFragment fragment = CouponDetailFragment_.builder().jsonData(new Gson().toJson(data)).build();
                // Transactions go through the parent fragment's manager, so the new screen
                // replaces whatever fills main_container, not just this fragment. The back stack
                // entry is named after the screen class, so Back returns here.
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                // The first pair is the enter and exit animation for the push; the second pair
                // plays in reverse when the entry is popped.
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }

            @Override
            public void onClickTerms() {
                Gson gson = new Gson();
                // Terms and history read the card again from the parent's arguments rather than
                // from the adapter, so they use the same jsonData that filled the list.
                String json = getParentFragment().getArguments().getString("jsonData");
                Map data = gson.fromJson(json, Map.class);
                Map cardData = (Map)data.get("card");

                // 利用規約へ
                StampCardTermsFragment fragment = StampCardTermsFragment_.builder().jsonCardData(gson.toJson(cardData)).build();
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }

            @Override
            public void onClickGetHistory() {
                Gson gson = new Gson();
                String json = getParentFragment().getArguments().getString("jsonData");
                Map data = gson.fromJson(json, Map.class);
                Map cardData = (Map)data.get("card");

                // 獲得履歴へ
                StampGetHistoryFragment fragment = StampGetHistoryFragment_.builder().jsonCardData(gson.toJson(cardData)).build();
                FragmentTransaction fragmentTransaction = getParentFragment().getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // jsonData must hold a card object and coupons.plans, e.g. {"card": {...}, "coupons":
        // {"plans": [...]}}. An empty or missing string leaves the list without an adapter.
        String json = getParentFragment().getArguments().getString("jsonData");
        if (!TextUtils.isEmpty(json)) {
            Map data = new Gson().fromJson(json, Map.class);
            Map cardData = (Map) data.get("card");

            // クーポン取得
            List couponData = (List) ((Map)data.get("coupons")).get("plans");

            adapter.setData(cardData, couponData);
            // The adapter is attached only after its data is set, so the first layout already sees
            // the header, the coupons and the footer.
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * もろもろチェック
     */
    public void checkGet() {
        // Priority order is new card, stamp, continuing card, then coupon. Only the first dialog
        // whose isNeedShow holds is shown, and when none holds nothing happens.
        if (GetStampCardDialogFragment.isNeedShow(GetStampCard.CardType.NEW)){
            GetStampCardDialogFragment_.builder().cardType(GetStampCard.CardType.NEW).build().show(this, Dialog.GET_STAMP_CARD_NEW.name());
        }
        else if (GetStampDialogFragment.isNeedShow()){
            GetStampDialogFragment_.builder().build().show(this, Dialog.GET_STAMP.name());
        }
        else if (GetStampCardDialogFragment.isNeedShow(GetStampCard.CardType.CONTINUE)){
            GetStampCardDialogFragment_.builder().cardType(GetStampCard.CardType.CONTINUE).build().show(this, Dialog.GET_STAMP_CARD_CONTINUE.name());
        }
        else if (GetCouponDialogFragment.isNeedShow()){
            GetCouponDialogFragment_.builder().build().show(this, Dialog.GET_COUPON.name());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent or a tag are ignored. A tag that is not a Dialog name makes
        // valueOf throw IllegalArgumentException.
        if (data == null) return;
        String tag = data.getStringExtra("tag");
        if (TextUtils.isEmpty(tag)) return;

        // GET_COUPON has no case, so its result ends the chain.
        switch (Dialog.valueOf(tag)){
            case GET_STAMP_CARD_NEW:{
                // 次はスタンプの取得を確認
                checkGet();
                break;
            }
            case GET_STAMP:{
                // スタンプアニメーション実行
                @SuppressWarnings("unchecked")
                ViewWrapper<StampCardHeader> headerViewHolder = (ViewWrapper<StampCardHeader>) recyclerView.findViewHolderForAdapterPosition(0);
                // Adapter position 0 is always the header, so this holder wraps the
                // StampCardHeader whose card view plays the stamp animation.
                StampCardView stampCardView = headerViewHolder.getItemView().getStampCardView();
                Task<Void> task = stampCardView.showGetAnimation();

                // アニメーション実行後
                // The task completes on StampCardView's drawing thread; the next check runs on the
                // UI thread.
                task.continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {

                        // 次は特典コンプリートの確認
                        checkGet();

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
                break;
            }
            case GET_STAMP_CARD_CONTINUE:{
                // 次はクーポンの取得を確認
                checkGet();
                break;
            }
        }
    }
}
