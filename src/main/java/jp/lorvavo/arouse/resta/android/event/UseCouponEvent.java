/*
 * Carries a raw Map of coupon data and a use date string, both stored as given without checks and
 * returned as the same references.
 */
package jp.lorvavo.arouse.resta.android.event;

import java.util.Map;

public class UseCouponEvent {

    private Map couponData;
    private String useDate;


    public UseCouponEvent(Map couponData, String useDate) {
        this.couponData = couponData;
        this.useDate = useDate;
    }


    public Map getCouponData() {
        return couponData;
    }


    public String getUseDate() {
        return useDate;
    }
}
