/*
 * Concrete StampCardView that fills its resource, API client and display-helper fields in every
 * constructor. It inflates the card layout into itself once and binds surfaceView before the
 * parent's onFinishInflate registers the surface callback on it. The build factories create an
 * instance and call onFinishInflate at once, for views made in code rather than inflated from XML.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.SurfaceView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampCardView_ extends StampCardView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes repeated calls to onFinishInflate inflate the layout only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StampCardView_(Context context) {
        super(context);
        init_();
    }

    public StampCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public StampCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public StampCardView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static StampCardView build(Context context) {
        StampCardView_ instance = new StampCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_stamp_card, this);
            // Notifying runs onViewChanged, so surfaceView is set before super.onFinishInflate
            // uses it.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this instance's notifier current while registering, so the listener attaches to
        // it. It then restores the previous notifier so enclosing views keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        couponDrawable = ContextCompat.getDrawable(getContext(), R.drawable.coupon_gray);
        dividerColor = ContextCompat.getColor(getContext(), R.color.divider);
        apiClient = APIClient_.getInstance_(getContext());
        displayUtils = DisplayUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static StampCardView build(Context context, AttributeSet attrs) {
        StampCardView_ instance = new StampCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static StampCardView build(Context context, AttributeSet attrs, int defStyleAttr) {
        StampCardView_ instance = new StampCardView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static StampCardView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        StampCardView_ instance = new StampCardView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast fails if the surface_view element of the layout is not a SurfaceView.
        surfaceView = ((SurfaceView) hasViews.findViewById(R.id.surface_view));
    }

}
