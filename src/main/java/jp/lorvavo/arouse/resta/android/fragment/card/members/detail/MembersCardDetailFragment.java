/*
 * Shows one members card and its terms. getCardData parses jsonCardData for the name and id.
 * onResume fetches the card only while membersCardData is null, onAfterViews redraws it from that
 * field, and an UpdateMembersCardCodeEvent patches its "code" in place. The update button hands
 * the id and barcode type to SubActivity, and the terms button fetches and shows the terms on each
 * tap. Error dialogs are tagged with Dialog names, and their retry or close comes back through
 * onActivityResult.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.members.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.gson.Gson;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.SubActivity;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.event.UpdateMembersCardCodeEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.widget.MembersCardView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * メンバーズカード詳細
 * <p/>
 * jsonCardData is {"name": store name, "id": the user's members card id}. The card is fetched from
 * /member/detail and drawn by MembersCardView; its number is changed in SubActivity's
 * MEMBERS_CARD_UPDATE screen.
 */
@EFragment(R.layout.fragment_members_card_detail)
public class MembersCardDetailFragment extends Fragment {

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.members_card_view)
    protected MembersCardView membersCardView;

    /**
     * Set from the arguments by MembersCardDetailFragment_. Every caller of getCardData
     * dereferences the parsed map, so this must hold a JSON object with "name" and a string "id".
     */
    @FragmentArg
    protected String jsonCardData;

    /**
     * The fetched card ("background", "icon", "name", "code", "type"). Kept so a recreated view and
     * the update event do not need a new request.
     */
    private Map membersCardData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered for the fragment's whole life: the update event is posted while the update
        // screen in SubActivity covers this one.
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

        // The title comes from the passed-in data, so it shows before the card arrives.
        setTitle((String) getCardData().get("name"));
        showBackButton();

        // Null on the first view, so drawing waits for the fetch that onResume starts.
        if (membersCardData != null) {
            membersCardView.setData(membersCardData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A held card means no request, so returning from the update screen or redrawing after a
        // view rebuild sends nothing.
        if (membersCardData == null) {
            getData();
        }
    }

    private Map getCardData() {
        // Parsed anew on each call, so changes to the returned map are not kept. Gson reads JSON
        // numbers as Double, so "id" must be a JSON string for the String casts to work.
        return new Gson().fromJson(jsonCardData, Map.class);
    }

    private void getData() {
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        // The card id fills the placeholder in MEMBERSCARD_DETAIL.
        apiClient.POST(String.format(APIDefine.MEMBERSCARD_DETAIL, (String) getCardData().get("id")), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // The reply's "member_card" map becomes the held card that onAfterViews, the
                // update button and the update event all use.
                membersCardData = (Map) data.get("member_card");
                membersCardView.setData(membersCardData);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(MembersCardDetailFragment.this, Dialog.GET_DATA.name());
            }
        });
    }

    /**
     * 番号変更ボタン: opens the update screen modally, scanning in this card's barcode type.
     */
    @Click(R.id.update_button)
    protected void onClickUpdateButton() {
        // The barcode type comes from the fetched card, so a tap before the fetch succeeds does
        // nothing.
        if (membersCardData == null) {
            return;
        }
        // Started with start(), not for a result; the new number comes back only as an
        // UpdateMembersCardCodeEvent.
        SubActivity_.intent(this).extra("type", SubActivity.Type.MEMBERS_CARD_UPDATE)
                .extra("cardID", (String) getCardData().get("id"))
                .extra("barcodeType", BarcodeType.idOf((String) membersCardData.get("type")))
                .start();
    }

    /**
     * 利用規約ボタン: the terms come from /member/term and show in an alert.
     */
    @Click(R.id.terms_button)
    protected void onClickTermsButton() {
        // The terms are not held, so each tap sends a new request.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(String.format(APIDefine.MEMBERSCARD_TERMS, (String) getCardData().get("id")), new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("利用規約")
                        .message((String) data.get("term"))
                        .positive("閉じる")
                        .build()
                        .show(MembersCardDetailFragment.this);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                // Tagged GET_TERMS so that a retry reruns this whole method.
                APIErrorDialogFragment_.builder().error(error).build().show(MembersCardDetailFragment.this, Dialog.GET_TERMS.name());
            }
        });
    }

    /**
     * The new number is drawn at once; the card stays as fetched otherwise.
     */
    @SuppressWarnings("unchecked")
    @Subscribe
    public void onReceiveUpdateMembersCardEvent(UpdateMembersCardCodeEvent event) {
        // Events for other cards, or events that arrive before the card is fetched, are ignored.
        // For example, an event for card "5" while card "5" is shown updates it, and one for card
        // "7" does nothing.
        if (membersCardData != null && TextUtils.equals(event.getCardID(), (String) getCardData().get("id"))) {
            // Writing into the held map lets a rebuilt view show the new number through
            // onAfterViews.
            membersCardData.put("code", event.getCode());
            // The view is null between onDestroyView and the next onViewChanged, while the map
            // still gets the update.
            if (membersCardView != null) {
                membersCardView.updateCode(event.getCode());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String tag = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(tag)) {
                // valueOf throws for a tag outside the enum names; PROGRESS matches no case, so it
                // is ignored.
                switch (Dialog.valueOf(tag)) {
                    case GET_DATA:
                        // Without the card there is nothing to show, so anything but retry leaves.
                        if (data.getBooleanExtra("retry", false)) {
                            getData();
                        } else {
                            // Closing the error dialog pops this screen off the back stack.
                            getFragmentManager().popBackStack();
                        }
                        break;
                    case GET_TERMS:
                        if (data.getBooleanExtra("retry", false)) {
                            onClickTermsButton();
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
        GET_TERMS,
    }
}
