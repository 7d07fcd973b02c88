/*
 * Builds the settings screen list as a fixed list of twelve rows, where each row index maps to
 * either a setting item or a spacer through the ItemType enum. getItemViewType asks
 * ItemType.positionOf for the row's view type, onCreateItemView inflates either the spacer layout
 * or the cell layout for that type, and onBindViewHolder fills a cell's icon, title, version text
 * and divider. The authentication flag and the click listener are set from outside and read each
 * time a row is bound. Tapping a clickable row reports its ItemType to the listener.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.RecyclerViewBaseAdapter;
import jp.lorvavo.arouse.resta.android.widget.recyclerView.ViewWrapper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 設定リスト用RecyclerViewAdapter
 */
@EBean
public class SettingListAdapter extends RecyclerViewBaseAdapter {

    /**
     * View type codes returned by getItemViewType: 1 picks the header/footer spacer layout and 2
     * picks the setting cell layout.
     */
    private static final int VIEW_TYPE_SPACE = 1;
    private static final int VIEW_TYPE_ITEM = 2;

    /**
     * The row count never changes, so valid positions are 0 to 11. Indices with no ItemType entry
     * (0, 2, 6 and 10) become spacer rows.
     */
    private static final int MAX_ITEM_COUNT = 12;

    @RootContext
    protected Context context;

    /**
     * Used only to fill the version text of the APP_VERSION row.
     */
    @Bean
    protected APIClient apiClient;

    /**
     * Read only inside onBindViewHolder, so a change made through setAuth shows only on rows bound
     * after it, for example after the list is refreshed.
     */
    private boolean isAuth;       // 認証済みの場合はtrue
    private OnClickItemListener onClickItemListener;    // リスト項目クリックリスナ

    /**
     * ItemViewを生成する
     *
     * @param parent   parent view
     * @param viewType item view type
     * @return item view
     */
    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        // getItemViewType only yields VIEW_TYPE_SPACE or VIEW_TYPE_ITEM, so one of the two
        // inflations always runs. The parent is passed with attachToRoot false so the layout
        // params fit the RecyclerView without adding the view twice.
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_SPACE:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_setting_list_header_and_footer, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.fragment_setting_list_cell, parent, false);
                break;
        }
        return view;
    }

    /**
     * ItemViewをセットする
     *
     * @param holder   view holder
     * @param position item position
     */
    @Override
    public void onBindViewHolder(ViewWrapper holder, int position) {
        // Spacer rows have nothing to bind and keep the plain layout they were inflated with.
        if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
            // Declared final so the click listener below can capture the row's type. It is
            // resolved from the same position table that getItemViewType used.
            final ItemType itemType = ItemType.positionOf(position);

            ImageView iconImageView = (ImageView) holder.getItemView().findViewById(R.id.icon);
            TextView titleTextView = (TextView) holder.getItemView().findViewById(R.id.title);
            TextView versionTextView = (TextView) holder.getItemView().findViewById(R.id.version);
            View dividerView = holder.getItemView().findViewById(R.id.divider_view);

            switch (itemType) {
                case PUSH_NOTIFICATION:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_push_notification));
                    titleTextView.setText("通知設定");
                    versionTextView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.GONE);
                    break;
                case REGISTER_MAIL:
                    // When authenticated, the mail registration row is collapsed to zero height
                    // instead of being removed, so rows 4 to 11 keep their positions and their
                    // ItemType mapping. When not authenticated, the height goes back to
                    // WRAP_CONTENT because this holder may be a recycled one that was collapsed
                    // earlier.
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                    if (this.isAuth) {
                        layoutParams.height = 0;
                    } else {
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_register_mail));
                        titleTextView.setText("メール認証");
                        versionTextView.setVisibility(View.INVISIBLE);
                    }
                    holder.getItemView().setLayoutParams(layoutParams);
                    break;
                case MAIL_ADDRESS:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_mail_address));
                    titleTextView.setText("メールアドレス変更");
                    versionTextView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case PASSWORD:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_passward));
                    titleTextView.setText("パスワード変更");
                    versionTextView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.GONE);
                    break;
                case Q_AND_A:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_q_and_a));
                    titleTextView.setText("お問い合わせ");
                    versionTextView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case TERMS:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_terms));
                    titleTextView.setText("利用規約");
                    versionTextView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case PRIVACY_POLICY:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_privacy_policy));
                    titleTextView.setText("プライバシーポリシー");
                    versionTextView.setVisibility(View.INVISIBLE);
                    dividerView.setVisibility(View.GONE);
                    break;
                case APP_VERSION:
                    iconImageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.settings_app_version));
                    titleTextView.setText("アプリバージョン");
                    versionTextView.setVisibility(View.VISIBLE);
                    versionTextView.setText(this.apiClient.getAppVersion());
                    dividerView.setVisibility(View.GONE);
                    break;
            }

            // リスト項目クリック
            if (itemType.isClickable) {
                // The listener is set on every bind because holders are recycled. A non-clickable
                // row must clear the listener (else branch), or it could keep the one from the row
                // it showed before.
                holder.getItemView().setEnabled(true);
                holder.getItemView().setClickable(true);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SettingListAdapter.this.onClickItemListener != null) {
                            SettingListAdapter.this.onClickItemListener.onClick(itemType);
                        }
                    }
                });
            } else {
                holder.getItemView().setEnabled(false);
                holder.getItemView().setClickable(false);
                holder.getItemView().setOnClickListener(null);
            }
        }
    }

    /**
     * Item View Type 取得
     *
     * @param position item position
     * @return item view type
     */
    @Override
    public int getItemViewType(int position) {
        // Example: position 3 maps to REGISTER_MAIL, which gives 2 (cell). Position 6 matches no
        // entry, so positionOf falls back to SPACE, which gives 1 (spacer).
        return ItemType.positionOf(position).getViewType();
    }

    /**
     * Item 数取得
     */
    @Override
    public int getItemCount() {
        // Fixed at twelve, whatever the data or authentication state.
        return MAX_ITEM_COUNT;
    }

    /**
     * 認証状態セット
     *
     * @param isAuth 認証済み: true / 未認証: false
     */
    public void setAuth(boolean isAuth) {
        // Stores the flag only and does not refresh any rows.
        this.isAuth = isAuth;
    }

    // ---------------------------
    // OnClickItemListener
    // ---------------------------

    /**
     * OnClickItemListenerセット
     *
     * @param onClickItemListener {@link OnClickItemListener}
     */
    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * OnClickItemListener
     */
    public interface OnClickItemListener {
        /**
         * Receives the ItemType of the tapped row. It is only called for rows whose isClickable is
         * true.
         */
        void onClick(ItemType type);
    }

    // ---------------------------
    // ItemType
    // ---------------------------

    /**
     * ItemType
     */
    public enum ItemType {
        /**
         * Each entry holds the adapter position it occupies, its view type and whether it reacts
         * to taps. APP_VERSION shows the version text but cannot be tapped.
         */
        PUSH_NOTIFICATION(1, VIEW_TYPE_ITEM, true),
        REGISTER_MAIL(3, VIEW_TYPE_ITEM, true),
        MAIL_ADDRESS(4, VIEW_TYPE_ITEM, true),
        PASSWORD(5, VIEW_TYPE_ITEM, true),
        Q_AND_A(7, VIEW_TYPE_ITEM, true),
        TERMS(8, VIEW_TYPE_ITEM, true),
        PRIVACY_POLICY(9, VIEW_TYPE_ITEM, true),
        APP_VERSION(11, VIEW_TYPE_ITEM, false),
        /**
         * The -1 position lies outside 0 to 11, so SPACE is never found by position. It is reached
         * only as the fallback in positionOf.
         */
        SPACE(-1, VIEW_TYPE_SPACE, false);

        /**
         * ポジション
         */
        private int position;

        /**
         * Item View Type
         */
        private int viewType;

        /**
         * クリック可否
         */
        private boolean isClickable;

        /**
         * コンストラクタ
         *
         * @param position  item position
         * @param viewType  item view type
         * @param isClickable クリック可否
         */
        ItemType(int position, int viewType, boolean isClickable) {
            this.position = position;
            this.viewType = viewType;
            this.isClickable = isClickable;
        }

        /**
         * Item Position による ItemType 取得
         *
         * @param position item position
         * @return {@link ItemType}
         */
        public static ItemType positionOf(int position) {
            // Linear search through the entries. Any position with no entry, such as 0, 10 or a
            // value outside the list, returns SPACE rather than null, so callers never need a null
            // check.
            for (ItemType itemType : ItemType.values()) {
                if (itemType.position == position) {
                    return itemType;
                }
            }
            return SPACE;
        }

        /**
         * ViewType 取得
         *
         * @return view type
         */
        public int getViewType() {
            return this.viewType;
        }

        /**
         * クリック可否判定処理
         *
         * @return クリック可: true / クリック不可: false
         */
        public boolean isClickable() {
            return this.isClickable;
        }
    }
}
