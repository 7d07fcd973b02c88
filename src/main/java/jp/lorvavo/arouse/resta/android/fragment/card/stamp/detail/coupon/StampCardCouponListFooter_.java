/*
 * Builds the coupon list footer in code. build makes the view and calls onFinishInflate by hand,
 * which inflates the footer layout into the view and fires the notifier. onViewChanged then
 * attaches the history button's click to onClickHistory.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.content.Context;
import android.view.View;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_stamp_card_coupon_list_footer into itself and wires the history button.
 */
public final class StampCardCouponListFooter_
    extends StampCardCouponListFooter
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflate, so calling onFinishInflate a second time does not add the layout twice.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Receives this view as a listener in init_ and fires it after the inflate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StampCardCouponListFooter_(Context context) {
        super(context);
        // Only registers the listener here; no children exist until onFinishInflate inflates them.
        init_();
    }

    /**
     * A view created in code never gets onFinishInflate from a layout inflater, so it is called
     * here.
     */
    public static StampCardCouponListFooter build(Context context) {
        StampCardCouponListFooter_ instance = new StampCardCouponListFooter_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The footer layout's views become children of this view, because it is passed as the
            // root.
            inflate(getContext(), R.layout.fragment_stamp_card_coupon_list_footer, this);
            // Fires only on the first inflate, so the history listener is set once.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The superclass hook still runs on every call, whether or not inflation happened.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this view's own during registration, then put
        // back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_history_button = hasViews.findViewById(R.id.history_button);
        if (view_history_button!= null) {
            view_history_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Calls the superclass method for each tap; view is ignored.
                    onClickHistory();
                }

            });
        }
    }

}
