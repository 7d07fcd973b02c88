/*
 * Feeds a RecyclerView with one store cell per entry in the inherited items list, plus a single
 * footer row at the end. getItemCount reports one more than the item count, and getItemViewType
 * marks that last position as the footer. onCreateItemView builds the view for each type.
 * onBindViewHolder fills only cell rows and sends each tap to the registered OnClickItemListener
 * with that row's map.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
public class StampCardStoreListAdapter extends RecyclerViewBaseAdapter {
    /**
     * View-type codes shared by getItemViewType, onCreateItemView and onBindViewHolder, so the two
     * values must stay distinct.
     */
    private static final int VIEW_TYPE_CELL = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    @RootContext protected Context context;
    /**
     * Optional. Taps do nothing while it is null, and the click handler reads the field at tap
     * time, so it can be set before or after rows are bound.
     */
    private OnClickItemListener onClickItemListener;

    public void setOnClickItemListener(OnClickItemListener listener) {
        onClickItemListener = listener;
    }

    public interface OnClickItemListener {
        void onClickItem(Map data);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer: with 3 stores the list shows 4 rows, and an empty list
        // still shows the footer.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are cells, and position size (for example 3 when there are 3
        // items) is the footer.
        return position >= items.size() ? VIEW_TYPE_FOOTER : VIEW_TYPE_CELL;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case VIEW_TYPE_CELL:
            {
                StampCardStoreListCell cell = StampCardStoreListCell_.build(context);
                view = cell;
                // Cells are built without a parent, so layout params are set here to fill the row
                // width and wrap their height.
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            }
            case VIEW_TYPE_FOOTER:
                // attachToRoot is false because the RecyclerView attaches the view itself; parent
                // is passed so the layout's own params are applied.
                view = LayoutInflater.from(context).inflate(R.layout.fragment_stamp_card_store_list_footer, parent, false);
                break;
            default:
                // Fallback for an unknown type, so a view is still returned.
                view = new View(context);
                break;
        }
        return view;
    }

    @Override
    public void onBindViewHolder(final ViewWrapper holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_CELL: {
                // The switch uses the holder's view type rather than the position, so only cell
                // holders reach this cast.
                final StampCardStoreListCell cell = (StampCardStoreListCell) holder.getItemView();
                final Map data = (Map) getItem(position);
                cell.bind(data);
                // Each bind replaces the listener, so a recycled cell reports the map of the row
                // it now shows, captured in data.
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickItemListener != null) {
                           onClickItemListener.onClickItem(data);
                        }
                    }
                });
                break;
            }
            default:
                // Footer rows have nothing to bind.
                break;
        }
    }
}
