/*
 * Shows the point balance returned by a point exchange. onAfterViews sets up the toolbar, parses
 * the jsonData argument with Gson and writes its "point" value into pointTextView.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.history.detail;

import android.widget.TextView;

import com.google.gson.Gson;

import java.util.Locale;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * ポイント交換の結果. jsonData is the /point/exchange reply; its "point" is the new balance.
 */
@EFragment(R.layout.fragment_point_history_detail)
public class PointHistoryDetailFragment extends Fragment {

    @FragmentArg
    protected String jsonData;

    @ViewById(R.id.point_text_view)
    protected TextView pointTextView;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();
        showBackButton();
        setTitle("ポイント交換");

        Map data = new Gson().fromJson(jsonData, Map.class);
        // Gson reads JSON numbers in an untyped Map as Double, which is why the value is cast to
        // Double. intValue truncates it, and "%1$,d" with Locale.US groups the thousands, so
        // 12345.0 shows as "12,345pt".
        pointTextView.setText(String.format(Locale.US, "%1$,dpt", ((Double) data.get("point")).intValue()));
    }
}
