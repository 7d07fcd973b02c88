/*
 * Sends real APIClient POSTs to an in-process ReStaServer: a multipart registration with an image,
 * a login success and failure, and an authenticated request. Replies arrive asynchronously, so
 * post() idles the main looper until the callback has fired or ten seconds pass. Each test gets a
 * fresh Realm file, so a stored User, and with it a uid, only exists where a test creates one.
 * Each test also registers under its own email address.
 */
package jp.lorvavo.arouse.resta.android.util.networking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.lorvavo.arouse.resta.android.TestServer;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.server.ReStaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** APIClient against the replacement server started in-process (native graphics: Bitmap.compress
 * writes a real PNG). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class APIClientTest {

    /**
     * Gives the test access to what the server stored, such as uploaded profile images.
     */
    private ReStaServer server;
    private APIClient apiClient;

    @Before
    public void setUp() {
        server = TestServer.get();
        // A store of its own for each test: no User, so no uid, until a test stores one.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("test-" + System.nanoTime() + ".realm")
                .build());
        apiClient = APIClient_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /**
     * Records one outcome. done is set by either callback and is what post() polls; data stays
     * null on failure, and error stays null on success.
     */
    private static final class Reply implements DataCallback {
        Map data;
        Error error;
        boolean done;

        @Override
        public void onSuccess(Map data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(Error error) {
            this.error = error;
            done = true;
        }
    }

    /** Posts and idles the main looper, where Ion delivers its callbacks, until the reply came. */
    private Reply post(String path, Map params) throws InterruptedException {
        Reply reply = new Reply();
        apiClient.POST(path, params, reply);
        // Deadline of ten seconds. Each round runs any callback already delivered to the main
        // looper, then sleeps briefly so the network work can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A timeout fails here, naming the path, instead of surfacing later as a null reply.
        assertTrue("no reply from " + path, reply.done);
        return reply;
    }

    /** Registers as UserRegistFragment does: a Bitmap among the values makes it multipart. */
    private Reply register(String email) throws InterruptedException {
        // A 40×30 image filled red, so the stored copy can be checked for size and colour after
        // the round trip.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Map<String, Object> params = new HashMap<>();
        params.put("token", "");
        params.put("profile_image", picture);
        params.put("nickname", "たろう");
        params.put("email", email);
        params.put("password", "abcd1234");
        params.put("birthday", "2000-01-01");
        params.put("gender", "1");
        params.put("facebook_id", "");
        return post("/user/regist", params);
    }

    /**
     * Only builds the login parameters; callers pass them to post themselves.
     */
    private Map<String, Object> login(String email, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("token", "");
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    @Test
    public void postWithABitmapGoesOutAsMultipartAndTheServerStoresTheImage() throws Exception {
        Reply reply = register("image@mail.example");

        // The uid returned by registration is the key under which the server stored the uploaded
        // image.
        byte[] stored = server.profileImage((String) reply.data.get("uid"));
        Bitmap image = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertEquals(40, image.getWidth());
        assertEquals(30, image.getHeight());
        // Any pixel would do, since the whole image was erased to red; (5, 5) must still be
        // exactly red after encoding and decoding.
        assertEquals(Color.RED, image.getPixel(5, 5));
    }

    @Test
    public void loginReturnsTheUidToOnSuccess() throws Exception {
        String uid = (String) register("login@mail.example").data.get("uid");

        Reply reply = post("/user/login", login("login@mail.example", "abcd1234"));

        assertNotNull(uid);
        assertEquals(uid, reply.data.get("uid"));
    }

    @Test
    public void wrongPasswordReachesOnFailureWithTheServersMessageAndButtonType() throws Exception {
        register("wrong@mail.example");

        Reply reply = post("/user/login", login("wrong@mail.example", "nothing1"));

        // The message text is the server's own; the client adds nothing to it.
        assertEquals("メールアドレスまたはパスワードが正しくありません", reply.error.getMessage());
        assertEquals(Error.ButtonType.POSITIVE_ONLY, reply.error.getButtonType());
        assertEquals(StatusCode.INVALID_PARAMETERS, reply.error.getStatusCode());
    }

    @Test
    public void theStoredUsersUidGoesWithEveryRequest() throws Exception {
        String uid = (String) register("uid@mail.example").data.get("uid");
        // Stores a User carrying the uid in the default Realm; APIClient is expected to send that
        // uid along with later requests.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.createObject(User.class).setUser_identifier(uid);
        realm.commitTransaction();

        // No parameters at all, so the server can only know the user from the uid that APIClient
        // adds.
        Reply reply = post("/user/mypage", null);

        // Getting this test's email back shows the server identified the stored user.
        assertEquals("uid@mail.example", ((Map) reply.data.get("user")).get("email"));
    }
}
