/*
 * A concrete subclass that inflates the cell layout into itself and fills the child view and
 * APIClient fields that StampCardStoreListCell uses. build constructs an instance and calls
 * onFinishInflate directly. That call inflates once and then notifies the listener registered in
 * the constructor, so onViewChanged can look up the three child views. An instance must go through
 * build (or onFinishInflate) before bind, because the view fields stay null until then.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampCardStoreListCell_ extends StampCardStoreListCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice if onFinishInflate runs more than once, for example from
     * build and again from the framework.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StampCardStoreListCell_(Context context) {
        super(context);
        init_();
    }

    public static StampCardStoreListCell build(Context context) {
        StampCardStoreListCell_ instance = new StampCardStoreListCell_(context);
        // Creating the view from code does not trigger onFinishInflate, so it is called here to
        // inflate the layout.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_stamp_card_store_list_cell, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the registration below attaches to it, then
        // restores the previous one so other views being set up are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = APIClient_.getInstance_(getContext());

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the children inside this view's inflated layout. The ids must exist in that
        // layout, or the fields stay null.
        iconImageView = ((ImageView) hasViews.findViewById(R.id.icon_image_view));
        iconImageProgress = ((ProgressBar) hasViews.findViewById(R.id.icon_image_progress));
        nameTextView = ((TextView) hasViews.findViewById(R.id.name_text_view));
    }

}
