/*
 * Completes RoundRectTextView by loading the corner radius dimension after the parent constructor,
 * and offers build to create one from code. onFinishInflate fires this instance's notifier once,
 * and no listener is registered on it.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoundRectTextView_ extends RoundRectTextView
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoundRectTextView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RoundRectTextView build(Context context, AttributeSet attrs) {
        RoundRectTextView_ instance = new RoundRectTextView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Set after the parent constructor returns. A rounded background set before then still
        // uses this value, because the shape reads the field only when drawing.
        cornerRadius = getContext().getResources().getDimension(R.dimen.round_rect_corner_radius);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

}
