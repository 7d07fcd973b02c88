/*
 * Holds no data; receivers can tell it apart only by its class.
 */
package jp.lorvavo.arouse.resta.android.event;

public class GetCouponEvent {
}
