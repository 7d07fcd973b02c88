/*
 * Builds the ad list header. The constructor registers with this instance's notifier and creates a
 * fresh header adapter. build calls onFinishInflate, which inflates the layout into the view once
 * and fires the notifier. onViewChanged then binds the buttons, the page control and the looping
 * pager, and hooks the buttons to the scroll handlers.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.view.ScrollInterceptLoopViewPager;
import jp.lorvavo.arouse.resta.android.widget.PageControl;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_ad_list_header into itself, creates the pager adapter and wires the two
 * scroll buttons.
 */
public final class AdListHeaderView_
    extends AdListHeaderView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdListHeaderView_(Context context) {
        super(context);
        init_();
    }

    /**
     * onFinishInflate is called here because a view created in code gets no such call from an
     * inflater.
     */
    public static AdListHeaderView build(Context context) {
        AdListHeaderView_ instance = new AdListHeaderView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Guards against inflating the layout a second time if onFinishInflate runs again, e.g.
        // from the super call chain.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_ad_list_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The notifier swap routes the registration to this instance; the adapter is created
        // before inflation, so it already exists when the views are bound.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The header keeps its own adapter instance.
        this.headerAdapter = AdListHeaderAdapter_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        leftButton = ((Button) hasViews.findViewById(R.id.left_button));
        rightButton = ((Button) hasViews.findViewById(R.id.right_button));
        pageControl = ((PageControl) hasViews.findViewById(R.id.page_control));
        viewPager = ((ScrollInterceptLoopViewPager) hasViews.findViewById(R.id.campaign_view_pager));
        // A layout missing either button leaves that button without a listener instead of failing.
        if (rightButton!= null) {
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AdListHeaderView_.this.onClickRightButton();
                }

            });
        }
        if (leftButton!= null) {
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AdListHeaderView_.this.onClickLeftButton();
                }

            });
        }
    }

}
