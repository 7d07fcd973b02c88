/*
 * Extends HomeFragment and fills its fields across the lifecycle. In onCreate, with this
 * instance's notifier installed, it registers for view changes, copies the "jsonData" argument,
 * obtains the ImageUtils, APIClient and FacebookManager instances and restores the saved "bundle"
 * field. Once the view exists, onViewCreated fires onViewChanged, which assigns sixteen view
 * fields, attaches nine click listeners and finishes with onAfterViews. onDestroyView nulls those
 * sixteen fields again, and onSaveInstanceState writes the "bundle" field back so the next
 * onCreate can restore it.
 */
package jp.lorvavo.arouse.resta.android.fragment.home;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.ImageUtils_;
import jp.lorvavo.arouse.resta.android.util.facebook.FacebookManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.view.LoopViewPager;
import jp.lorvavo.arouse.resta.android.widget.PageControl;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the beans, views and clicks of HomeFragment and reads its "jsonData" argument. builder()
 * always sets an arguments Bundle, because onResume and onDestroyView use getArguments() directly.
 */
public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Same string as the literals in injectFragmentArguments_ and the builder; all three must
     * match for the argument to arrive.
     */
    public final static String JSON_DATA_ARG = "jsonData";

    private View contentView_;
    /**
     * One notifier per instance, so only this fragment's listener is called from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this notifier and returns the previous one;
        // registerOnViewChangedListener in init_ adds to whichever is installed, so it must run
        // between the two swaps.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The beans are set before super.onCreate registers the fragment with EventBus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the previous notifier back keeps later components from registering with this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A null from the superclass falls back to fragment_home, inflated without attaching
        // because the FragmentManager adds the returned view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The superclass runs first, so HomeFragment.onDestroyView still sees the view fields
        // before they are cleared; the next onViewChanged sets them again.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        campaignLayout = null;
        campaignViewPager = null;
        campaignNextButton = null;
        campaignPrevButton = null;
        campaignPageControl = null;
        profileImageView = null;
        nicknameTextView = null;
        facebookLoginButton = null;
        pointNumTextView = null;
        couponNumTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration comes first, so the listener is already in the notifier when onViewCreated
        // fires it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is available here because a fragment is attached before onCreate; the
        // beans therefore exist before any view does.
        imageUtils = ImageUtils_.getInstance_(getActivity());
        apiClient = APIClient_.getInstance_(getActivity());
        facebookManager = FacebookManager_.getInstance_(getActivity());
        // Runs last and only with saved state, so on first creation the bundle field keeps its
        // declared value.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This notifier holds only this fragment, so the call reaches onViewChanged below with
        // contentView_ already set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HomeFragment_.FragmentBuilder_ builder() {
        return new HomeFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup searches contentView_; an id missing from the layout leaves its field null,
        // and a view of another class throws ClassCastException here.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        campaignLayout = ((LinearLayout) hasViews.findViewById(R.id.campaign_layout));
        campaignViewPager = ((LoopViewPager) hasViews.findViewById(R.id.campaign_view_pager));
        campaignNextButton = ((ImageButton) hasViews.findViewById(R.id.campaign_next_button));
        campaignPrevButton = ((ImageButton) hasViews.findViewById(R.id.campaign_prev_button));
        campaignPageControl = ((PageControl) hasViews.findViewById(R.id.page_control));
        profileImageView = ((RoundRectImageView) hasViews.findViewById(R.id.profile_image_view));
        nicknameTextView = ((TextView) hasViews.findViewById(R.id.nickname_text_view));
        facebookLoginButton = ((RoundRectButton) hasViews.findViewById(R.id.facebook_login_button));
        pointNumTextView = ((TextView) hasViews.findViewById(R.id.point_num_text_view));
        couponNumTextView = ((TextView) hasViews.findViewById(R.id.coupon_num_text_view));
        {
            // Every listener below is attached only if the layout has that view; a missing one is
            // skipped without error.
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickBackButton();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.toolbar_right_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickToolbarRightButton();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.campaign_next_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickCampaignNext();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.campaign_prev_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickCampaignPrev();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.profile_image_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickProfileImage();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.nickname_text_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickNickname();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.facebook_login_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickLoginFacebook();
                    }

                });
            }
        }
        {
            // point_cell and coupon_cell only get listeners and are not kept in fields.
            View view = hasViews.findViewById(R.id.point_cell);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickPointCell();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.coupon_cell);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeFragment_.this.onClickCouponCell();
                    }

                });
            }
        }
        // Called after all fields and listeners are in place, so HomeFragment can use them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // containsKey is true even for a stored null, so builder().jsonData(null) sets the
            // field to null rather than leaving it.
            if (args.containsKey("jsonData")) {
                jsonData = (args.getString("jsonData"));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match restoreSavedInstanceState_; a null bundle is saved as null and comes
        // back as null.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads back the Bundle that onSaveInstanceState stored under the same key.
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<HomeFragment_.FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            // Always the subclass, typed as HomeFragment, so callers get an instance that performs
            // the setup above.
            HomeFragment_ fragment_ = new HomeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the same builder so calls chain, as in builder().jsonData(json).build().
         */
        public HomeFragment_.FragmentBuilder_ jsonData(String jsonData) {
            args.putString("jsonData", jsonData);
            return this;
        }

    }

}
