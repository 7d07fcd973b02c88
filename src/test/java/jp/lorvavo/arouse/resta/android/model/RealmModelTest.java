/*
 * Checks the Realm model classes against a store of their own, set as the default configuration
 * before each test. ReadInformation.getUnreadCount is checked for read ids by type and a null
 * list, LoginBonus for its generated proxy and its toString before and after deletion, and
 * User.currentUser for both an empty store and a replaced user.
 */
package jp.lorvavo.arouse.resta.android.model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import io.realm.LoginBonusRealmProxy;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import jp.lorvavo.arouse.resta.android.model.bonus.LoginBonus;
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.model.readInformation.ReadInformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RealmModelTest {

    private Realm realm;

    @Before
    public void setUp() {
        // A store of its own for each test, set up as DataManager does.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication())
                .name("test-" + System.nanoTime() + ".realm")
                .build());
        realm = Realm.getDefaultInstance();
    }

    @Test
    public void unreadCountSkipsIdsReadAsTheSameType() {
        realm.beginTransaction();
        // Objects can only be created inside a transaction, so creation and setters sit between
        // begin and commit.
        ReadInformation read = realm.createObject(ReadInformation.class);
        read.setIdentifier("a");
        read.setType(InformationType.STORE.getType());
        realm.commitTransaction();

        // Only "a" is stored as read, and only for STORE, so STORE counts 2 of the 3 ids, APP
        // counts all 3, and a null list counts 0.
        assertEquals(2, ReadInformation.getUnreadCount(InformationType.STORE, Arrays.asList("a", "b", "c")));
        assertEquals(3, ReadInformation.getUnreadCount(InformationType.APP, Arrays.asList("a", "b", "c")));
        assertEquals(0, ReadInformation.getUnreadCount(InformationType.STORE, null));
    }

    @Test
    public void loginBonusIsStoredThroughItsProxyUntilDeleted() {
        realm.beginTransaction();
        LoginBonus bonus = realm.createObject(LoginBonus.class);
        bonus.setNow_point(110);
        bonus.setGet_point(10);
        bonus.setNext_point(20);
        realm.commitTransaction();

        // createObject returns the generated proxy class, not a plain LoginBonus.
        assertTrue(bonus instanceof LoginBonusRealmProxy);
        // A second default instance reads the same stored object back.
        LoginBonus stored = Realm.getDefaultInstance().allObjects(LoginBonus.class).first();
        assertEquals(110, stored.getNow_point());
        assertEquals(10, stored.getGet_point());
        assertEquals(20, stored.getNext_point());
        assertEquals("LoginBonus = [{now_point:110},{get_point:10},{next_point:20}]", stored.toString());

        realm.beginTransaction();
        realm.delete(LoginBonus.class);
        realm.commitTransaction();

        assertTrue(realm.allObjects(LoginBonus.class).isEmpty());
        // After the delete, the object held from before is no longer valid, and its toString says
        // so.
        assertEquals("Invalid object", stored.toString());
    }

    @Test
    public void currentUserIsTheUserStoredLastAndAbsentUntilOneIs() {
        try {
            User.currentUser();
            fail("first() on no users must throw");
        } catch (IndexOutOfBoundsException expected) {
            // callers rely on this instead of a null check
        }
        for (String id : Arrays.asList("u1", "u2")) {
            // as LoginFragment stores the signed-in user
            realm.beginTransaction();
            // Every earlier user is deleted before the new one is made, so a single user remains
            // and it is the one stored last.
            realm.allObjects(User.class).deleteAllFromRealm();
            User user = realm.createObject(User.class);
            user.setUser_identifier(id);
            realm.commitTransaction();
        }
        assertEquals("u2", User.currentUser().getUser_identifier());
        assertEquals(1, realm.allObjects(User.class).size());
    }
}
