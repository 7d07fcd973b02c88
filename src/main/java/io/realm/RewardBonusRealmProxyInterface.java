/*
 * Declares int accessor pairs for the now_point and get_point fields.
 */
package io.realm;

public interface RewardBonusRealmProxyInterface {
    public int realmGet$now_point();
    public void realmSet$now_point(int value);
    public int realmGet$get_point();
    public void realmSet$get_point(int value);
}
