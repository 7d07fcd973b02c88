/*
 * Realm model holding three point counts: now_point, get_point and next_point. Each setter and
 * getter goes through the matching realmSet$/realmGet$ accessor from the proxy interface, which
 * here writes or reads the field. It has no primary key, so no field tells stored copies apart.
 */
package jp.lorvavo.arouse.resta.android.model.bonus;

import io.realm.LoginBonusRealmProxyInterface;
import io.realm.RealmObject;

public class LoginBonus extends RealmObject implements LoginBonusRealmProxyInterface {

    private int now_point;
    private int get_point;
    private int next_point;

    /**
     * Going through realmSet$ lets a proxy that overrides the accessor receive the value instead
     * of the plain field.
     */
    public void setNow_point(int now_point) {
        realmSet$now_point(now_point);
    }
    public int getNow_point() {
        return realmGet$now_point();
    }

    public void setGet_point(int get_point) {
        realmSet$get_point(get_point);
    }
    public int getGet_point() {
        return realmGet$get_point();
    }

    public void setNext_point(int next_point) {
        realmSet$next_point(next_point);
    }
    public int getNext_point() {
        return realmGet$next_point();
    }

    @Override
    public int realmGet$get_point() {
        return this.get_point;
    }

    @Override
    public int realmGet$next_point() {
        return this.next_point;
    }

    @Override
    public int realmGet$now_point() {
        return this.now_point;
    }

    @Override
    public void realmSet$get_point(int get_point) {
        this.get_point = get_point;
    }

    @Override
    public void realmSet$next_point(int next_point) {
        this.next_point = next_point;
    }

    @Override
    public void realmSet$now_point(int now_point) {
        this.now_point = now_point;
    }
}
