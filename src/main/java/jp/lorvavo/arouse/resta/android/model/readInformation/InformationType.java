/*
 * Information kinds mapped to the int codes stored in ReadInformation.type: STORE 0, APP 1.
 */
package jp.lorvavo.arouse.resta.android.model.readInformation;

public enum InformationType {
    STORE(0),
    APP(1);

    private int type;

    InformationType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
