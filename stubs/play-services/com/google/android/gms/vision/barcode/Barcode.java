package com.google.android.gms.vision.barcode;

/**
 * Stand-in for Google Play Services Vision (not served here): one decoded barcode. The format
 * constants keep Vision's values, which define/BarcodeType also uses.
 */
public class Barcode {

    public static final int CODE_128 = 1;
    public static final int CODE_39 = 2;
    public static final int CODE_93 = 4;
    public static final int EAN_13 = 32;
    public static final int EAN_8 = 64;
    public static final int ITF = 128;
    public static final int QR_CODE = 256;
    public static final int UPC_E = 1024;

    public int format;
    public String displayValue;
}
