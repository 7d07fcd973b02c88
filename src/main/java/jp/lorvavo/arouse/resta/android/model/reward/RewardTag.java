/*
 * One reward tag as a Realm record: an identifier, a display name, and text and background colours
 * kept as the strings received. DataManager.setupApplicationData fills these fields from the
 * payload's "tags" list inside its write transaction.
 */
package jp.lorvavo.arouse.resta.android.model.reward;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RewardTag extends RealmObject {

    /**
     * Primary key, so each stored tag needs a distinct identifier. DataManager deletes every tag
     * before recreating them, so ids only need to be unique within one payload.
     */
    @PrimaryKey
    private String identifier;

    private String name;
    private String text_color;
    private String background_color;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public String getText_color() {
        return text_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getBackground_color() {
        return background_color;
    }
}
