/*
 * Subclass that fills the injected fields of AdListPointView. The constructor resolves the green
 * color and the DisplayUtils instance, and onFinishInflate notifies view-change listeners once.
 * Views made in code should come from build so that this notification runs.
 */
package jp.lorvavo.arouse.resta.android.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdListPointView_ extends AdListPointView
        implements HasViews
{


    /**
     * Limits the notification in onFinishInflate to the first call, whether that call comes from
     * build or from layout inflation.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdListPointView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static AdListPointView build(Context context, AttributeSet attrs) {
        AdListPointView_ instance = new AdListPointView_(context, attrs);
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
        // Makes this view's notifier current while the fields are set, then restores the previous
        // one so other views keep their own.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        this.greenColor = ContextCompat.getColor(getContext(), R.color.green);
        this.displayUtils = DisplayUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

}
