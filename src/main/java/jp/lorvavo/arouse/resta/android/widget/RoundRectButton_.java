/*
 * Completes RoundRectButton by reading the corner radius dimension into cornerRadius right after
 * each parent constructor. No layout is inflated and no views are looked up. onFinishInflate only
 * fires this instance's notifier once. The build methods call it so buttons made in code go
 * through the same step as XML ones.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RoundRectButton_ extends RoundRectButton
    implements HasViews
{

    /**
     * Limits the notifier firing to the first onFinishInflate.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RoundRectButton_(Context context) {
        super(context);
        init_();
    }

    public RoundRectButton_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RoundRectButton_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static RoundRectButton build(Context context) {
        RoundRectButton_ instance = new RoundRectButton_(context);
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
        // The previous static notifier is restored afterwards, so any view being built around this
        // one keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Until this line cornerRadius is 0, including while setAttributeSet runs in the parent
        // constructor. The rounded shapes read it only at draw time.
        cornerRadius = getContext().getResources().getDimension(R.dimen.round_rect_corner_radius);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RoundRectButton build(Context context, AttributeSet attrs) {
        RoundRectButton_ instance = new RoundRectButton_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RoundRectButton build(Context context, AttributeSet attrs, int defStyleAttr) {
        RoundRectButton_ instance = new RoundRectButton_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

}
