/*
 * Process-wide store that turns the server's application-data map into Realm records and
 * broadcasts the results on the default EventBus. onAfterInject must run first to set the default
 * Realm configuration that every later Realm.getDefaultInstance call here relies on.
 * setupApplicationData replaces the reward, point-exchange and bonus records in one transaction,
 * works out the user's new point total, posts events, and then asks RewardManager to refresh.
 * terminate wipes the stored classes and RewardManager's in-memory data. The registration id and
 * unread count live only in fields.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.event.GetBonusEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateApplicationDataEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateUnreadInfoCountEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateUserEvent;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.bonus.LoginBonus;
import jp.lorvavo.arouse.resta.android.model.bonus.RewardBonus;
import jp.lorvavo.arouse.resta.android.model.get.GetCoupon;
import jp.lorvavo.arouse.resta.android.model.get.GetStamp;
import jp.lorvavo.arouse.resta.android.model.get.GetStampCard;
import jp.lorvavo.arouse.resta.android.model.point.PointExchange;
import jp.lorvavo.arouse.resta.android.model.point.PointExchangeRate;
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.model.readInformation.ReadInformation;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardOption;
import jp.lorvavo.arouse.resta.android.model.reward.RewardTag;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.greenrobot.eventbus.EventBus;

/**
 * Singleton scope makes every injection point share the same registration id and unread count.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DataManager {

    @RootContext
    protected Context context;

    @Bean
    protected RewardManager rewardManager;

    private String registrationId;

    /**
     * Sum of unread app and store notices from the last setupApplicationData call, or a value set
     * directly through setUnreadInfoCount.
     */
    private int unreadInfoCount;

    @AfterInject
    public void onAfterInject() {

        // Named "default.realm" and set as the default, so every Realm.getDefaultInstance call in
        // the app opens this file.
        RealmConfiguration config = new RealmConfiguration.Builder(context)
                .name("default.realm")
                .build();

        Realm.setDefaultConfiguration(config);
    }

    /**
     * Clears more classes than setupApplicationData does (Reward, GetCoupon, GetStamp and
     * GetStampCard as well), then drops RewardManager's cached state so nothing stale stays in
     * memory.
     */
    public void terminate() {

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Reward.class);
        realm.delete(RewardCategory.class);
        realm.delete(RewardTag.class);
        realm.delete(RewardOption.class);
        realm.delete(PointExchange.class);
        realm.delete(PointExchangeRate.class);
        realm.delete(LoginBonus.class);
        realm.delete(RewardBonus.class);
        realm.delete(GetCoupon.class);
        realm.delete(GetStamp.class);
        realm.delete(GetStampCard.class);
        realm.commitTransaction();
        realm.close();

        rewardManager.clearInMemoryData();
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {

        // Turns a missing id into "" so callers always get a non-null string; the empty value is
        // then stored.
        if (registrationId == null) {

            registrationId = "";
        }

        return registrationId;
    }

    /**
     * Expects a parsed JSON map. Numbers are read as Double, except now_point and the rate money
     * and point values, which are numeric strings. A missing key, a wrong type or a non-numeric
     * string throws a RuntimeException.
     */
    public void setupApplicationData(Map applicationData) {

        Map infoIds = (Map) applicationData.get("info_ids");

        List appInfoIds = (List) infoIds.get("app");
        int appInfoCount = ReadInformation.getUnreadCount(InformationType.APP, appInfoIds);

        List storeInfoIds = (List) infoIds.get("shop");
        int storeInfoCount = ReadInformation.getUnreadCount(InformationType.STORE, storeInfoIds);

        // Runs before the Realm transaction, so the unread count and its event are already set
        // even if the reward data that follows fails.
        setUnreadInfoCount(appInfoCount + storeInfoCount);

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            // Reward, GetCoupon, GetStamp and GetStampCard are not deleted here, so those records
            // survive a refresh.
            realm.delete(RewardCategory.class);
            realm.delete(RewardTag.class);
            realm.delete(RewardOption.class);
            realm.delete(PointExchange.class);
            realm.delete(PointExchangeRate.class);
            realm.delete(LoginBonus.class);
            realm.delete(RewardBonus.class);

            Map rewardData = (Map) applicationData.get("reward");

            List categories = (List) rewardData.get("categories");
            List defaultSelectCategories = (List) rewardData.get("category_select_defaults");

            for (int i = 0; i < categories.size(); ++i) {
                Map data = (Map) categories.get(i);

                final RewardCategory category = realm.createObject(RewardCategory.class);

                String identifier = (String) data.get("id");
                // Order keeps the server's list position, and the identifier is the string from
                // "id".
                category.setOrder(i);
                category.setIdentifier(identifier);
                category.setName((String) data.get("name"));
                category.setText_color((String) data.get("text_color"));
                category.setBackground_color((String) data.get("bg_color"));
                category.setTitle((String) data.get("button_text"));

                // Ranks categories for default selection. With category_select_defaults ["b","a"],
                // category "a" gets 1, "b" gets 0, and an unlisted "c" keeps Integer.MAX_VALUE, so
                // it sorts after every default.
                int defaultCategoryOrder = Integer.MAX_VALUE;
                if (defaultSelectCategories.contains(identifier)) {

                    defaultCategoryOrder = defaultSelectCategories.indexOf(identifier);
                }

                category.setDefault_select_order(defaultCategoryOrder);
            }

            List tags = (List) rewardData.get("tags");

            for (int i = 0; i < tags.size(); ++i) {
                Map data = (Map) tags.get(i);

                final RewardTag tag = realm.createObject(RewardTag.class);
                tag.setIdentifier((String) data.get("id"));
                tag.setName((String) data.get("name"));
                tag.setText_color((String) data.get("text_color"));
                tag.setBackground_color((String) data.get("bg_color"));
            }

            List options = (List) rewardData.get("options");

            for (int i = 0; i < options.size(); ++i) {
                Map data = (Map) options.get(i);

                final RewardOption option = realm.createObject(RewardOption.class);
                option.setOrder(i);
                // Options have no server id, so the list index becomes the id: "0", "1" and so on.
                option.setIdentifier(String.valueOf(i));
                option.setTitle((String) data.get("text"));
                option.setText_color((String) data.get("text_color"));
                option.setBackground_color((String) data.get("bg_color"));
                option.setCondition((String) data.get("condition"));
            }

            List exchanges = (List) rewardData.get("exchanges");

            for (int i = 0; i < exchanges.size(); ++i) {
                Map data = (Map) exchanges.get(i);

                final PointExchange exchange = realm.createObject(PointExchange.class);
                exchange.setType((String) data.get("type"));
                exchange.setOrder(i);
                exchange.setName((String) data.get("name"));
                exchange.setImageURL((String) data.get("image"));
                // "help" is a path joined onto a fixed base URL; a null "help" value makes concat
                // throw.
                exchange.setHelpURL("https://api.service.example".concat((String) data.get("help")));
                exchange.setExchangeURL((String) data.get("url"));

                // Each exchange carries its own nested "exchanges" list of rates. Each rate
                // becomes a separate record and is linked through the exchange's rates list.
                List rates = (List) data.get("exchanges");

                for (int j = 0; j < rates.size(); ++j) {
                    Map rate = (Map) rates.get(j);

                    final PointExchangeRate exchangeRate = realm.createObject(PointExchangeRate.class);
                    exchangeRate.setIdentifier((String) rate.get("id"));
                    exchangeRate.setMoney(Integer.valueOf((String) rate.get("money")));
                    exchangeRate.setPoint(Integer.valueOf((String) rate.get("point")));

                    exchange.getRates().add(exchangeRate);
                }
            }

            // updatePoint and getBonus decide whether the user and bonus events are posted after
            // both bonus checks.
            boolean updatePoint = false;
            boolean getBonus = false;
            // Base balance before bonuses. For example, now_point "100", a login bonus get of 10.0
            // and sale_point 5.0 give a LoginBonus now_point of 110, a RewardBonus now_point of
            // 115, and a user point of 115.
            int nowPoint = Integer.valueOf((String) applicationData.get("now_point"));

            // ログインボーナス
            Map loginBonusData = (Map) applicationData.get("login_bonus");

            // The login bonus is optional; when the key is absent, no LoginBonus record exists
            // after the earlier delete.
            if (loginBonusData != null) {

                nowPoint += ((Double) loginBonusData.get("get")).intValue();
                updatePoint = true;
                getBonus = true;

                LoginBonus loginBonus = realm.createObject(LoginBonus.class);
                loginBonus.setNow_point(nowPoint);
                loginBonus.setGet_point(((Double) loginBonusData.get("get")).intValue());
                loginBonus.setNext_point(((Double) loginBonusData.get("next")).intValue());
            }

            // Unlike login_bonus, sale_point must be present, because a null value fails when
            // intValue is called on it. Only a value above zero creates a RewardBonus.
            int rewardPoint = ((Double) applicationData.get("sale_point")).intValue();

            if (rewardPoint > 0) {

                nowPoint += rewardPoint;
                updatePoint = true;
                getBonus = true;

                RewardBonus rewardBonus = realm.createObject(RewardBonus.class);
                rewardBonus.setNow_point(nowPoint);
                rewardBonus.setGet_point(rewardPoint);
            }

            // Both events are posted before commitTransaction, so subscribers run while this
            // transaction is still open.
            if (updatePoint) {

                User user = User.currentUser();
                user.setPoint(nowPoint);

                EventBus.getDefault().post(new UpdateUserEvent(user));
            }

            if (getBonus) {

                EventBus.getDefault().post(new GetBonusEvent());
            }

            realm.commitTransaction();
        } catch (RuntimeException e) {
            // A payload that cannot be read ends the transaction, so later ones can still begin.
            realm.cancelTransaction();
            // Rethrown after cancelling, so the events and the RewardManager update below are
            // skipped when the payload fails.
            throw e;
        } finally {
            realm.close();
        }
        // Posted only after a successful commit, so subscribers that reopen Realm see the new
        // records.
        EventBus.getDefault().post(new UpdateApplicationDataEvent());

        rewardManager.update();
    }

    /**
     * Every call posts an event, even if the count has not changed.
     */
    public void setUnreadInfoCount(int unreadInfoCount) {
        this.unreadInfoCount = unreadInfoCount;
        EventBus.getDefault().post(new UpdateUnreadInfoCountEvent(unreadInfoCount));
    }

    public int getUnreadInfoCount() {
        return unreadInfoCount;
    }
}
