/*
 * Inflates the card header layout into the view itself and binds its name and stamp card views.
 * This happens when build is called or the framework finishes inflation, and only the first time
 * either occurs.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Context;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.widget.StampCardView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_stamp_card_header into itself and binds the name and the stamp card view.
 */
public final class StampCardHeader_
    extends StampCardHeader
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StampCardHeader_(Context context) {
        super(context);
        init_();
    }

    public static StampCardHeader build(Context context) {
        StampCardHeader_ instance = new StampCardHeader_(context);
        // Views made in code get no inflation callback, so build calls onFinishInflate itself.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The guard keeps the layout from being added twice when both build and the framework call
        // onFinishInflate.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_stamp_card_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registers with the view's own notifier and puts the previous notifier back, so only this
        // view's onViewChanged runs on inflation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both lookups run on the layout just inflated into this view.
        nameTextView = ((TextView) hasViews.findViewById(R.id.name_text_view));
        stampCardView = ((StampCardView) hasViews.findViewById(R.id.stamp_card_view));
    }

}
