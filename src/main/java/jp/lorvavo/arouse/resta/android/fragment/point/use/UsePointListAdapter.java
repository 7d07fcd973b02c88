/*
 * Flattens a list of PointExchange records into RecyclerView rows. Row 0 shows the balance, then
 * each exchange contributes a header row followed by one row per rate, and a footer row comes
 * last. setExchangeData assigns these positions into two maps, getItemViewType derives the row
 * type from the position, and onBindViewHolder fills each row from the maps. Tapping a header
 * flips the is_hidden flag of the matching rate rows, which are then drawn at zero height; rate
 * taps and help taps go to the OnClickItemListener set by the fragment.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.model.point.PointExchange;
import jp.lorvavo.arouse.resta.android.model.point.PointExchangeRate;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class UsePointListAdapter extends RecyclerViewBaseAdapter {

    /**
     * Row types returned by getItemViewType and inflated by onCreateItemView.
     */
    private static final int VIEW_TYPE_POINT = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_HEADER = 2;
    private static final int VIEW_TYPE_FOOTER = 3;

    public interface OnClickItemListener {
        void onClickExchangeItem(String exchangeType, PointExchangeRate rate);
        void onClickExchangeQuestionButton(String helpURL);
    }

    @RootContext
    protected Context context;
    @Bean
    protected APIClient apiClient;
    @Bean
    protected DisplayUtils displayUtils;

    /**
     * Maps a position to the PointExchange shown in the header row there.
     */
    private Map<Object, Object> sectionHeaderData;
    /**
     * Maps a position to a map holding "type", "rate" and "is_hidden" for one rate row.
     */
    private Map<Object, Object> exchangeRateData;
    private int point;
    /**
     * Counts header and rate rows only, leaving out the balance row and the footer.
     */
    private int listItemCount;
    private OnClickItemListener onClickItemListener;

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case VIEW_TYPE_POINT:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_use_point_has_point_view, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_use_point_cell, parent, false);
                break;
            case VIEW_TYPE_HEADER:
                view = UsePointListHeaderView_.build(context);
                break;
            case VIEW_TYPE_FOOTER:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_use_point_footer, parent, false);
                break;
            default:
                view = LayoutInflater.from(context)
                        .inflate(R.layout.fragment_use_point_cell, parent, false);
                break;
        }

        return view;
    }

    @Override
    public void onBindViewHolder(final ViewWrapper holder, final int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_POINT: {
                TextView pointTextView = (TextView) holder.getItemView().findViewById(R.id.now_point);
                // %1$,3d groups digits with commas at a minimum width of 3: 12345 gives "12,345pt"
                // and 5 gives "  5pt".
                pointTextView.setText(String.format(Locale.US, "%1$,3dpt", this.point));
                break;
            }
            case VIEW_TYPE_ITEM: {
                // A position missing from the map is left unbound.
                if (exchangeRateData.containsKey(position)) {
                    Map data = (Map) exchangeRateData.get(position);
                    final String exchangeType = (String) data.get("type");
                    final PointExchangeRate rate = (PointExchangeRate) data.get("rate");

                    TextView pointTextView = (TextView) holder.getItemView().findViewById(R.id.point);
                    pointTextView.setText(String.format(Locale.US, "%1$,3dpt", rate.getPoint()));

                    TextView priceTextView = (TextView) holder.getItemView().findViewById(R.id.price);
                    NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
                    priceTextView.setText(numberFormat.format(rate.getMoney()));

                    View dividerView = holder.getItemView().findViewById(R.id.divider_view);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();

                    // A hidden row keeps its position but gets height 0 and no divider, so
                    // positions stay fixed while a section is collapsed.
                    if (!(Boolean) data.get("is_hidden")) {
                        dividerView.setVisibility(View.VISIBLE);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    } else {
                        dividerView.setVisibility(View.GONE);
                        layoutParams.height = 0;
                    }

                    holder.getItemView().setLayoutParams(layoutParams);

                    // The listener is read at click time, so one set after binding still receives
                    // the tap.
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onClickItemListener != null) {
                                onClickItemListener.onClickExchangeItem(exchangeType, rate);
                            }
                        }
                    });
                }
                break;
            }
            case VIEW_TYPE_HEADER: {
                if (sectionHeaderData.containsKey(position)) {
                    PointExchange pointExchange = (PointExchange) sectionHeaderData.get(position);
                    UsePointListHeaderView headerView = (UsePointListHeaderView) holder.getItemView();
                    headerView.setExchangeData(pointExchange, onClickItemListener);
                    // Tapping a section header toggles the visibility of its rate rows
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles every rate row whose type equals this header's type, so
                            // exchanges sharing a type expand together. Example: a header at 1
                            // with two rates flips rows 2 and 3, and the full refresh redraws
                            // them.
                            PointExchange pointExchange = (PointExchange) sectionHeaderData.get(position);
                            for (Object obj : exchangeRateData.entrySet()) {
                                Map.Entry entry = (Map.Entry) obj;
                                Map<Object, Object> itemData = (Map) entry.getValue();
                                if (itemData.get("type").equals(pointExchange.getType())) {
                                    itemData.put("is_hidden", !(Boolean) itemData.get("is_hidden"));
                                    exchangeRateData.put(entry.getKey(), itemData);
                                }
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds the balance row and the footer, so an empty list still shows 2 rows.
        return listItemCount + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: two exchanges with 2 and 1 rates give headers at 1 and 4, rate rows 2, 3 and 5,
        // footer 6, and a count of 7. The null check covers calls made before setExchangeData.
        return position == 0 ? VIEW_TYPE_POINT : position == listItemCount + 1 ? VIEW_TYPE_FOOTER :
               sectionHeaderData != null && sectionHeaderData.containsKey(position) ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setExchangeData(List exchangeData) {
        // Fresh maps on every call, so all rate rows start hidden again.
        this.sectionHeaderData = new HashMap<>();
        this.exchangeRateData = new HashMap<>();
        this.listItemCount = 0;

        for (Object obj : exchangeData) {
            PointExchange pointExchange = (PointExchange) obj;
            this.listItemCount++;
            sectionHeaderData.put(listItemCount, pointExchange);

            for (int index = 0; index < pointExchange.getRates().size(); index++) {
                this.listItemCount++;
                Map<Object, Object> data = new HashMap<>();
                // Rows follow the stored order of the rates, whatever their identifiers.
                final PointExchangeRate rate = pointExchange.getRates().get(index);
                data.put("type", pointExchange.getType());
                data.put("rate", rate);
                data.put("is_hidden", true);
                exchangeRateData.put(this.listItemCount, data);
            }
        }
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }
}
