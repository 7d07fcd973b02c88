/*
 * Subclass that drives the lifecycle of StampCardCouponListFragment. It looks up the view fields
 * once the view exists, clears them when the view is destroyed, supplies the adapter instance, and
 * saves and restores the bundle field. The order is onCreate, where the adapter is obtained and
 * the listener registered, then onCreateView, then onViewCreated, which fires onViewChanged and
 * finally onAfterViews. New instances come from builder(), which hands the builder's arguments to
 * the fragment.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.coupon;

import android.os.Bundle;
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StampCardCouponListFragment_ extends StampCardCouponListFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's own notifier is current, so the listener registration
        // in init_ is recorded on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view exists and after it is destroyed, so lookups made at those
        // times yield null fields.
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the list layout only when the parent class did not supply a view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stamp_card_coupon_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old view hierarchy be released; onViewChanged fills
        // them again when a new view is created.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Obtained once in onCreate, so one adapter serves every view this fragment instance
        // creates.
        adapter = StampCardCouponListAdapter_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        toolbarTitleTextView = (TextView) hasViews.findViewById(R.id.toolbar_title_text_view);
        toolbarImageView = (ImageView) hasViews.findViewById(R.id.toolbar_title_image_view);
        toolbarLeftButton = (ImageButton) hasViews.findViewById(R.id.toolbar_left_button);
        toolbarRightButton = (ImageButton) hasViews.findViewById(R.id.toolbar_right_button);
        toolbarProgress = (ProgressBar) hasViews.findViewById(R.id.toolbar_progress);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recycler_view);
        // Toolbar buttons may be absent from this layout, so handlers are attached only to the
        // buttons found.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardCouponListFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardCouponListFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        // Runs last so the setup in the parent class sees every field bound; it repeats each time
        // a view is created.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Stores the bundle field under the key "bundle" so restoreSavedInstanceState_ can put it
        // back after recreation.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, StampCardCouponListFragment> {

        @Override
        public StampCardCouponListFragment build() {
            StampCardCouponListFragment_ fragment_ = new StampCardCouponListFragment_();
            // args holds whatever the builder collected and becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
