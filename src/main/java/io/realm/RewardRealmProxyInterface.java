/*
 * Declares realmGet$/realmSet$ pairs for a reward's fields. These include a linked RewardCategory,
 * a list of RewardTag objects, a Date created time, int order, price and point, and several
 * strings.
 */
package io.realm;

import java.util.Date;

import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardTag;

public interface RewardRealmProxyInterface {
    public int realmGet$order();
    public void realmSet$order(int value);
    public String realmGet$identifier();
    public void realmSet$identifier(String value);
    public String realmGet$reflectionTime();
    public void realmSet$reflectionTime(String value);
    /**
     * The linked RewardCategory object sits alongside the separate category_id string below; the
     * two accessor pairs are independent of each other.
     */
    public RewardCategory realmGet$category();
    public void realmSet$category(RewardCategory value);
    public String realmGet$category_id();
    public void realmSet$category_id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$desc();
    public void realmSet$desc(String value);
    public String realmGet$condition();
    public void realmSet$condition(String value);
    /**
     * is_new is typed as a String, not a boolean, and is_smartpass below is the same.
     */
    public String realmGet$is_new();
    public void realmSet$is_new(String value);
    public Date realmGet$created();
    public void realmSet$created(Date value);
    public int realmGet$price();
    public void realmSet$price(int value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public int realmGet$point();
    public void realmSet$point(int value);
    public String realmGet$is_smartpass();
    public void realmSet$is_smartpass(String value);
    /**
     * Three separate tag id strings are declared in addition to the tags list at the end.
     */
    public String realmGet$tag_id1();
    public void realmSet$tag_id1(String value);
    public String realmGet$tag_id2();
    public void realmSet$tag_id2(String value);
    public String realmGet$tag_id3();
    public void realmSet$tag_id3(String value);
    /**
     * Tags are exposed as a RealmList, whose setter replaces the whole list rather than one
     * element.
     */
    public RealmList<RewardTag> realmGet$tags();
    public void realmSet$tags(RealmList<RewardTag> value);
}
