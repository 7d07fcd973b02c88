/*
 * Realm model holding two point counts, now_point and get_point. It follows the same accessor
 * pattern as LoginBonus but has no next_point, with setters and getters going through the
 * realmSet$/realmGet$ accessors from the proxy interface.
 */
package jp.lorvavo.arouse.resta.android.model.bonus;

import io.realm.RealmObject;
import io.realm.RewardBonusRealmProxyInterface;

public class RewardBonus extends RealmObject implements RewardBonusRealmProxyInterface {

    private int now_point;
    private int get_point;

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

    @Override
    public int realmGet$get_point() {
        return this.get_point;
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
    public void realmSet$now_point(int now_point) {
        this.now_point = now_point;
    }
}
