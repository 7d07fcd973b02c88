/*
 * Pairs a card id with a code, both set only in the constructor and exposed through getters alone,
 * so they never change afterwards.
 */
package jp.lorvavo.arouse.resta.android.event;

public class RegisterMembersCardEvent {

    private String cardID;
    private String code;


    public RegisterMembersCardEvent(String cardID, String code) {
        this.cardID = cardID;
        this.code = code;
    }


    public String getCardID() {
        return cardID;
    }


    public String getCode() {
        return code;
    }
}
