/*
 * Dispatches by model class: LoginBonus to its proxy, any other class to RewardBonus's, where
 * Realm's generated mediator throws for a class outside its schema.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.util.Arrays;
import java.util.List;

import jp.lorvavo.arouse.resta.android.model.bonus.LoginBonus;
import jp.lorvavo.arouse.resta.android.model.bonus.RewardBonus;

/**
 * In-memory stand-in for Realm 0.89's API (not the Realm library): hands Realm to the committed
 * table-backed proxies, LoginBonusRealmProxy and RewardBonusRealmProxy. Other models have none.
 */
final class DefaultRealmModuleMediator {

    private DefaultRealmModuleMediator() {
    }

    static List<Class<? extends RealmModel>> getModelClasses() {
        return Arrays.<Class<? extends RealmModel>>asList(LoginBonus.class, RewardBonus.class);
    }

    static Table createTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        if (clazz == LoginBonus.class) {
            return LoginBonusRealmProxy.initTable(transaction);
        }
        return RewardBonusRealmProxy.initTable(transaction);
    }

    static ColumnInfo validateTable(Class<? extends RealmModel> clazz, ImplicitTransaction transaction) {
        if (clazz == LoginBonus.class) {
            return LoginBonusRealmProxy.validateTable(transaction);
        }
        return RewardBonusRealmProxy.validateTable(transaction);
    }

    static String getTableName(Class<? extends RealmModel> clazz) {
        if (clazz == LoginBonus.class) {
            return LoginBonusRealmProxy.getTableName();
        }
        return RewardBonusRealmProxy.getTableName();
    }

    static RealmModel newInstance(Class<? extends RealmModel> clazz, ColumnInfo columnInfo) {
        if (clazz == LoginBonus.class) {
            return new LoginBonusRealmProxy(columnInfo);
        }
        return new RewardBonusRealmProxy(columnInfo);
    }
}
