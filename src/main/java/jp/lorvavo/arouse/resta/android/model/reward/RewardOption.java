/*
 * Realm-stored reward option keyed by identifier. It holds an indexed UI order, a title, text and
 * background color strings, and a condition string. All of these are set and read through plain
 * accessors with no checks.
 */
package jp.lorvavo.arouse.resta.android.model.reward;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class RewardOption extends RealmObject {
    // MARK: property private

    /**
     * ID
     */
    @PrimaryKey
    private String identifier;

    // MARK: setter

    public void setIdentifier (String identifier) {
        // identifier carries @PrimaryKey, so it must be unique among stored RewardOption records.
        this.identifier = identifier;
    }

    /**
     * UIでの順番
     */
    @Index
    private int order;

    // MARK: setter

    public void setOrder (int order) {
        // @Index on order lets Realm answer queries on it faster; the value defaults to 0 until
        // set.
        this.order = order;
    }

    /**
     * タイトル
     */
    private String title;

    // MARK: setter

    public void setTitle (String title) {
        this.title = title;
    }

    /**
     * 文字色
     */
    private String text_color;

    // MARK: setter

    public void setText_color (String text_color) {
        this.text_color = text_color;
    }

    /**
     * 背景色
     */
    private String background_color;

    // MARK: setter

    public void setBackground_color (String background_color) {
        this.background_color = background_color;
    }

    /**
     * 達成条件
     */
    private String condition;

    // MARK: setter

    public void setCondition (String condition) {
        // condition is free text, stored without checks, like the condition field on Reward.
        this.condition = condition;
    }

    // MARK: getter

    public String getIdentifier() {
        return this.identifier;
    }

    public int getOrder() {
        return this.order;
    }

    public String getTitle() {
        return this.title;
    }

    public String getText_color() {
        return this.text_color;
    }

    public String getBackground_color() {
        return this.background_color;
    }

    public String getCondition() {
        return this.condition;
    }
}
