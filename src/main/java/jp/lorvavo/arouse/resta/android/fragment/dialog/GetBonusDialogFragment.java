package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.view.View;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Locale;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.DialogFragment;
import jp.lorvavo.arouse.resta.android.model.bonus.LoginBonus;
import jp.lorvavo.arouse.resta.android.model.bonus.RewardBonus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * ボーナス獲得ダイアログ. Shows the login bonus and the reward bonus that the last launch or resume
 * stored, then deletes them, so each bonus is shown once.
 */
@EFragment(R.layout.fragment_dialog_get_bonus)
public class GetBonusDialogFragment extends DialogFragment {

    @ViewById(R.id.login_bonus_layout)
    protected View loginBonusLayout;

    @ViewById(R.id.login_bonus_text_view)
    protected TextView loginBonusTextView;

    @ViewById(R.id.next_bonus_text_view)
    protected TextView nextBonusTextView;

    @ViewById(R.id.reward_bonus_layout)
    protected View rewardBonusLayout;

    @ViewById(R.id.reward_bonus_text_view)
    protected TextView rewardBonusTextView;

    @ViewById(R.id.now_point_text_view)
    protected TextView nowPointTextView;

    /**
     * Whether onAfterViews found a bonus to show.
     */
    private boolean hasBonus;

    /**
     * 表示するボーナスがあるか
     */
    public static boolean isNeedShow() {
        Realm realm = Realm.getDefaultInstance();
        return !realm.allObjects(LoginBonus.class).isEmpty() || !realm.allObjects(RewardBonus.class).isEmpty();
    }

    @AfterViews
    protected void onAfterViews() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<LoginBonus> loginBonuses = realm.allObjects(LoginBonus.class);
        RealmResults<RewardBonus> rewardBonuses = realm.allObjects(RewardBonus.class);
        hasBonus = !loginBonuses.isEmpty() || !rewardBonuses.isEmpty();
        if (!hasBonus) return;

        int nowPoint = 0;
        loginBonusLayout.setVisibility(View.GONE);
        rewardBonusLayout.setVisibility(View.GONE);
        if (!loginBonuses.isEmpty()) {
            LoginBonus loginBonus = loginBonuses.first();
            loginBonusLayout.setVisibility(View.VISIBLE);
            loginBonusTextView.setText(String.format(Locale.US, "ログインボーナス %1$,dpt 獲得！", loginBonus.getGet_point()));
            nextBonusTextView.setText(String.format(Locale.US, "明日のボーナスは %1$,dpt", loginBonus.getNext_point()));
            nowPoint = loginBonus.getNow_point();
        }
        if (!rewardBonuses.isEmpty()) {
            // Added after the login bonus, so its balance is the final one.
            RewardBonus rewardBonus = rewardBonuses.first();
            rewardBonusLayout.setVisibility(View.VISIBLE);
            rewardBonusTextView.setText(String.format(Locale.US, "広告ポイント %1$,dpt 獲得！", rewardBonus.getGet_point()));
            nowPoint = rewardBonus.getNow_point();
        }
        nowPointTextView.setText(String.format(Locale.US, "現在のポイント %1$,dpt", nowPoint));

        // 表示したボーナスは削除
        realm.beginTransaction();
        realm.delete(LoginBonus.class);
        realm.delete(RewardBonus.class);
        realm.commitTransaction();
    }

    @Override
    public void onStart() {
        super.onStart();
        // MainActivity shows this dialog without checking: with nothing to show it closes at
        // once. (Not earlier: before onStart the dialog is still being set up.)
        if (!hasBonus) dismissAllowingStateLoss();
    }

    @Click(R.id.close_button)
    protected void onClickCloseButton() {
        dismiss();
    }
}
