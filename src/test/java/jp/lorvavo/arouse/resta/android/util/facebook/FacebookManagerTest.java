/*
 * Tests FacebookManager's login against the Facebook stub, which answers on the main looper rather
 * than during the call. Each callback outcome is appended to the shared results list. The tests
 * then check what arrived and when: nothing comes until the main looper is idled.
 */
package jp.lorvavo.arouse.resta.android.util.facebook;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.FacebookTestSignIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.lorvavo.arouse.resta.android.model.Gender;
import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest {

    /**
     * Holds the outcomes in arrival order: the RegisterParams of a success, or the strings
     * "cancel" and "failure". JUnit makes a new instance for each test, so the list starts empty
     * every time.
     */
    private final List<Object> results = new ArrayList<>();

    private void login() {
        FacebookManager_.getInstance_(RuntimeEnvironment.getApplication()).login(new Fragment(), new Callback() {
            @Override
            public void onSuccess(RegisterParams params) {
                results.add(params);
            }

            @Override
            public void onCancel() {
                results.add("cancel");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        });
    }

    @After
    public void signOut() {
        // Runs after every test. The not-signed-in test relies on no profile being left over from
        // an earlier one.
        FacebookTestSignIn.signIn(null);
    }

    @Test
    public void loginOfASignedInProfileGivesItsRegisterParams() throws Exception {
        // The birthday is given as month/day/year, and the picture URL is nested under
        // picture.data.
        FacebookTestSignIn.signIn(new JSONObject("{\"id\":\"10001\",\"name\":\"山田 花子\",\"email\":\"hanako@example.com\","
                + "\"birthday\":\"04/15/1990\",\"gender\":\"女性\","
                + "\"picture\":{\"data\":{\"is_silhouette\":false,\"url\":\"http://127.0.0.1/hanako.png\"}}}"));
        login();
        // Runs the callbacks the stubs posted to the main looper; without this, results would
        // still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        RegisterParams params = (RegisterParams) results.get(0);
        assertEquals("10001", params.getFacebookId());
        assertEquals("山田 花子", params.getName());
        assertEquals("hanako@example.com", params.getEmail());
        // "04/15/1990", read as month/day/year, must come out as the date 1990-04-15.
        assertEquals("1990-04-15", new SimpleDateFormat("yyyy-MM-dd").format(params.getBirthday()));
        assertEquals(Gender.FEMALE, params.getGender());
        assertEquals("http://127.0.0.1/hanako.png", params.getPictureUrl());
    }

    @Test
    public void loginWhenNotSignedInFailsOnlyAfterTheCall() {
        login();
        // Proves the answer is not synchronous: the stub posts its "not signed in" error to a
        // Handler.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The stub's error must reach onFailure exactly once, with no cancel or success beside it.
        assertEquals(Collections.<Object>singletonList("failure"), results);
    }
}
