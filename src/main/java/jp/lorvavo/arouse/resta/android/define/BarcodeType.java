/*
 * Maps the app's barcode kinds to ZXing BarcodeFormat values, each with a string id and an int
 * value. idOf and formatOf scan the constants in order and return null when nothing matches.
 */
package jp.lorvavo.arouse.resta.android.define;

import com.google.zxing.BarcodeFormat;

import jp.lorvavo.arouse.resta.android.util.TextUtils;

public enum BarcodeType {

    /**
     * Ids and formats are unique among the constants, so each lookup matches at most one; the int
     * values each have a single distinct bit set.
     */
    CODE_128("1", 0x00000001, BarcodeFormat.CODE_128),
    CODE_39("2", 0x00000002, BarcodeFormat.CODE_39),
    CODE_93("3", 0x00000004, BarcodeFormat.CODE_93),
    EAN_13("4", 0x00000020, BarcodeFormat.EAN_13),
    EAN_8( "5", 0x00000040, BarcodeFormat.EAN_8),
    /**
     * Because ITF_14 is paired with BarcodeFormat.ITF, formatOf(ITF) returns ITF_14.
     */
    ITF_14("6", 0x00000080, BarcodeFormat.ITF),
    UPC_E( "7", 0x00000400, BarcodeFormat.UPC_E);

    private String         id;
    private int            barcode;
    private BarcodeFormat format;


    BarcodeType(String id, int barcodeValue, BarcodeFormat format) {
        this.id = id;
        this.barcode = barcodeValue;
        this.format = format;
    }


    public static BarcodeType idOf(String id) {
        for (BarcodeType barcodeType : values()) {
            // For example, idOf("4") returns EAN_13, and an id outside the table returns null.
            if (TextUtils.equals(id, barcodeType.id)) {
                return barcodeType;
            }
        }
        return null;
    }


    public static BarcodeType formatOf(BarcodeFormat format) {
        for (BarcodeType barcodeType : values()) {
            // A format not in the table, such as QR_CODE, returns null.
            if (format == barcodeType.format) {
                return barcodeType;
            }
        }
        return null;
    }


    public String getId() {
        return id;
    }


    public BarcodeFormat getFormat() {
        return this.format;
    }


    public int getBarcode() {
        return this.barcode;
    }
}
