/*
 * A tab item view that fills itself from its layout on first finish-inflate and then looks up its
 * title view. The constructor registers the item as a listener on its own notifier. Inflating then
 * fires that notifier, which sets titleView before the base's onFinishInflate runs.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * AndroidAnnotations subclass that inflates widget_has_divider_tab_item and binds the title view.
 * The base has only a Context constructor, so it is made in code with build(Context).
 */
public final class HasDividerTabItem_ extends HasDividerTabItem
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against a second inflation if onFinishInflate is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public HasDividerTabItem_(Context context) {
        super(context);
        init_();
    }

    public static HasDividerTabItem build(Context context) {
        HasDividerTabItem_ instance = new HasDividerTabItem_(context);
        // A view made in code gets no finish-inflate call from an inflater, so build makes it
        // here.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_has_divider_tab_item, this);
            // This runs onViewChanged, so titleView is set before super.onFinishInflate below.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The static register call acts on the current notifier, so this one is swapped in only
        // for that call, then the caller's is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = ((TextView) hasViews.findViewById(R.id.title));
    }

}
