/*
 * Realm-stored exchange option, keyed by its type string. It holds a display order, a name, icon,
 * help and application URLs, and a list of PointExchangeRate rows. Each row gives the points
 * consumed and the money obtained for this option.
 */
package jp.lorvavo.arouse.resta.android.model.point;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class PointExchange extends RealmObject {

    /**
     * 交換レートの種別
     */
    @PrimaryKey
    private String type; // id

    // MARK: setter

    public void setType (String type) {
        // type carries @PrimaryKey, so its value must be unique among stored PointExchange
        // records.
        this.type = type;
    }

    /**
     * UIでの順番
     */
    private int order;

    // MARK: setter

    public void setOrder (int order) {
        // No sorting happens in this class; order is a plain int that defaults to 0.
        this.order = order;
    }

    /**
     * 種別名
     */
    private String name;

    // MARK: setter

    public void setName (String name) {
        this.name = name;
    }

    /**
     * アイコン画像のURL
     */
    private String imageURL;

    // MARK: setter

    public void setImageURL (String imageURL) {
        this.imageURL = imageURL;
    }

    /**
     * 利用ヘルプページURL
     */
    private String helpURL;

    // MARK: setter

    public void setHelpURL (String helpURL) {
        this.helpURL = helpURL;
    }

    /**
     * 交換申し込みURL
     */
    private String exchangeURL;

    // MARK: setter

    public void setExchangeURL (String exchangeURL) {
        this.exchangeURL = exchangeURL;
    }

    /**
     * 交換レート列
     */
    private RealmList<PointExchangeRate> rates;

    // MARK: setter

    public void setRates (RealmList<PointExchangeRate> rates) {
        // The list is assigned as given; if it is never set or is set to null, getRates returns
        // null.
        this.rates = rates;
    }

    // MARK: getter

    public String getType() {
        return this.type;
    }

    public int getOrder() {
        return this.order;
    }

    public String getName() {
        return this.name;
    }

    public String getImageURL() {
        return this.imageURL;
    }

    public String getHelpURL() {
        return this.helpURL;
    }

    public String getExchangeURL() {
        return this.exchangeURL;
    }

    public RealmList<PointExchangeRate> getRates() {
        return this.rates;
    }
}
