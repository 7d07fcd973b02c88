/*
 * Feeds a RecyclerView with one stamp-card header, one row per coupon and a closing footer. It
 * turns taps in those rows into calls on a single OnClickItemListener. setData stores the card map
 * and coupon list, and getItemViewType maps each position to a view type. onCreateItemView builds
 * the matching view, and onBindViewHolder fills it from cardData or items.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.StampCardCouponListCell;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.StampCardCouponListCell_;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class StampCardAdapter extends RecyclerViewBaseAdapter {

    @RootContext protected Context context;

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding rows.
     */
    private static final int VIEW_TYPE_CELL = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    private Map cardData;
    private OnClickItemListener onClickItemListener;

    /**
     * coupons must be non-null, because getItemCount calls size() on it. Both data sets are
     * replaced at once and every row is redrawn.
     */
    public void setData(Map cardData, List coupons){
        this.cardData = cardData;
        items = coupons;
        notifyDataSetChanged();
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and footer. With 3 coupons the count is 5; with an
        // empty list it is 2, so the header and footer still show.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header. With 3 coupons, position 4 gives 4 - 1 = 3 >= 3 and is the
        // footer, which leaves positions 1 to 3 as coupon cells.
        if (position <= 0){
            return VIEW_TYPE_HEADER;
        }
        else if (position - 1 >= items.size()){
            return VIEW_TYPE_FOOTER;
        }
        return VIEW_TYPE_CELL;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // A view type other than the three constants leaves view null.
        View view = null;
        switch (viewType){
            case VIEW_TYPE_CELL:{
                view = StampCardCouponListCell_.build(context);
                break;
            }
            case VIEW_TYPE_HEADER:{
                view = StampCardHeader_.build(context);
                break;
            }
            case VIEW_TYPE_FOOTER:{
                view = StampCardFooter_.build(context);
                break;
            }
        }
        return view;
    }

    @Override
    public void onBindViewHolder(ViewWrapper holder, int position) {
        switch (holder.getItemViewType()){
            case VIEW_TYPE_CELL: {
                // The cell at position p shows coupon p - 1, because the header takes position 0.
                StampCardCouponListCell cell = (StampCardCouponListCell) holder.getItemView();

                // クーポンリストをバインド
                final Map data = (Map)items.get(position - 1);
                cell.bind(data);

                // The listener is set again on every bind and captures this row's map, so a
                // recycled cell reports the coupon it currently shows. With no listener set, taps
                // are ignored.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickItemListener != null){
                            onClickItemListener.onClickItem(data);
                        }
                    }
                });

                break;
            }
            case VIEW_TYPE_HEADER: {
                StampCardHeader header = (StampCardHeader) holder.getItemView();
                // The header gets the whole card map passed to setData.
                header.bind(cardData);
                break;
            }
            case VIEW_TYPE_FOOTER: {
                StampCardFooter footer = (StampCardFooter) holder.getItemView();
                // Footer buttons go to the same listener, and the history button maps to
                // onClickGetHistory.
                footer.setOnClickButtonListener(new StampCardFooter.OnClickButtonListener() {
                    @Override
                    public void onClickTerms() {
                        if (onClickItemListener != null){
                            onClickItemListener.onClickTerms();
                        }
                    }

                    @Override
                    public void onClickHistory() {
                        if (onClickItemListener != null){
                            onClickItemListener.onClickGetHistory();
                        }
                    }
                });
                break;
            }
        }
    }


    /**
     * リスナー
     */
    public interface OnClickItemListener {

        void onClickItem(Map data);

        void onClickGetHistory();

        void onClickTerms();
    }
}
