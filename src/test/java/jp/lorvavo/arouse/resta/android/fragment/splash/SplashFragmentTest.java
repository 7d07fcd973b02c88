package jp.lorvavo.arouse.resta.android.fragment.splash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.lorvavo.arouse.resta.android.AppDriver;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    private AppDriver app;

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void withNoStoredUserTheSplashOffersLoginAndRegistration() {
        app = AppDriver.launch();
        assertTrue(app.screen() instanceof SplashFragment);
        app.until("the buttons fade in", () -> app.view("login_button").getAlpha() == 1f);
        assertTrue(app.view("regist_button").isShown());
        System.out.println(app.texts());
    }
}
