/*
 * Maps the integer codes 0, 1 and 2 to gender values.
 */
package jp.lorvavo.arouse.resta.android.model;

public enum Gender {
    OTHER(0), MALE(1), FEMALE(2),
    ;

    private int code;
    Gender(int code) {
        this.code = code;
    }

    /**
     * Unknown codes fall back to OTHER: codeOf(2) gives FEMALE, and codeOf(7) gives OTHER.
     */
    public static Gender codeOf(int code) {
        Gender result = Gender.OTHER;
        for(Gender g: Gender.values()) {
            if(g.code == code) {
                result = g;
                break;
            }
        }
        return result;
    }

    public int getCode() {
        return code;
    }
}
