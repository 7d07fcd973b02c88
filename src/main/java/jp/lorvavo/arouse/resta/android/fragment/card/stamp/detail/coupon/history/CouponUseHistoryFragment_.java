/*
 * Follows the same lifecycle path as the other fragment wrappers, with one argument and no extra
 * beans. onCreate reads jsonCardData, fetches apiClient and restores bundle before the base's
 * onCreate. onCreateView keeps the root that findViewById searches. onViewCreated triggers
 * onViewChanged to bind the toolbar, the list and the empty-state label, wire the two toolbar
 * buttons and call onAfterViews. onDestroyView releases those views again.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.history;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads jsonCardData, injects apiClient and binds the toolbar and list views of
 * CouponUseHistoryFragment.
 */
public final class CouponUseHistoryFragment_
    extends CouponUseHistoryFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * FragmentBuilder_.jsonCardData writes under this key and injectFragmentArguments_ reads it,
     * so both must stay identical.
     */
    public final static String JSON_CARD_DATA_ARG = "jsonCardData";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that the listener registered in init_ is attached
        // to it, then restores the previous notifier once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs first so the base onCreate can already use jsonCardData, apiClient and a
        // restored bundle.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Yields null whenever no view exists, which the null checks in onViewChanged rely on.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fragment_history is inflated only if the base returned no view; attachToRoot is
            // false because the fragment manager attaches the view.
            contentView_ = inflater.inflate(R.layout.fragment_history, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the old hierarchy be collected while the fragment
        // survives; onViewChanged fills them again for the next view.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        listView = null;
        emptyTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is available because onCreate follows attachment in the fragment
        // lifecycle.
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view root was stored in onCreateView just before, so the lookups in onViewChanged
        // find their targets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().jsonCardData(json).build() yields a fragment whose arguments hold
     * that string under "jsonCardData".
     */
    public static CouponUseHistoryFragment_.FragmentBuilder_ builder() {
        return new CouponUseHistoryFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        listView = ((ListView) hasViews.findViewById(R.id.list_view));
        emptyTextView = ((TextView) hasViews.findViewById(R.id.empty_text_view));
        // Each listener only forwards to the base handler and is attached only when the button
        // exists in the layout.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponUseHistoryFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponUseHistoryFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        // Runs after every view and listener is in place, so the base can fill the list at that
        // point.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves jsonCardData unchanged rather than set to null.
            if (args_.containsKey(JSON_CARD_DATA_ARG)) {
                jsonCardData = args_.getString(JSON_CARD_DATA_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only the bundle field; restoreSavedInstanceState_ reads it back under the same key
        // on the next onCreate.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CouponUseHistoryFragment_.FragmentBuilder_, CouponUseHistoryFragment>
    {


        @Override
        public CouponUseHistoryFragment build() {
            // The subclass is built so that the injection above takes place; the builder's args
            // become the fragment's arguments.
            CouponUseHistoryFragment_ fragment_ = new CouponUseHistoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CouponUseHistoryFragment_.FragmentBuilder_ jsonCardData(String jsonCardData) {
            args.putString(JSON_CARD_DATA_ARG, jsonCardData);
            return this;
        }

    }

}
