package jp.lorvavo.arouse.resta.android.fragment.point.use;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.model.point.PointExchange;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * ポイント交換先のセクションヘッダー. A tap on the header itself toggles the rates (set by the
 * adapter); the "?" button opens the help page and keeps its click to itself.
 */
@EViewGroup(R.layout.fragment_use_point_header)
public class UsePointListHeaderView extends RelativeLayout {

    @ViewById(R.id.icon)
    protected LoadingImageView iconView;

    @ViewById(R.id.name)
    protected TextView nameView;

    private PointExchange exchange;

    private UsePointListAdapter.OnClickItemListener onClickItemListener;

    public UsePointListHeaderView(Context context) {
        super(context);
    }

    /**
     * 交換先を表示する
     * @param exchange 交換先
     * @param listener "?" ボタンのリスナー
     */
    public void setExchangeData(PointExchange exchange, UsePointListAdapter.OnClickItemListener listener) {
        this.exchange = exchange;
        this.onClickItemListener = listener;
        nameView.setText(exchange.getName());
        iconView.setImage(exchange.getImageURL());
    }

    @Click(R.id.question_button)
    protected void onClickQuestionButton() {
        if (exchange != null && onClickItemListener != null) {
            onClickItemListener.onClickExchangeQuestionButton(exchange.getHelpURL());
        }
    }
}
