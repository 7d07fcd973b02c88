/*
 * Footer row view, inflated from fragment_stamp_card_footer, that turns taps on its terms and
 * history buttons into calls on an OnClickButtonListener set by the owner. With no listener set,
 * taps do nothing.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.fragment_stamp_card_footer)
public class StampCardFooter extends LinearLayout {

    public StampCardFooter(Context context) {
        super(context);
    }

    public StampCardFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held, and setting a new one replaces the old.
     */
    private OnClickButtonListener onClickButtonListener;

    public void setOnClickButtonListener(OnClickButtonListener onClickButtonListener) {
        this.onClickButtonListener = onClickButtonListener;
    }


    /**
     * Bound to the view with id terms_button; the StampCardFooter_ subclass attaches the actual
     * click handler.
     */
    @Click(R.id.terms_button)
    protected void onClickTerms(){
        if (onClickButtonListener != null){
            onClickButtonListener.onClickTerms();
        }
    }

    @Click(R.id.history_button)
    protected void onClickHistory(){
        if (onClickButtonListener != null){
            onClickButtonListener.onClickHistory();
        }
    }

    /**
     * リスナー
     */
    public interface OnClickButtonListener {

        void onClickTerms();

        void onClickHistory();
    }
}
