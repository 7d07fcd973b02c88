/*
 * Feeds a RecyclerView with coupon rows followed by one footer row. When there are no items it
 * shows a placeholder row plus the footer instead. getItemCount and getItemViewType together fix
 * which row sits where, onCreateItemView builds a view for each type, and onBindViewHolder fills
 * coupon cells and sends taps back to the single OnClickItemListener held here.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class StampCardCouponListAdapter extends RecyclerViewBaseAdapter {

    @RootContext
    protected Context context;

    /**
     * Callback for the owner of the list: onClickItem receives the coupon map of the tapped row,
     * and onClickHistory fires from the footer button.
     */
    public interface OnClickItemListener {
        void onClickItem(Map data);

        void onClickHistory();
    }

    private OnClickItemListener onClickItemListener;

    public StampCardCouponListAdapter() {
    }

    /**
     * May be set before or after binding, because the click handlers read this field only when a
     * tap happens; while it is null, taps are ignored.
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public int getItemCount() {
        // One extra row is always kept for the footer, and an empty list also gets the placeholder
        // row, so 0 items give 2 rows and 3 items give 4.
        return items.isEmpty() ? 1 + 1 : items.size() + 1;
    }

    private static final int VIEW_TYPE_CELL = 1;
    private static final int VIEW_TYPE_FOOTER = 2;
    private static final int VIEW_TYPE_EMPTY = 3;

    @Override
    public int getItemViewType(int position) {
        // Starts as the footer type so every position not matched below becomes the footer, for
        // example position 1 of an empty list or position 3 when there are 3 items.
        int viewType = VIEW_TYPE_FOOTER;
        if (this.items.isEmpty()) {
            switch (position) {
                case 0:
                    viewType = VIEW_TYPE_EMPTY;
                    break;
                case 1:
                    break;
            }
        } else if (position < this.items.size()) {
            viewType = VIEW_TYPE_CELL;
        }
        return viewType;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_CELL:
                view = StampCardCouponListCell_.build(this.context);
                break;
            case VIEW_TYPE_FOOTER:
                view = StampCardCouponListFooter_.build(this.context);
                break;
            case VIEW_TYPE_EMPTY:
                view = LayoutInflater.from(this.context).inflate(R.layout.fragment_stamp_card_coupon_list_empty, parent, false);
                break;
            default:
                // Fallback for an unknown type, so a view is still returned.
                view = new View(context);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(ViewWrapper holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_CELL:
                final StampCardCouponListCell cell = (StampCardCouponListCell) holder.getItemView();
                // Cell positions are always below items.size(), so the row index maps directly to
                // the item.
                final Map data = (Map) this.items.get(position);

                cell.bind(data);
                // The listener is set again on every bind, so a recycled cell reports the map it
                // currently shows, captured here as data.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickItemListener != null) {
                            onClickItemListener.onClickItem(data);
                        }
                    }
                });
                break;

            case VIEW_TYPE_FOOTER:
                // The footer gets a new handler on each bind that forwards to onClickHistory; the
                // empty row needs no binding and falls through this switch.
                StampCardCouponListFooter footer = (StampCardCouponListFooter) holder.getItemView();
                footer.setOnClickButtonListener(new StampCardCouponListFooter.OnClickButtonListener() {
                    @Override
                    public void onClickHistory() {
                        if (onClickItemListener != null) {
                            onClickItemListener.onClickHistory();
                        }
                    }
                });
                break;
        }
    }
}
