/*
 * Feeds a RecyclerView listing reward ads: a header row with campaign data appears at position 0
 * only when the campaign list is non-empty, followed by one row per reward and a footer row. When
 * the reward list is null or empty, a single empty row takes the place of the items and the
 * footer. getItemCount, getItemViewType and the index offset in onBindViewHolder must agree on
 * this layout. Setters replace the lists and refresh the whole list, and taps on items and their
 * enter buttons are forwarded to the registered listener.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.AdRewardRecyclerViewCell;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.AdRewardRecyclerViewCell_;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header.AdListHeaderAdapter;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header.AdListHeaderView;
import jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header.AdListHeaderView_;
import jp.lorvavo.arouse.resta.android.model.reward.Reward;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 広告リスト用アダプタ.
 */

@EBean
public class AdListAdapter extends RecyclerViewBaseAdapter {

    @RootContext
    protected Context context;

    /**
     * Row type ids returned by getItemViewType and switched on in onCreateItemView and
     * onBindViewHolder.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_EMPTY = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    private List rewardList;
    private List campaignDataList;
    private boolean isFirstDataSet;
    private RecyclerView parentRecyclerView;
    private AdListHeaderAdapter.OnClickHeaderViewListener headerViewListener;
    private OnClickAdListItemListener onClickAdListItemListener;

    /**
     * リワード一覧リストを設定する
     * @param list リワード一覧リスト
     */
    public void setRewardList(List list) {
        // The full refresh makes the count and the position-to-type mapping be recomputed from the
        // new list.
        this.rewardList = list;
        this.notifyDataSetChanged();
    }

    /**
     * 期間限定キャンペーンを追加する
     * @param list 期間限定キャンペーンリスト
     */
    public void setCampaignDataList(List list) {
        this.campaignDataList = list;
        this.notifyDataSetChanged();
    }

    /**
     * No refresh happens here, so the flag only affects the empty row the next time it is bound.
     */
    public void setFirstDataSet(boolean isFirstData) {
        isFirstDataSet = isFirstData;
    }

    /**
     * 期間限定キャンペーンのスクロールをスクロールさせるため親recyclerViewを設定する
     * @param recyclerView 最上位のrecyclerView
     */
    public void setParentRecyclerView(RecyclerView recyclerView) {
        this.parentRecyclerView = recyclerView;
    }

    /**
     * ヘッダーのタップリスナーを設定する
     * @param listener リスナー
     */
    public void setHeaderViewListener(AdListHeaderAdapter.OnClickHeaderViewListener listener) {
        this.headerViewListener = listener;
    }

    /**
     * 広告リストアイテムタップリスナーを設定する
     * @param listener リスナー
     */
    public void setOnClickAdListItemListener(OnClickAdListItemListener listener) {
        this.onClickAdListItemListener = listener;
    }

    /**
     * CellのViewを生成する.
     *
     * @param parent ViewGroup
     * @param viewType ビュータイプ
     * @return Cell
     */
    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // An unrecognised type falls through and yields null.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                return AdListHeaderView_.build(context);
            case VIEW_TYPE_EMPTY:
                return LayoutInflater.from(context)
                    .inflate(R.layout.fragment_ad_list_empty, parent, false);
            case VIEW_TYPE_ITEM:
                return AdRewardRecyclerViewCell_.build(context);
            case VIEW_TYPE_FOOTER:
                return LayoutInflater.from(context)
                    .inflate(R.layout.fragment_ad_list_footer, parent, false);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ViewWrapper holder, final int position) {
        switch(holder.getItemViewType()) {
            case VIEW_TYPE_HEADER: {
                AdListHeaderView headerView = (AdListHeaderView) holder.getItemView();
                headerView.setCampaignData(campaignDataList, headerViewListener);
                // The parent RecyclerView is handed to the header only once it has been set, so a
                // header bound earlier keeps no parent.
                if (parentRecyclerView != null) {
                    headerView.setParentRecyclerView(parentRecyclerView);
                }
                break;
            }
            case VIEW_TYPE_ITEM: {
                AdRewardRecyclerViewCell cellView = (AdRewardRecyclerViewCell) holder.getItemView();
                final int index;
                // With a header, adapter positions are shifted by one; for example, with 3 rewards
                // and some campaigns, position 1 maps to reward 0 and position 3 maps to reward 2.
                if (campaignDataList != null && campaignDataList.size() > 0) {
                    index = holder.getAdapterPosition() - 1;    // ヘッダー分
                } else {
                    index = holder.getAdapterPosition();
                }
                // The raw list is cast per element, so it must hold Reward objects; the index
                // comes from getAdapterPosition rather than the position parameter.
                cellView.setRewardData((Reward) rewardList.get(index));
                // The listeners are reassigned on every bind so a recycled cell reports the index
                // it is currently showing, which is captured as a final value at bind time.
                cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickAdListItemListener != null) {
                            onClickAdListItemListener.onClickItem(index);
                        }
                    }
                });
                cellView.setOnClickEnterButtonListener(new AdRewardRecyclerViewCell.OnClickEnterButtonListener() {
                    @Override
                    public void onClick(String stringPath) {
                        if (onClickAdListItemListener != null) {
                            onClickAdListItemListener.onClickEnterButton(stringPath);
                        }
                    }
                });
                break;
            }
            case VIEW_TYPE_EMPTY:
                // While waiting for the first data, the empty row keeps its space but shows
                // nothing.
                if (isFirstDataSet) {
                    // データ取得まで空の空間ができるように
                    holder.getItemView().setVisibility(View.INVISIBLE);
                } else {
                    holder.getItemView().setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they identify rows only as long as rows do not move.
        return position;
    }

    @Override
    public int getItemCount() {
        // For example, 3 rewards with campaigns gives 3 + 1 footer + 1 header = 5; no rewards and
        // no campaigns gives 1, the empty row.
        int count = 0;
        // 一覧リスト
        if (rewardList != null && rewardList.size() > 0) {
            count += rewardList.size() + 1;    // +1はfooter分
        } else {
            count += 1;
        }
        // 期間限定
        if (campaignDataList != null && campaignDataList.size() > 0) {
            count += 1;
        }
        return count;
    }

    /**
     * Counts only the reward rows, with no header or footer, and gives 0 for a null or empty list.
     */
    public int getListCount() {
        int count = 0;
        // 一覧リスト
        if (rewardList != null && rewardList.size() > 0) {
            count = rewardList.size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer is the fallback; with campaigns and 3 rewards, positions 1–3 are items and
        // position 4 is the footer, while without campaigns positions 0–2 are items and 3 is the
        // footer.
        int type = VIEW_TYPE_FOOTER;
        if (campaignDataList != null && campaignDataList.size() > 0) {
            if (position == 0) {    // 0のみヘッダー
                type = VIEW_TYPE_HEADER;
            } else {
                if (rewardList != null && rewardList.size() > 0) {
                    if (position != rewardList.size() + 1) {  // 一番下にfooter
                        type = VIEW_TYPE_ITEM;
                    }
                } else {
                    // With campaigns but no rewards, every non-header position, which is just
                    // position 1, is the empty row.
                    type = VIEW_TYPE_EMPTY;
                }
            }
        } else {
            if (rewardList != null && rewardList.size() > 0) {
                if (position != rewardList.size()) {  // 一番下にfooter
                    type = VIEW_TYPE_ITEM;
                }
            } else {
                type = VIEW_TYPE_EMPTY;
            }
        }
        return type;
    }

    /**
     * 広告リストアイテムタップリスナー.
     */
    public interface OnClickAdListItemListener {

        /**
         * 広告リストアイテムタップ
         * @param index リストのインデックス
         */
        public void onClickItem(int index);

        /**
         * 詳細ボタンタップ
         * @param stringPath 広告詳細遷移パス
         */
        public void onClickEnterButton(String stringPath);

    }

}
