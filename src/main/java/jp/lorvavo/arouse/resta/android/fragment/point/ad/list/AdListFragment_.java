/*
 * Subclass of AdListFragment that supplies what its annotations ask for. onCreate creates the
 * apiClient, adapter and rewardManager beans, and once the view exists the annotated views are
 * looked up, the click handlers are attached and onAfterViews is called. The beans are set before
 * AdListFragment.onCreate runs, so they already exist when it registers with the event bus. A
 * static notifier swap in onCreate ties this instance's view listener to its own notifier, which
 * onViewCreated fires. A nested builder creates instances with arguments.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.RewardManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.WrapTextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdListFragment_
    extends AdListFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only while init_ and super.onCreate run, so
        // registerOnViewChangedListener in init_ lands on this instance's notifier; the previous
        // one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups only find views in
        // an inflated layout.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if it makes one; otherwise inflates the ad list layout without
        // attaching it, leaving that to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ad_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference, including toolbar fields declared in the superclass, so
        // nothing holds the old view. Code in AdListFragment that runs after this, such as
        // getData's swipeRefresh check, must allow for these being null.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        swipeRefresh = null;
        recyclerView = null;
        filteringResultTextView = null;
        rewardCountTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = APIClient_.getInstance_(getActivity());
        adapter = AdListAdapter_.getInstance_(getActivity());
        rewardManager = RewardManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment through the notifier it was registered with in
        // init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AdListFragment_.FragmentBuilder_ builder() {
        return new AdListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout comes back as null, and the listener blocks below skip
        // it.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        swipeRefresh = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        filteringResultTextView = ((WrapTextView) hasViews.findViewById(R.id.filtering_result_text_view));
        rewardCountTextView = ((TextView) hasViews.findViewById(R.id.reward_count_text_view));
        View view_filtering_layout = hasViews.findViewById(R.id.filtering_layout);
        if (toolbarLeftButton!= null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AdListFragment_.this.onClickBackButton();
                }

            });
        }
        if (toolbarRightButton!= null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AdListFragment_.this.onClickToolbarRightButton();
                }

            });
        }
        if (view_filtering_layout!= null) {
            view_filtering_layout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AdListFragment_.this.onClickFilteringLayout();
                }

            });
        }
        // Called last so onAfterViews finds the recycler view and swipe layout already bound.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saves the superclass's bundle field under the key "bundle"; restoreSavedInstanceState_
        // reads it back from the same key during onCreate.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AdListFragment_.FragmentBuilder_, AdListFragment>
    {


        @Override
        public AdListFragment build() {
            // Always creates the subclass, so fragments built here get the bean and view wiring,
            // with the builder's arguments attached.
            AdListFragment_ fragment_ = new AdListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
