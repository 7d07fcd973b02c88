/*
 * Completes RoundRectImageView. Each constructor loads the mask and border drawables and then
 * calls onAfterInject to create the paints, so the view can draw once it has a size. No layout is
 * inflated and no listener is registered. onFinishInflate only fires this instance's notifier, and
 * only the first time.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoundRectImageView_ extends RoundRectImageView
    implements HasViews
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoundRectImageView_(Context context) {
        super(context);
        init_();
    }

    public RoundRectImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static RoundRectImageView build(Context context) {
        RoundRectImageView_ instance = new RoundRectImageView_(context);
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
        // The previous static notifier is put back at the end, so any view being built around this
        // one keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        maskDrawable = ContextCompat.getDrawable(getContext(), R.drawable.round_rect_mask);
        borderDrawable = ContextCompat.getDrawable(getContext(), R.drawable.round_rect_border_gray);
        // Called after both drawables are assigned, so all injected fields are set before the
        // paints are made.
        onAfterInject();
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RoundRectImageView build(Context context, AttributeSet attrs) {
        RoundRectImageView_ instance = new RoundRectImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

}
