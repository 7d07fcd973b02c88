/*
 * Declares realmGet$/realmSet$ pairs for six reward option fields: an int order plus five string
 * fields, including a condition.
 */
package io.realm;

public interface RewardOptionRealmProxyInterface {
    public int realmGet$order();
    public void realmSet$order(int value);
    public String realmGet$identifier();
    public void realmSet$identifier(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text_color();
    public void realmSet$text_color(String value);
    public String realmGet$background_color();
    public void realmSet$background_color(String value);
    public String realmGet$condition();
    public void realmSet$condition(String value);
}
