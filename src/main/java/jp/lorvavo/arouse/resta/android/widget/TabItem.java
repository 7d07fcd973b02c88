/*
 * A tab bar item showing an icon, a title and an optional badge. The icon and title are read from
 * the TabBarItem styled attributes in the constructor and applied once the child views are bound.
 * Selection and press states are passed on to the children, and each drawable-state change tints
 * the icon and colors the title from one color state list.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorStateListRes;

@EViewGroup(R.layout.widget_tab_item)
public class TabItem extends RelativeLayout {

    @ColorStateListRes(R.color.tab_item)
    protected ColorStateList colorStateList;

    @ViewById(R.id.image)
    protected ImageView imageView;

    @ViewById(R.id.text)
    protected TextView textView;

    @ViewById(R.id.badge)
    protected RelativeLayout badge;

    @ViewById(R.id.badge_text_view)
    protected TextView badgeTextView;

    private Drawable image;
    private String title;

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the attributes are not read, so image and title stay null.
        if (isInEditMode()) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabBarItem);
        image = typedArray.getDrawable(R.styleable.TabBarItem_tabImage);
        title = typedArray.getString(R.styleable.TabBarItem_tabTitle);
        // The TypedArray must not be used after recycle, so both values are read first.
        typedArray.recycle();
    }

    @AfterViews
    protected void onAfterViews() {
        imageView.setImageDrawable(image);
        textView.setText(title);
        // The badge starts hidden until setBadgeValue gets non-empty text.
        badge.setVisibility(GONE);
    }

    public void setBadgeValue(String value) {
        // Empty or null text hides the badge and clears its old value.
        if (TextUtils.isEmpty(value)) {
            badge.setVisibility(GONE);
            badgeTextView.setText(null);
        } else {
            badge.setVisibility(VISIBLE);
            badgeTextView.setText(value);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Falls back to the list's default color for states it does not list.
        int color = colorStateList.getColorForState(getDrawableState(), colorStateList.getDefaultColor());
        imageView.setColorFilter(color);
        textView.setTextColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Children get the same state so their own state-dependent drawing matches the tab.
        super.setSelected(selected);
        imageView.setSelected(selected);
        textView.setSelected(selected);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        imageView.setPressed(pressed);
        textView.setPressed(pressed);
    }
}
