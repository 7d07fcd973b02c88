/*
 * Concrete TabItem that loads the tab color state list in its constructor. It inflates the tab
 * layout into itself once and binds the icon, title and badge views before calling onAfterViews.
 * build creates an instance and calls onFinishInflate at once, for tabs made in code.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TabItem_ extends TabItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating the layout twice.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static TabItem build(Context context, AttributeSet attrs) {
        TabItem_ instance = new TabItem_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public TabItem_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_tab_item, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers this view on its own notifier, then restores the notifier that was current
        // before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        colorStateList = ContextCompat.getColorStateList(getContext(), R.color.tab_item);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = ((ImageView) hasViews.findViewById(R.id.image));
        textView = ((TextView) hasViews.findViewById(R.id.text));
        badge = ((RelativeLayout) hasViews.findViewById(R.id.badge));
        badgeTextView = ((TextView) hasViews.findViewById(R.id.badge_text_view));

        // Runs only after all four views are assigned, since onAfterViews writes to three of them.
        onAfterViews();
    }

}
