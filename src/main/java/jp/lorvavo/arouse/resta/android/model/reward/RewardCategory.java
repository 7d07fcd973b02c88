/*
 * Realm-stored reward category keyed by identifier. It holds an indexed display order, a default
 * selection order, a display name and a title, text and background color strings, and a flag for
 * whether it has rewards. Reward records link to it through their category field.
 */
package jp.lorvavo.arouse.resta.android.model.reward;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class RewardCategory extends RealmObject {

    /**
     * カテゴリのID
     */
    @PrimaryKey
    private String identifier; // id

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * 表示順
     */
    @Index
    private int order;

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * デフォルト選択順
     */
    private int default_select_order;

    public void setDefault_select_order(int default_select_order) {
        this.default_select_order = default_select_order;
    }

    /**
     * 表示するカテゴリ名
     */
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 文字色
     */
    private String text_color;

    /**
     * Colors are kept as strings, and their format is not checked here.
     */
    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    /**
     * 背景色
     */
    private String background_color;

    public void setBackground_color(String background_color){
        this.background_color = background_color;
    }

    /**
     * カテゴリタイトル
     */
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * リワードアイテムがあるかどうか
     */
    private boolean has_reward;

    /**
     * has_reward is stored exactly as set; nothing here derives it from actual Reward records.
     */
    public void setHas_reward(boolean has_reward) {
        this.has_reward = has_reward;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getOrder() {
        return order;
    }

    public int getDefault_select_order() {
        return default_select_order;
    }

    public String getName() {
        return name;
    }

    public String getText_color() {
        return text_color;
    }

    public String getBackground_color() {
        return background_color;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The getter name follows the field, which gives isHas_reward.
     */
    public boolean isHas_reward() {
        return has_reward;
    }
}
