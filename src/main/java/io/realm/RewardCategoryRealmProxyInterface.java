/*
 * Declares realmGet$/realmSet$ pairs for eight reward category fields: int order, five strings,
 * int default_select_order and boolean has_reward.
 */
package io.realm;

/**
 * The has_reward accessors take a boolean, whereas the colour fields are held as strings.
 */
public interface RewardCategoryRealmProxyInterface {
    public int realmGet$order();
    public void realmSet$order(int value);
    public String realmGet$identifier();
    public void realmSet$identifier(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text_color();
    public void realmSet$text_color(String value);
    public String realmGet$background_color();
    public void realmSet$background_color(String value);
    public int realmGet$default_select_order();
    public void realmSet$default_select_order(int value);
    public boolean realmGet$has_reward();
    public void realmSet$has_reward(boolean value);
}
