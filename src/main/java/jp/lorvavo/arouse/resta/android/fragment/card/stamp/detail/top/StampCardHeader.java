package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.widget.StampCardView;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * Header row of the stamp card screen: the card name above the stamp grid.
 */
@EViewGroup(R.layout.fragment_stamp_card_header)
public class StampCardHeader extends LinearLayout {

    @ViewById(R.id.name_text_view)
    protected TextView nameTextView;

    @ViewById(R.id.stamp_card_view)
    protected StampCardView stampCardView;

    public StampCardHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Reads "name" here; StampCardView reads "num", "max_num", "stamp" and "coupon_index".
     */
    public void bind(Map cardData) {
        nameTextView.setText((String) cardData.get("name"));
        stampCardView.setData(cardData);
    }

    public StampCardView getStampCardView() {
        return stampCardView;
    }
}
