/*
 * Tab item view whose title is set through setTabTitle; AndroidAnnotations binds its layout and
 * the title TextView.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * 境界線持ちTabItem
 */
@EViewGroup(R.layout.widget_has_divider_tab_item)
public class HasDividerTabItem extends RelativeLayout {

    @ViewById(R.id.title)
    protected TextView titleView;

    public HasDividerTabItem(Context context) {
        super(context);
    }

    /**
     * Tabのタイトルを設定します．
     *
     * @param title タイトル
     */
    public void setTabTitle(final String title) {
        // titleView is bound only after the layout is inflated, so this must not be called
        // earlier.
        titleView.setText(title);
    }
}
