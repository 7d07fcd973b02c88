/*
 * Shows a stamp card notice for one card type and removes that type's pending rows on close.
 * findStampCards is the one query shared by isNeedShow, onAfterViews and onClickClose, so the
 * check, the shown name and the deletion cover the same rows. The card type comes from a fragment
 * argument and picks between the two text variants.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.FullScreenDialogFragment;
import jp.lorvavo.arouse.resta.android.model.get.GetStampCard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * スタンプカード獲得ダイアログ。Shows the stored GetStampCard of the given type: NEW for a first card,
 * CONTINUE for the next card after a full one. Closing deletes those rows before the result is
 * posted, so StampCardFragment.checkGet goes on to the next step instead of showing this again.
 */
@EFragment(R.layout.dialog_get)
public class GetStampCardDialogFragment extends FullScreenDialogFragment {

    /**
     * Must be set through the builder; findStampCards calls name() on it, which throws
     * NullPointerException when it is null.
     */
    @FragmentArg
    protected GetStampCard.CardType cardType;

    @ViewById(R.id.title_text_view)
    protected TextView titleTextView;

    @ViewById(R.id.message_text_view)
    protected TextView messageTextView;

    public static boolean isNeedShow(GetStampCard.CardType cardType) {
        return !findStampCards(Realm.getDefaultInstance(), cardType).isEmpty();
    }

    private static RealmResults<GetStampCard> findStampCards(Realm realm, GetStampCard.CardType cardType) {
        // Matches the enum constant's name against the type field; for example, NEW selects rows
        // whose type is "NEW".
        return realm.where(GetStampCard.class).equalTo("type", cardType.name()).findAll();
    }

    @AfterViews
    protected void onAfterViews() {
        RealmResults<GetStampCard> stampCards = findStampCards(Realm.getDefaultInstance(), cardType);
        // Only the first matching row's name is shown, even when several rows match; an empty
        // result shows empty brackets.
        String name = stampCards.isEmpty() ? "" : stampCards.first().getName();
        // Any type other than NEW takes the full-card wording.
        if (GetStampCard.CardType.NEW == cardType) {
            titleTextView.setText("スタンプカードGET!");
            messageTextView.setText(String.format("「%s」のスタンプカードを手に入れました", name));
        } else {
            titleTextView.setText("スタンプカードがいっぱいになりました");
            messageTextView.setText(String.format("「%s」の新しいスタンプカードにためていきます", name));
        }
    }

    @Click(R.id.close_button)
    protected void onClickClose() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Deletes only rows of this card type, so rows of another type remain and isNeedShow for
        // that type still returns true.
        findStampCards(realm, cardType).deleteAllFromRealm();
        realm.commitTransaction();

        // The rows are already gone when the result is posted, so a host that checks isNeedShow
        // again sees false for this type.
        dismiss();
        postDialogResult(Activity.RESULT_OK, null);
    }
}
