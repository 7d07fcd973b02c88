package jp.lorvavo.arouse.resta.android.util;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.lorvavo.arouse.resta.android.event.UpdateRewardDataEvent;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.model.reward.RewardCategory;
import jp.lorvavo.arouse.resta.android.model.reward.RewardOption;
import jp.lorvavo.arouse.resta.android.model.reward.RewardTag;

import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.EventBus;

/**
 * リワード広告の管理.
 * <p/>
 * The /reward/ads list is kept in the default Realm. Ads of a campaign (setRewardData, or
 * setRewardsData(list, true)) are kept apart in memory, as plain rewards that clearInMemoryData
 * drops. The filter selection is kept in memory only. Nothing touches Realm at injection:
 * DataManager_ injects this bean before it sets the default Realm configuration.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RewardManager {

    /**
     * キャンペーン広告. Plain (unmanaged) rewards, kept apart from the stored list.
     */
    private RealmList<Reward> inMemoryRewards = new RealmList<>();

    /**
     * 選択中のカテゴリID. Null until the user applies a filter: the categories of
     * category_select_defaults are selected then. An empty set narrows nothing.
     */
    private Set<String> selectedCategoryIdentifiers;

    /**
     * 選択中の条件ID. A reward must match every selected option's condition.
     */
    private Set<String> selectedOptionIdentifiers = new HashSet<>();

    private static final Comparator<Reward> ORDER_COMPARATOR = new Comparator<Reward>() {
        @Override
        public int compare(Reward lhs, Reward rhs) {
            return lhs.getOrder() - rhs.getOrder();
        }
    };

    /**
     * 広告一覧データを設定する
     * @param ads /reward/ads の ads
     */
    public void setRewardsData(List ads) {
        setRewardsData(ads, false);
    }

    /**
     * 広告データを設定する. The ads replace those set before in the same store.
     * <p/>
     * Keys of an ad: id, title, desc, icon, link, point (S#), price (S#), condition,
     * reflection_time, tag_id1..3, category_id, is_new ("1"/"0"), is_smartpass ("1"/"0").
     *
     * @param ads 広告データのリスト
     * @param inMemory true: the in-memory store of getRewards(true)
     */
    public void setRewardsData(List ads, boolean inMemory) {
        if (inMemory) {
            inMemoryRewards = new RealmList<>();
            for (int i = 0; i < ads.size(); ++i) {
                Reward reward = new Reward();
                setRewardValues(reward, (Map) ads.get(i), i);
                inMemoryRewards.add(reward);
            }
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Reward.class);
        for (int i = 0; i < ads.size(); ++i) {
            setRewardValues(realm.createObject(Reward.class), (Map) ads.get(i), i);
        }
        realm.commitTransaction();
        updateHasReward();
    }

    /**
     * キャンペーン広告（1件）を設定する. It is kept apart from getRewards().
     * @param ad 広告データ
     */
    public void setRewardData(Map ad) {
        List ads = new ArrayList();
        ads.add(ad);
        setRewardsData(ads, true);
    }

    /**
     * 絞り込み済みの広告一覧を取得する
     * @return 表示順の広告リスト
     */
    public List<Reward> getRewards() {
        List<Reward> rewards = new ArrayList<>();
        Set<String> categoryIdentifiers = getSelectedCategoryIdentifiers();
        List<RewardOption> options = getSelectedOptions();
        for (Reward reward : Realm.getDefaultInstance().allObjects(Reward.class)) {
            if (!categoryIdentifiers.isEmpty() && !categoryIdentifiers.contains(reward.getCategory_id())) continue;
            boolean isMatch = true;
            for (RewardOption option : options) {
                isMatch &= isMatchCondition(reward, option.getCondition());
            }
            if (isMatch) rewards.add(reward);
        }
        Collections.sort(rewards, ORDER_COMPARATOR);
        return rewards;
    }

    /**
     * 広告を取得する（絞り込みなし）
     * @param inMemory true: the ads of setRewardData / setRewardsData(list, true)
     */
    public RealmResults<Reward> getRewards(boolean inMemory) {
        return inMemory ? inMemoryRewards.where().findAll() : Realm.getDefaultInstance().allObjects(Reward.class);
    }

    /**
     * キャンペーン広告（メモリ上のデータ）を破棄する. getRewards() keeps its list.
     */
    public void clearInMemoryData() {
        inMemoryRewards = new RealmList<>();
    }

    /**
     * 絞り込み条件の表示文字列, e.g. "ショッピング、旅行 / 新着".
     */
    public String getFilteringConditionString() {
        List<String> titles = new ArrayList<>();
        Set<String> categoryIdentifiers = getSelectedCategoryIdentifiers();
        for (RewardCategory category : getCategories()) {
            if (categoryIdentifiers.contains(category.getIdentifier())) titles.add(category.getName());
        }
        String condition = titles.isEmpty() ? "すべてのカテゴリ" : join(titles);
        titles.clear();
        for (RewardOption option : getSelectedOptions()) {
            titles.add(option.getTitle());
        }
        if (!titles.isEmpty()) condition = condition.concat(" / ").concat(join(titles));
        return condition;
    }

    /**
     * 選択中のカテゴリID (a copy)
     */
    public Set<String> getSelectedCategoryIdentifiers() {
        if (selectedCategoryIdentifiers != null) return new HashSet<>(selectedCategoryIdentifiers);
        Set<String> identifiers = new HashSet<>();
        for (RewardCategory category : getCategories()) {
            if (category.getDefault_select_order() != Integer.MAX_VALUE) identifiers.add(category.getIdentifier());
        }
        return identifiers;
    }

    /**
     * 選択中の条件ID (a copy)
     */
    public Set<String> getSelectedOptionIdentifiers() {
        return new HashSet<>(selectedOptionIdentifiers);
    }

    /**
     * 絞り込み条件を設定する. The caller posts UpdateRewardFilterEvent.
     */
    public void setFilteringCondition(Set<String> categoryIdentifiers, Set<String> optionIdentifiers) {
        selectedCategoryIdentifiers = new HashSet<>(categoryIdentifiers);
        selectedOptionIdentifiers = new HashSet<>(optionIdentifiers);
    }

    /**
     * 表示順のカテゴリ
     */
    public List<RewardCategory> getCategories() {
        List<RewardCategory> categories = new ArrayList<>(Realm.getDefaultInstance().allObjects(RewardCategory.class));
        Collections.sort(categories, new Comparator<RewardCategory>() {
            @Override
            public int compare(RewardCategory lhs, RewardCategory rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        return categories;
    }

    /**
     * 表示順の条件
     */
    public List<RewardOption> getOptions() {
        List<RewardOption> options = new ArrayList<>(Realm.getDefaultInstance().allObjects(RewardOption.class));
        Collections.sort(options, new Comparator<RewardOption>() {
            @Override
            public int compare(RewardOption lhs, RewardOption rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        return options;
    }

    /**
     * アプリデータ更新後の再設定. DataManager re-creates the categories and tags, so the stored
     * ads are linked to the new ones; selections of vanished categories and options are dropped.
     */
    public void update() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Reward reward : realm.allObjects(Reward.class)) {
            link(reward);
        }
        realm.commitTransaction();
        for (Reward reward : inMemoryRewards) {
            link(reward);
        }
        updateHasReward();

        Set<String> identifiers = new HashSet<>();
        for (RewardCategory category : getCategories()) identifiers.add(category.getIdentifier());
        if (selectedCategoryIdentifiers != null) selectedCategoryIdentifiers.retainAll(identifiers);
        identifiers.clear();
        for (RewardOption option : getOptions()) identifiers.add(option.getIdentifier());
        selectedOptionIdentifiers.retainAll(identifiers);

        EventBus.getDefault().post(new UpdateRewardDataEvent());
    }

    private void setRewardValues(Reward reward, Map data, int order) {
        reward.setIdentifier((String) data.get("id"));
        // The server's list order is the display order.
        reward.setOrder(order);
        reward.setTitle((String) data.get("title"));
        reward.setDesc((String) data.get("desc"));
        reward.setIcon((String) data.get("icon"));
        reward.setLink((String) data.get("link"));
        reward.setPoint(Integer.valueOf((String) data.get("point")));
        reward.setPrice(Integer.valueOf((String) data.get("price")));
        reward.setCondition((String) data.get("condition"));
        reward.setReflectionTime((String) data.get("reflection_time"));
        reward.setTag_id1((String) data.get("tag_id1"));
        reward.setTag_id2((String) data.get("tag_id2"));
        reward.setTag_id3((String) data.get("tag_id3"));
        reward.setCategory_id((String) data.get("category_id"));
        reward.setIs_new((String) data.get("is_new"));
        reward.setIs_smartpass((String) data.get("is_smartpass"));
        link(reward);
    }

    /**
     * Links category and tags from category_id and tag_id1..3; a stored reward inside a
     * transaction.
     */
    private void link(Reward reward) {
        Realm realm = Realm.getDefaultInstance();
        reward.setCategory(TextUtils.isEmpty(reward.getCategory_id()) ? null
                : realm.where(RewardCategory.class).equalTo("identifier", reward.getCategory_id()).findFirst());
        RealmList<RewardTag> tags = new RealmList<>();
        for (String tagIdentifier : new String[] {reward.getTag_id1(), reward.getTag_id2(), reward.getTag_id3()}) {
            if (TextUtils.isEmpty(tagIdentifier)) continue;
            RewardTag tag = realm.where(RewardTag.class).equalTo("identifier", tagIdentifier).findFirst();
            if (tag != null) tags.add(tag);
        }
        reward.setTags(tags);
    }

    /**
     * A category has rewards when an ad of the list names it.
     */
    private void updateHasReward() {
        Realm realm = Realm.getDefaultInstance();
        Set<String> identifiers = new HashSet<>();
        for (Reward reward : realm.allObjects(Reward.class)) identifiers.add(reward.getCategory_id());
        realm.beginTransaction();
        for (RewardCategory category : realm.allObjects(RewardCategory.class)) {
            category.setHas_reward(identifiers.contains(category.getIdentifier()));
        }
        realm.commitTransaction();
    }

    private List<RewardOption> getSelectedOptions() {
        List<RewardOption> options = new ArrayList<>();
        for (RewardOption option : getOptions()) {
            if (selectedOptionIdentifiers.contains(option.getIdentifier())) options.add(option);
        }
        return options;
    }

    /**
     * An option's condition is "key=value" on a flag of the reward, e.g. "is_new=1"; keys:
     * is_new, is_smartpass. Any other condition narrows nothing.
     */
    private boolean isMatchCondition(Reward reward, String condition) {
        String[] pair = TextUtils.split(condition == null ? "" : condition, "=");
        if (pair.length != 2) return true;
        String value;
        switch (pair[0]) {
            case "is_new":
                value = reward.is_new();
                break;
            case "is_smartpass":
                value = reward.is_smartpass();
                break;
            default:
                return true;
        }
        return TextUtils.equals(pair[1], value);
    }

    private static String join(List<String> texts) {
        StringBuilder builder = new StringBuilder();
        for (String text : texts) {
            if (builder.length() > 0) builder.append("、");
            builder.append(text);
        }
        return builder.toString();
    }
}
