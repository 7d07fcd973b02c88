/*
 * Checks that application data with a login bonus and sale points make DataManager store a
 * LoginBonus and a RewardBonus in Realm and raise the user's balance and the point text. It also
 * checks that the bonus dialog, shown from two triggers, appears once and then reports nothing
 * more to show. Data built by launchData go straight into setupApplicationData, so no server reply
 * is involved.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import io.realm.Realm;
import jp.lorvavo.arouse.resta.android.AppDriver;
import jp.lorvavo.arouse.resta.android.fragment.home.HomeFragment;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.bonus.LoginBonus;
import jp.lorvavo.arouse.resta.android.model.bonus.RewardBonus;
import jp.lorvavo.arouse.resta.android.util.DataManager_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The bonuses of the launch or resume data (DataManager) and the dialog that shows them. */
@RunWith(RobolectricTestRunner.class)
public class GetBonusDialogFragmentTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Builds the map for setupApplicationData by parsing JSON with Gson, with empty info and
     * reward lists; now_point is a string and sale_point a number, and login_bonus is left out of
     * the JSON when null, which is how the last part sends data with no bonus.
     */
    private static Map launchData(String nowPoint, String loginBonus, int salePoint) {
        return new Gson().fromJson("{\"info_ids\":{\"app\":[],\"shop\":[]},\"reward\":{\"categories\":[],"
                + "\"category_select_defaults\":[],\"tags\":[],\"options\":[],\"exchanges\":[]},\"now_point\":\"" + nowPoint + "\","
                + (loginBonus == null ? "" : "\"login_bonus\":" + loginBonus + ",") + "\"sale_point\":" + salePoint + "}", Map.class);
    }

    @Test
    public void theLoginBonusThenTheSalePointsAreAddedAndTheDialogShowsThemOnceFromBothTriggers() throws Exception {
        app = AppDriver.launchAs(AppDriver.userWith());
        app.until("the launch bonus", () -> app.dialogs().size() == 1 && app.texts().contains("OK"));
        app.click("close_button");
        HomeFragment home = app.screen();

        // 100 plus the login bonus of 10 gives 110 for LoginBonus, then the 5 sale points give 115
        // for RewardBonus and the user; the next value of 20 only shows up in the dialog text.
        DataManager_.getInstance_(RuntimeEnvironment.getApplication()).setupApplicationData(launchData("100", "{\"get\":10,\"next\":20}", 5));
        Realm realm = Realm.getDefaultInstance();
        assertEquals(110, realm.allObjects(LoginBonus.class).first().getNow_point());
        assertEquals(115, realm.allObjects(RewardBonus.class).first().getNow_point());
        assertEquals(115, User.currentUser().getPoint());
        assertEquals("115", app.text("point_num_text_view"));

        // Home after /user/mypage and MainActivity after the resume both show it.
        GetBonusDialogFragment_.builder().build().show(home);
        // The second show goes through the activity's fragment manager with no tag; one dialog
        // after settling shows that the two triggers do not stack.
        GetBonusDialogFragment_.builder().build().show(((FragmentActivity) app.activity()).getSupportFragmentManager(), null);
        app.settle(400);
        assertEquals(1, app.dialogs().size());
        assertTrue(app.texts().containsAll(Arrays.asList("ログインボーナス 10pt 獲得！", "明日のボーナスは 20pt",
                "広告ポイント 5pt 獲得！", "現在のポイント 115pt")));
        assertFalse(GetBonusDialogFragment.isNeedShow());

        // Data with no bonus store none and leave the balance.
        app.click("close_button");
        // With no login_bonus and a sale_point of 0, nothing new is shown and the balance stays at
        // 115 rather than taking the now_point of 50.
        DataManager_.getInstance_(RuntimeEnvironment.getApplication()).setupApplicationData(launchData("50", null, 0));
        assertFalse(GetBonusDialogFragment.isNeedShow());
        assertEquals(115, User.currentUser().getPoint());
    }
}
