/*
 * The Android lifecycle drives the wiring. onCreate fills the non-view fields from the arguments,
 * the saved state and APIClient_. onCreateView keeps the root view that findViewById searches.
 * onViewCreated fires onViewChanged, which binds the view fields and click handlers and then hands
 * over to onAfterViews. The static builder writes arguments under the same keys that
 * injectFragmentArguments_ reads, and onDestroyView clears the view fields so that the next view
 * starts from fresh bindings.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon.detail;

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
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads jsonData and isPush, injects apiClient and binds the views and clicks of
 * CouponDetailFragment.
 */
public final class CouponDetailFragment_
    extends CouponDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by FragmentBuilder_ and injectFragmentArguments_; changing one without
     * the other leaves the field at its default.
     */
    public final static String JSON_DATA_ARG = "jsonData";
    public final static String IS_PUSH_ARG = "isPush";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current notifier and returns the old
        // one, so the registration inside init_ lands on this fragment. The old notifier is put
        // back afterwards so that objects built later are not attached here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the base already sees jsonData, isPush, apiClient
        // and bundle when its own onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks each button for null before wiring it.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The fixed layout is used only when the base supplies no view; attachToRoot is false
            // because the fragment manager adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_coupon_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the destroyed view hierarchy be freed while the fragment
        // instance lives on, for example on the back stack.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        couponImageView = null;
        nameTextView = null;
        descriptionTextView = null;
        expirationTextView = null;
        remainTextView = null;
        useButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiClient = APIClient_.getInstance_(getActivity());
        // Runs last in init_, and only replaces bundle when saved state exists; on a first
        // creation bundle keeps whatever the base set.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so contentView_ is already set and every lookup in
        // onViewChanged resolves against it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().jsonData(json).isPush(false).build() returns a CouponDetailFragment_
     * whose arguments carry both keys.
     */
    public static CouponDetailFragment_.FragmentBuilder_ builder() {
        return new CouponDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        couponImageView = ((LoadingImageView) hasViews.findViewById(R.id.coupon_image_view));
        nameTextView = ((TextView) hasViews.findViewById(R.id.name_text_view));
        descriptionTextView = ((TextView) hasViews.findViewById(R.id.description_text_view));
        expirationTextView = ((TextView) hasViews.findViewById(R.id.expiration_text_view));
        remainTextView = ((TextView) hasViews.findViewById(R.id.remain_text_view));
        useButton = ((RoundRectButton) hasViews.findViewById(R.id.use_button));
        // Each listener only forwards to the base handler; a view missing from the layout gets no
        // listener instead of causing a NullPointerException.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponDetailFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponDetailFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        if (useButton != null) {
            useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CouponDetailFragment_.this.onClickUseButton();
                }
            });
        }
        // Called last, once every view field is set and every listener is attached, so the base
        // can use all of them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing isPush keeps the field default, true.
            if (args_.containsKey(JSON_DATA_ARG)) {
                jsonData = args_.getString(JSON_DATA_ARG);
            }
            if (args_.containsKey(IS_PUSH_ARG)) {
                isPush = args_.getBoolean(IS_PUSH_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "bundle" must match the one read back in restoreSavedInstanceState_.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CouponDetailFragment_.FragmentBuilder_, CouponDetailFragment>
    {


        @Override
        public CouponDetailFragment build() {
            // Always returns the subclass so that the wiring above runs; the builder's accumulated
            // args become the fragment arguments.
            CouponDetailFragment_ fragment_ = new CouponDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CouponDetailFragment_.FragmentBuilder_ jsonData(String jsonData) {
            args.putString(JSON_DATA_ARG, jsonData);
            return this;
        }

        public CouponDetailFragment_.FragmentBuilder_ isPush(boolean isPush) {
            args.putBoolean(IS_PUSH_ARG, isPush);
            return this;
        }

    }

}
