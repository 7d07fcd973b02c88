package jp.lorvavo.arouse.resta.android.fragment.card.members.detail.update;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.event.UpdateMembersCardCodeEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.register.MembersCardRegisterFragment;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;

import org.androidannotations.annotations.EFragment;

/**
 * メンバーズカード番号変更
 * <p/>
 * The registration screen with another title, sending to /member/update. cardID is the user's
 * members card id, and the open MembersCardDetailFragment redraws on the event.
 */
@EFragment(R.layout.fragment_members_card_register)
public class MembersCardUpdateFragment extends MembersCardRegisterFragment {

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        setTitle("メンバーズカード番号変更");
        enterButton.setText("変更する");
    }

    @Override
    protected String getAPIPath() {
        return APIDefine.MEMBERSCARD_UPDATE;
    }

    @Override
    protected Object createEvent(String code) {
        return new UpdateMembersCardCodeEvent(cardID, code);
    }
}
