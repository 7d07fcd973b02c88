/*
 * Realm-stored stamp counts: the number of stamps held now and the number that can be earned. Both
 * are plain ints that stay 0 until set.
 */
package jp.lorvavo.arouse.resta.android.model.get;

import io.realm.RealmObject;

public class GetStamp extends RealmObject {

    /**
     * 現在ためているスタンプ数
     */
    private int now_stamp;

    // MARK: setter

    public void setNow_stamp (int now_stamp) {
        this.now_stamp = now_stamp;
    }

    /**
     * 取得できるスタンプ数
     */
    private int get_stamp;

    // MARK: setter

    public void setGet_stamp (int get_stamp) {
        this.get_stamp = get_stamp;
    }

    // MARK: getter

    public int getNow_stamp() {
        return this.now_stamp;
    }

    public int getGet_stamp(){
        return this.get_stamp;
    }
 }
