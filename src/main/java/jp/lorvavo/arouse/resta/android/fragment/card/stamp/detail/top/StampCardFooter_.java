/*
 * Concrete footer view that inflates the layout and connects the two buttons to onClickTerms and
 * onClickHistory. The constructors register the view on its own OnViewChangedNotifier.
 * onFinishInflate inflates once and fires that notifier, which calls onViewChanged to look up the
 * buttons and attach click listeners. build creates an instance and triggers the inflation right
 * away, for callers that create the view in code, such as the adapter.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampCardFooter_
    extends StampCardFooter
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes repeated onFinishInflate calls inflate and notify only once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public StampCardFooter_(Context context) {
        super(context);
        init_();
    }

    public StampCardFooter_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static StampCardFooter build(Context context) {
        StampCardFooter_ instance = new StampCardFooter_(context);
        // Inflation runs here because a view built in code gets no onFinishInflate call from the
        // framework.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_stamp_card_footer, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps the static current notifier for this view's own, so the registration lands on it.
        // It then restores the previous one so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static StampCardFooter build(Context context, AttributeSet attrs) {
        StampCardFooter_ instance = new StampCardFooter_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_terms_button = hasViews.findViewById(R.id.terms_button);
        View view_history_button = hasViews.findViewById(R.id.history_button);
        // If the layout lacks either id, that button is simply left unwired.
        if (view_terms_button!= null) {
            view_terms_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickTerms();
                }

            });
        }
        if (view_history_button!= null) {
            view_history_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickHistory();
                }

            });
        }
    }

}
