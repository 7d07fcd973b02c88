/*
 * Subclass that wires LoadingImageView. The constructor registers the view for view-change events
 * and sets apiClient. The first onFinishInflate inflates the layout into this view and notifies,
 * which makes onViewChanged look up the child views and then run onAfterViews. Views created in
 * code should come from build, which calls onFinishInflate itself.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoadingImageView_ extends LoadingImageView
        implements HasViews, OnViewChangedListener
{


    /**
     * Guards against inflating the layout a second time, so the children are added only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoadingImageView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static LoadingImageView build(Context context, AttributeSet attrs) {
        LoadingImageView_ instance = new LoadingImageView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_loading_image_view, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this view's notifier current so the registration below goes to it; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering here means notifyViewChanged in onFinishInflate reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.apiClient = APIClient_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = (ImageView) hasViews.findViewById(R.id.image);
        textView = (TextView) hasViews.findViewById(R.id.text);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progress);
        // Runs only after all three fields are set, because onAfterViews uses textView.
        onAfterViews();
    }

}
