/*
 * Subclass that builds the cell for use from code. The constructor resolves the text color and the
 * APIClient instance. build then inflates the cell layout into this view and assigns its child
 * views to the fields that bind relies on. The views must be looked up before bind is called, so
 * cells should be created through build rather than the bare constructor.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampCardCouponListCell_ extends StampCardCouponListCell implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating the layout twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StampCardCouponListCell_(Context context) {
        super(context);
        init_();
    }

    public static StampCardCouponListCell build(Context context) {
        StampCardCouponListCell_ instance = new StampCardCouponListCell_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_stamp_card_cell, this);
            // Triggers onViewChanged below, which fills the view fields from the newly inflated
            // layout.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this view's own notifier so the registration below lands on it, then the
        // previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        textBackgroundColor = ContextCompat.getColor(getContext(), R.color.text_background_color);
        apiClient = APIClient_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backgroundImageView = (ImageView) hasViews.findViewById(R.id.background_image_view);
        backgroundImageProgress = (ProgressBar) hasViews.findViewById(R.id.background_image_progress);
        titleTextView = (TextView) hasViews.findViewById(R.id.title_text_view);
        descTextView = (TextView) hasViews.findViewById(R.id.desc_text_view);
        expirationTextView = (TextView) hasViews.findViewById(R.id.expiration_text_view);
        remainOverlay = (LinearLayout) hasViews.findViewById(R.id.remain_overlay);
        remainTextView = (TextView) hasViews.findViewById(R.id.remain_text_view);
    }
}
