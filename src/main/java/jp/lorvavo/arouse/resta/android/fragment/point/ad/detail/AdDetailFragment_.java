/*
 * Subclass that feeds AdDetailFragment its pageIndex argument, its APIClient and RewardManager
 * beans and its views. onCreate sets the argument and beans before the base onCreate runs, and
 * onCreateView inflates the layout. onViewCreated then fires the notifier, whose onViewChanged
 * binds the toolbar and pager, wires the toolbar buttons and calls onAfterViews. onDestroyView
 * drops the view references, so each new view goes through binding and onAfterViews again, which
 * rebuilds the pager adapter.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies AdDetailFragment's argument, beans, views and toolbar listeners. Instances must come
 * from builder().
 */
public final class AdDetailFragment_
    extends AdDetailFragment
    implements HasViews, OnViewChangedListener
{

    public final static String PAGE_INDEX_ARG = "pageIndex";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this instance's notifier
        // is swapped in around it and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the argument, the beans and the restored bundle are
        // already in place when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the layout is inflated only when it returns
        // null, unattached because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ad_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the references keeps the destroyed views unreachable through this fragment
        // until onViewChanged binds the next ones.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Beans are fetched with the hosting Activity as context, so this must run while the
        // fragment is attached, which onCreate guarantees.
        apiClient = APIClient_.getInstance_(getActivity());
        rewardManager = RewardManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only once the view exists, so the lookups in onViewChanged find the inflated
        // widgets instead of null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AdDetailFragment_.FragmentBuilder_ builder() {
        return new AdDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        viewPager = ((ViewPager) hasViews.findViewById(R.id.view_pager));
        // Null checks let a layout without one of the toolbar buttons simply skip its listener.
        if (toolbarLeftButton!= null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AdDetailFragment_.this.onClickBackButton();
                }

            });
        }
        if (toolbarRightButton!= null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AdDetailFragment_.this.onClickToolbarRightButton();
                }

            });
        }
        // Last step, so onAfterViews can rely on every bound view, including viewPager.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without the key, pageIndex keeps its default 0, the first page.
            if (args.containsKey(PAGE_INDEX_ARG)) {
                pageIndex = args.getInt(PAGE_INDEX_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Round-trips the inherited bundle field under the key "bundle";
        // restoreSavedInstanceState_ reads it back during onCreate.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AdDetailFragment_.FragmentBuilder_, AdDetailFragment>
    {


        @Override
        public AdDetailFragment build() {
            AdDetailFragment_ fragment_ = new AdDetailFragment_();
            // args holds whatever the chained setters put in, e.g. builder().pageIndex(2).build()
            // gives a fragment that opens on the third page.
            fragment_.setArguments(args);
            return fragment_;
        }

        public AdDetailFragment_.FragmentBuilder_ pageIndex(int pageIndex) {
            args.putInt(PAGE_INDEX_ARG, pageIndex);
            return this;
        }

    }

}
