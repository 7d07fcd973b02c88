/*
 * Realm-stored reward item keyed by its identifier. It holds display order, achievement condition,
 * creation time, description, icon and exchange link, point and price amounts, reflection time and
 * title. Tags are held both as a RealmList of RewardTag and as three separate tag id strings. The
 * category is held both as a RewardCategory link and as a category_id string. Each of these is set
 * separately, and nothing here keeps a pair in step.
 */
package jp.lorvavo.arouse.resta.android.model.reward;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Reward extends RealmObject {

    /**
     * リワードID
     */
    @PrimaryKey
    private String identifier;

    // MARK: setter

    public void setIdentifier(String identifier) {
        // identifier carries @PrimaryKey, so it must be unique among stored Reward records.
        this.identifier = identifier;
    }

    /**
     * UIでの順番
     */
    private int order;

    // MARK: setter

    public void setOrder(int order) {
        this.order = order;
    }


    /**
     * 達成条件
     */
    private String condition;

    // MARK: setter

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * 生成日時
     */
    private Date created;

    // MARK: setter

    public void setCreated(Date created) {
        // created is a java.util.Date and stays null until set.
        this.created = created;
    }

    /**
     * 詳細の説明
     */
    private String desc;

    // MARK: setter

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * アイコンURL
     */
    private String icon;

    // MARK: setter

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * 交換URL
     */
    private String link;

    // MARK: setter

    public void setLink(String link) {
        // link and icon are URL strings, stored without validation.
        this.link = link;
    }

    /**
     * 付与ポイント
     */
    private int point;

    // MARK: setter

    public void setPoint(int point) {
        // point is the amount granted and price an amount of money. Both are plain ints that
        // default to 0, with no range check.
        this.point = point;
    }

    /**
     * 金額
     */
    private int price;

    // MARK: setter

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * 反映時間
     */
    private String reflectionTime;

    // MARK: setter

    public void setReflectionTime(String reflectionTime) {
        // reflectionTime is kept as a String, unlike created, which is a Date.
        this.reflectionTime = reflectionTime;
    }

    /**
     * タイトル
     */
    private String title;

    // MARK: setter

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * タグ列
     */
    private RealmList<RewardTag> tags;

    // MARK: setter

    public void setTags(RealmList<RewardTag> tags) {
        // The list is assigned as given; the tag list and the tag_id fields are set separately.
        this.tags = tags;
    }

    /**
     * タグID1
     */
    private String tag_id1;

    // MARK: setter

    public void setTag_id1(String tag_id) {
        this.tag_id1 = tag_id;
    }

    /**
     * タグID2
     */
    private String tag_id2;

    // MARK: setter

    public void setTag_id2(String tag_id2) {
        this.tag_id2 = tag_id2;
    }

    /**
     * タグID3
     */
    private String tag_id3;

    // MARK: setter

    public void setTag_id3(String tag_id3) {
        this.tag_id3 = tag_id3;
    }

    /**
     * カテゴリID
     */
    private String category_id;

    // MARK: setter

    public void setCategory_id(String category_id) {
        // category_id is a plain string; it is not checked against the linked category's
        // identifier.
        this.category_id = category_id;
    }

    /**
     * カテゴリ
     */
    private RewardCategory category;

    // MARK: setter

    public void setCategory(RewardCategory category) {
        this.category = category;
    }

    /**
     * 新着
     */
    private String is_new;

    // MARK: setter

    public void setIs_new(String is_new) {
        // is_new and is_smartpass are Strings, not booleans. Their getters are named is_new() and
        // is_smartpass() rather than getX, so any flag test has to compare string values.
        this.is_new = is_new;
    }

    /**
     * スマートパス限定
     */
    private String is_smartpass;

    // MARK: setter

    public void setIs_smartpass(String is_smartpass) {
        this.is_smartpass = is_smartpass;
    }

    // MARK: getter

    public String getIdentifier() {
        return identifier;
    }

    public int getOrder() {
        return order;
    }

    public String getCondition() {
        return condition;
    }

    public Date getCreated() {
        return created;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public int getPoint() {
        return point;
    }

    public int getPrice() {
        return price;
    }

    public String getReflectionTime() {
        return reflectionTime;
    }

    public String getTitle() {
        return title;
    }

    public RealmList<RewardTag> getTags() {
        return tags;
    }

    public String getTag_id1() {
        return tag_id1;
    }

    public String getTag_id2() {
        return tag_id2;
    }

    public String getTag_id3() {
        return tag_id3;
    }

    public String getCategory_id() {
        return category_id;
    }

    public RewardCategory getCategory() {
        return category;
    }

    /**
     * Returns the raw string, or null when it was never set.
     */
    public String is_new() {
        return is_new;
    }

    public String is_smartpass() {
        return is_smartpass;
    }
}
