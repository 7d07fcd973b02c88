/*
 * Subclass that feeds AdSingleFragment its two string arguments, its beans and its views. onCreate
 * sets the arguments and beans before the base onCreate, and onCreateView inflates
 * fragment_ad_single. onViewCreated fires the notifier, whose onViewChanged binds the toolbar and
 * reward views, attaches five click listeners and calls onAfterViews.
 * setDescriptionAndConditionHeight is overridden to queue the base method on the UI thread instead
 * of running it at once. onDestroyView clears the view references so that a recreated view is
 * bound afresh.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.single;

import android.os.Bundle;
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
import jp.lorvavo.arouse.resta.android.view.AdListPointView;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectTextView;
import jp.lorvavo.arouse.resta.android.widget.WrapTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies AdSingleFragment's arguments, beans, views and click handlers, and posts
 * setDescriptionAndConditionHeight to the UI thread. Instances must come from builder().
 */
public final class AdSingleFragment_
    extends AdSingleFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters, which write them, and injectFragmentArguments_,
     * which reads them.
     */
    public final static String AD_IMAGE_URL_STR_ARG = "adImageUrlStr";
    public final static String PAGE_TITLE_ARG = "pageTitle";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so that init_'s registration reaches this instance's notifier; the previous
        // notifier is restored once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the arguments, beans and restored bundle exist when the
        // base onCreate runs.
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
        // Inflates fragment_ad_single only when the base class returns no view, unattached because
        // the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ad_single, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every reference bound in onViewChanged is cleared here, so a view field added to one of
        // the two methods must be added to the other too.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        iconView = null;
        titleView = null;
        tab1View = null;
        tab2View = null;
        tab3View = null;
        pointView = null;
        priceView = null;
        adImageView = null;
        noImageTextView = null;
        reflectionView = null;
        isNewImageView = null;
        conditionTextView = null;
        conditionWrapTextView = null;
        descriptionView = null;
        enterButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Both beans use the hosting Activity as context, which is available because onCreate runs
        // after attachment.
        apiClient = APIClient_.getInstance_(getActivity());
        rewardManager = RewardManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the view exists, so the lookups in onViewChanged succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AdSingleFragment_.FragmentBuilder_ builder() {
        return new AdSingleFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks views up through this fragment's findViewById, which answers from contentView_.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        iconView = ((LoadingImageView) hasViews.findViewById(R.id.icon));
        titleView = ((TextView) hasViews.findViewById(R.id.title));
        tab1View = ((RoundRectTextView) hasViews.findViewById(R.id.tab_1));
        tab2View = ((RoundRectTextView) hasViews.findViewById(R.id.tab_2));
        tab3View = ((RoundRectTextView) hasViews.findViewById(R.id.tab_3));
        pointView = ((AdListPointView) hasViews.findViewById(R.id.point));
        priceView = ((TextView) hasViews.findViewById(R.id.price));
        adImageView = ((ImageView) hasViews.findViewById(R.id.ad_image));
        noImageTextView = ((TextView) hasViews.findViewById(R.id.no_image_text));
        reflectionView = ((TextView) hasViews.findViewById(R.id.reflection));
        isNewImageView = ((ImageView) hasViews.findViewById(R.id.is_new));
        conditionTextView = ((WrapTextView) hasViews.findViewById(R.id.condition_text_view));
        conditionWrapTextView = ((WrapTextView) hasViews.findViewById(R.id.condition_wrap_text_view));
        descriptionView = ((WrapTextView) hasViews.findViewById(R.id.description));
        enterButton = ((RoundRectButton) hasViews.findViewById(R.id.enter_button));
        {
            // Each block looks its view up again and attaches a listener only if the layout
            // contains that id.
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AdSingleFragment_.this.onClickBackButton();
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
                        AdSingleFragment_.this.onClickToolbarRightButton();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.condition_text_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AdSingleFragment_.this.onClickConditionTextView();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.condition_wrap_text_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AdSingleFragment_.this.onClickConditionWrapTextView();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.enter_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AdSingleFragment_.this.onClickEnterButton();
                    }

                });
            }
        }
        // Called last, after every view and listener is bound, so onAfterViews may use all of
        // them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing key leaves the field as it was, null on a fresh instance; e.g.
            // builder().pageTitle(t).build() leaves adImageUrlStr null.
            if (args.containsKey(AD_IMAGE_URL_STR_ARG)) {
                adImageUrlStr = args.getString(AD_IMAGE_URL_STR_ARG);
            }
            if (args.containsKey(PAGE_TITLE_ARG)) {
                pageTitle = args.getString(PAGE_TITLE_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saves the inherited bundle field so restoreSavedInstanceState_ can put it back when the
        // fragment is recreated.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    @Override
    protected void setDescriptionAndConditionHeight() {
        // Queued on the UI thread, so it runs after the texts are laid out.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Calls the base implementation directly; calling the overridden method here would
                // only queue the task again.
                AdSingleFragment_.super.setDescriptionAndConditionHeight();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AdSingleFragment_.FragmentBuilder_, AdSingleFragment>
    {


        @Override
        public AdSingleFragment build() {
            // build always returns this subclass, so the injection above applies; constructing
            // AdSingleFragment directly would skip it.
            AdSingleFragment_ fragment_ = new AdSingleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The setters chain, e.g. builder().adImageUrlStr(u).pageTitle(t).build() puts both keys
         * into the arguments that build attaches.
         */
        public AdSingleFragment_.FragmentBuilder_ adImageUrlStr(String adImageUrlStr) {
            args.putString(AD_IMAGE_URL_STR_ARG, adImageUrlStr);
            return this;
        }

        public AdSingleFragment_.FragmentBuilder_ pageTitle(String pageTitle) {
            args.putString(PAGE_TITLE_ARG, pageTitle);
            return this;
        }

    }

}
