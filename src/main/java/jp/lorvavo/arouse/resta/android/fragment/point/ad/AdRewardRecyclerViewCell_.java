/*
 * Builds the cell's contents in code. build creates an instance, inflates fragment_ad_list_cell
 * into it, binds the annotated fields and hooks the enter button, in that order. The constructor
 * registers the instance on its own view-change notifier. onFinishInflate inflates once and fires
 * that notifier, and its onViewChanged does the binding. A cell made with the constructor alone
 * has unbound views until onFinishInflate runs, so callers use build.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.view.AdListPointView;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectTextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_ad_list_cell into itself, binds the views and wires the enter button.
 */
public final class AdRewardRecyclerViewCell_
    extends AdRewardRecyclerViewCell
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards the inflation so that a second onFinishInflate call does not inflate the layout into
     * the cell again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdRewardRecyclerViewCell_(Context context) {
        super(context);
        init_();
    }

    public static AdRewardRecyclerViewCell build(Context context) {
        AdRewardRecyclerViewCell_ instance = new AdRewardRecyclerViewCell_(context);
        // Called by hand because a view made with new is not inflated from XML, so the framework
        // does not call onFinishInflate for it.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Passing this as the root adds the layout's views as children of this cell.
            inflate(getContext(), R.layout.fragment_ad_list_cell, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // The super call runs on every call, after the first-time inflation.
        super.onFinishInflate();
    }

    private void init_() {
        // Makes this cell's notifier current just long enough for the registration on the next
        // line to land on it, then puts the previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = ((LoadingImageView) hasViews.findViewById(R.id.icon));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        tab1View = ((RoundRectTextView) hasViews.findViewById(R.id.tab_1));
        tab2View = ((RoundRectTextView) hasViews.findViewById(R.id.tab_2));
        tab3View = ((RoundRectTextView) hasViews.findViewById(R.id.tab_3));
        pointView = ((AdListPointView) hasViews.findViewById(R.id.point));
        priceView = ((TextView) hasViews.findViewById(R.id.price));
        isNewImageView = ((ImageView) hasViews.findViewById(R.id.is_new));
        enterButton = ((RoundRectButton) hasViews.findViewById(R.id.enter_button));
        // A click listener is attached only when the layout has the button. Taps are forwarded to
        // the base class's onClickEnterButton.
        if (enterButton!= null) {
            enterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AdRewardRecyclerViewCell_.this.onClickEnterButton();
                }

            });
        }
    }

}
