/*
 * Lists the user's cards and opens a card's stamp detail on tap. The "jsonData" argument is the
 * state every method shares: getData writes the reply there, onAfterViews redraws from it,
 * onResume fetches only while it is empty, and a GetStampEvent either refetches at once or clears
 * it so that the next onResume fetches. A failed request shows an error dialog whose retry comes
 * back through onActivityResult. getArguments() is read with no null check, so the fragment must
 * be created with arguments, as CardFragment_.builder().build() does.
 */
package jp.lorvavo.arouse.resta.android.fragment.card;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.event.GetStampEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.StampCardDetailFragment;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.StampCardDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.StampCardStoreListAdapter;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.StampCardStoreListDecoration;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * カード一覧 (カードタブ)。The reply of /card/lists is kept in the "jsonData" argument, as in
 * HomeFragment: a stored reply is shown again when the view is recreated, and an empty one makes
 * onResume fetch. A card row shows an icon and a name like a store row, so the store list's
 * adapter and divider are used.
 */
@EFragment(R.layout.fragment_card)
public class CardFragment extends Fragment {

    /**
     * The names serve as dialog tags: PROGRESS for the loading dialog that both callbacks dismiss,
     * and GET_CARD_LIST for the error dialog that onActivityResult matches.
     */
    private enum Dialog {
        PROGRESS,
        GET_CARD_LIST,
    }

    @ViewById(R.id.recycler_view)
    protected RecyclerView recyclerView;

    @ViewById(R.id.empty_text_view)
    protected TextView emptyTextView;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected StampCardStoreListAdapter adapter;

    @Bean
    protected StampCardStoreListDecoration decoration;

    /**
     * Registered from onCreate to onDestroy rather than with the view, so a GetStampEvent still
     * arrives while this screen is paused or behind the detail screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        setLogo();

        // A tapped row's map must carry "id" as a string value, or the cast to String fails.
        adapter.setOnClickItemListener(new StampCardStoreListAdapter.OnClickItemListener() {
            @Override
            public void onClickItem(Map data) {
                // スタンプカード詳細へ
                StampCardDetailFragment fragment = StampCardDetailFragment_.builder().cardID((String) data.get("id")).build();
                // The detail replaces the whole main_container with push animations. The back
                // stack entry makes Back pop it and bring this list back, which recreates its view
                // and reruns onAfterViews.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
                fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
                fragmentTransaction.addToBackStack(fragment.getClass().getName());
                fragmentTransaction.commit();
            }
        });

        // onAfterViews runs once per created view, and each view has a new RecyclerView, so each
        // one gets the decoration once.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);

        // A reply kept from an earlier fetch is parsed back into a Map and drawn with no request;
        // Gson turns JSON numbers into Double along the way.
        String json = getArguments().getString("jsonData");
        if (!TextUtils.isEmpty(json)) {
            setData(new Gson().fromJson(json, Map.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or empty "jsonData" means nothing is kept yet, or a GetStampEvent cleared it
        // while the screen was away. For example, the first display fetches, while returning from
        // a detail screen with a kept reply does not.
        if (TextUtils.isEmpty(getArguments().getString("jsonData"))) {
            getData();
        }
    }

    @Subscribe
    public void onReceiveGetStampEvent(GetStampEvent event) {
        // Resumed means the list is on screen, so it is refreshed now.
        if (isResumed()) {
            getData();
        } else {
            // The refetch is deferred to the next onResume.
            getArguments().remove("jsonData");
        }
    }

    private void getData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(APIDefine.CARD_LIST, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // Stored before the view check, so a reply that lands while the view is gone is
                // still drawn by the next onAfterViews and stops onResume from fetching again.
                getArguments().putString("jsonData", new Gson().toJson(data));
                // The view may be gone if the reply arrives after the user left this screen.
                if (getView() != null) {
                    setData(data);
                }
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // The error dialog reports back to this fragment; a retry arrives in
                // onActivityResult with "tag" set to GET_CARD_LIST.
                APIErrorDialogFragment_.builder().error(error).build().show(CardFragment.this, Dialog.GET_CARD_LIST.name());
            }
        });
    }

    /**
     * カード一覧をセットする処理. Reads "cards", a list of maps with "id", "name" and "icon".
     */
    private void setData(Map data) {
        List cards = (List) data.get("cards");
        // For example, a missing or empty "cards" shows the empty text and detaches the adapter,
        // while two cards hide the text and hand both maps to the adapter.
        boolean isEmpty = cards == null || cards.isEmpty();
        emptyTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (!isEmpty) {
            adapter.setItems(cards);
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;
        String tag = data.getStringExtra("tag");
        // Only a retry from the card-list error dialog refetches; closing the dialog leaves the
        // list as it was, possibly empty.
        if (TextUtils.equals(Dialog.GET_CARD_LIST.name(), tag) && data.getBooleanExtra("retry", false)) {
            getData();
        }
    }
}
