/*
 * Supplies the rows of the notification settings list from position alone. Position 0 is a
 * divider, 1 the app header, 2 the app switch row, 3 a divider, 4 the shop header, and each shop
 * gets a row from position 5 on. The data lives in two fields set by setPushData. Switch changes
 * and row taps are reported to the listener, and the stored state changes only when
 * updateApplicationPush or updateShopPush is called.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.notification;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class SettingNotificationListAdapter extends RecyclerViewBaseAdapter {

    /**
     * isPush is the requested new state. shopData is the map taken from the shop list, so updates
     * made to it later also show in this list.
     */
    public interface OnClickItemListener {
        void onClickAppItem(boolean isPush);

        void onClickStoreItem(boolean isPush, Map shopData);
    }

    @RootContext protected Context context;

    private static final int VIEW_TYPE_APPLICATION_HEADER = 1;
    private static final int VIEW_TYPE_APPLICATION_ITEM = 2;
    private static final int VIEW_TYPE_SHOP_HEADER = 3;
    private static final int VIEW_TYPE_SHOP_ITEM = 4;
    private static final int VIEW_TYPE_DIVIDER = 5;

    /**
     * The layout is fixed: positions 0 to 4 never depend on the data, and shop rows start at
     * POSITION_SHOP_FIRST_ITEM.
     */
    private static final int POSITION_DIVIDER = 0;
    private static final int POSITION_APPLICATION_HEADER = 1;
    private static final int POSITION_APPLICATION_CELL = 2;
    private static final int POSITION_APPLICATION_FOOTER = 3;

    private static final int POSITION_SHOP_HEADER = 4;
    private static final int POSITION_SHOP_FIRST_ITEM = 5;

    /**
     * With no shops, only positions 0 to 2 are shown: the divider, the app header and the app row.
     * The footer divider and the shop header are left out.
     */
    private static final int NUM_APPLICATION_ITEM = 3;

    /**
     * The app switch state and the shop list, both replaced by setPushData. Each shop map is read
     * for "id", "name" and "is_notice".
     */
    private boolean isApplicationPush;
    private List shopPushData;

    private OnClickItemListener onClickItemListener;

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        View view = null;

        switch (viewType) {
            case VIEW_TYPE_SHOP_HEADER:
            case VIEW_TYPE_APPLICATION_HEADER:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_setting_notification_list_section_header, parent, false);
                break;

            case VIEW_TYPE_APPLICATION_ITEM:
            case VIEW_TYPE_SHOP_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_setting_notification_list_cell, parent, false);
                break;

            case VIEW_TYPE_DIVIDER:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_setting_notification_list_divider, parent, false);
                break;
        }

        return view;
    }

    @Override
    public void onBindViewHolder(ViewWrapper holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_APPLICATION_HEADER:
            case VIEW_TYPE_SHOP_HEADER: {
                TextView headerTitleTextView = (TextView) holder.getItemView().findViewById(R.id.header_title);

                switch (holder.getItemViewType()) {
                    case VIEW_TYPE_APPLICATION_HEADER:
                        headerTitleTextView.setText("運営からのお知らせ");
                        break;

                    case VIEW_TYPE_SHOP_HEADER:
                        headerTitleTextView.setText("店舗からのお知らせ");
                        break;
                }

                break;
            }

            case VIEW_TYPE_APPLICATION_ITEM: {
                TextView titleTextView = (TextView) holder.getItemView().findViewById(R.id.item_title);
                titleTextView.setText("運営からの通知");

                final SwitchCompat appSwitch = (SwitchCompat) holder.getItemView().findViewById(R.id.item_switch);
                // The listener is removed before setChecked, so binding a recycled row does not
                // fire the previous row's listener with the stored state.
                appSwitch.setOnCheckedChangeListener(null);
                appSwitch.setChecked(isApplicationPush);
                final CompoundButton.OnCheckedChangeListener appOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (onClickItemListener != null)
                            onClickItemListener.onClickAppItem(isChecked);
                    }
                };
                appSwitch.setOnCheckedChangeListener(appOnCheckedChangeListener);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row flips the switch with its listener removed and then
                        // reports once. Without this, the change would be reported twice.
                        boolean checked = ! appSwitch.isChecked();
                        appSwitch.setOnCheckedChangeListener(null);
                        appSwitch.setChecked(checked);
                        appSwitch.setOnCheckedChangeListener(appOnCheckedChangeListener);

                        if (onClickItemListener != null)
                            onClickItemListener.onClickAppItem(checked);
                    }
                });

                break;
            }

            case VIEW_TYPE_SHOP_ITEM: {
                // The shop index is the position minus 5; for example, position 7 shows the shop
                // at index 2.
                final Map shopData = (Map) shopPushData.get(position - POSITION_SHOP_FIRST_ITEM);

                TextView shopTitleTextView = (TextView) holder.getItemView().findViewById(R.id.item_title);
                shopTitleTextView.setText((String) shopData.get("name"));

                final SwitchCompat shopSwitch = (SwitchCompat) holder.getItemView().findViewById(R.id.item_switch);
                shopSwitch.setOnCheckedChangeListener(null);
                // Only "is_notice" equal to "1" shows the switch as on.
                shopSwitch.setChecked(TextUtils.equals((String) shopData.get("is_notice"), "1"));
                final CompoundButton.OnCheckedChangeListener shopOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (onClickItemListener != null)
                            onClickItemListener.onClickStoreItem(isChecked, shopData);
                    }
                };
                shopSwitch.setOnCheckedChangeListener(shopOnCheckedChangeListener);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean checked = ! shopSwitch.isChecked();
                        shopSwitch.setOnCheckedChangeListener(null);
                        shopSwitch.setChecked(checked);
                        shopSwitch.setOnCheckedChangeListener(shopOnCheckedChangeListener);

                        if (onClickItemListener != null)
                            onClickItemListener.onClickStoreItem(checked, shopData);
                    }
                });

                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_DIVIDER;

        switch (position) {
            case POSITION_DIVIDER:
            case POSITION_APPLICATION_FOOTER:
                viewType = VIEW_TYPE_DIVIDER;
                break;

            case POSITION_APPLICATION_HEADER:
                viewType = VIEW_TYPE_APPLICATION_HEADER;
                break;

            case POSITION_APPLICATION_CELL:
                viewType = VIEW_TYPE_APPLICATION_ITEM;
                break;

            case POSITION_SHOP_HEADER:
                viewType = VIEW_TYPE_SHOP_HEADER;
                break;

            // Every position from 5 on is a shop row, because positions 0 to 4 are all matched
            // above.
            default:
                viewType = VIEW_TYPE_SHOP_ITEM;
                break;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        if (shopPushData == null || shopPushData.isEmpty())
            return NUM_APPLICATION_ITEM;

        // For example, 3 shops give 5 + 3 = 8 rows, positions 0 to 7.
        return POSITION_SHOP_FIRST_ITEM + shopPushData.size();
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    public void setPushData(boolean isApplicationPush, List shopPushData) {
        this.isApplicationPush = isApplicationPush;
        this.shopPushData = shopPushData;

        // The whole list is rebound because both the app row and the number of shop rows may have
        // changed.
        notifyDataSetChanged();
    }

    public void updateApplicationPush(boolean isPush) {
        isApplicationPush = isPush;

        // Only the app row is rebound, so the switch shows the new state.
        notifyItemChanged(POSITION_APPLICATION_CELL);
    }

    public void updateShopPush(String shopId, boolean isPush) {
        // Requires setPushData to have supplied a non-null list. Every shop whose id matches has
        // its map changed in place and its row at 5 + index rebound. An unknown id changes
        // nothing.
        for (int i = 0; i < shopPushData.size(); i ++) {
            Map shopData = (Map) shopPushData.get(i);

            if (TextUtils.equals((String) shopData.get("id"), shopId)) {
                shopData.put("is_notice", isPush ? "1" : "0");

                notifyItemChanged(POSITION_SHOP_FIRST_ITEM + i);
            }
        }
    }
}
