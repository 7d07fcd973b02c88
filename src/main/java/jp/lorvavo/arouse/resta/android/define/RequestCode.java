/*
 * Request codes for dialogs (10000 range) and for image sources (11000 range), kept distinct so
 * one result handler can tell them apart.
 */
package jp.lorvavo.arouse.resta.android.define;

public interface RequestCode {

    int DIALOG_IMAGE_CHOOSER    = 10000;
    int DIALOG_IMAGE_PERMISSION = 10001;

    int IMAGE_CAMERA         = 11001;
    int IMAGE_GALLERY        = 11002;
    int IMAGE_GALLERY_KITKAT = 11003;

}
