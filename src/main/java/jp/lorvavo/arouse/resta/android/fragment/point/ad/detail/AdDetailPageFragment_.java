/*
 * Binds the ad detail page's layout views into the parent fragment's fields, attaches its click
 * handlers and keeps its `bundle` field across saved state. During onCreate this fragment's own
 * notifier is swapped in so that init_ registers the fragment as its listener and restores
 * `bundle`, all before the parent's onCreate runs. onCreateView then supplies the content view,
 * and onViewCreated fires the notifier, which runs onViewChanged to look up views, wire listeners
 * and finally call onAfterViews. onDestroyView drops every view reference, so the next view
 * creation binds fresh ones, and the nested builder creates instances with arguments attached.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.detail;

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

public final class AdDetailPageFragment_
    extends AdDetailPageFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root of the current view hierarchy; every lookup in findViewById goes through it, and it is
     * null before onCreateView and after onDestroyView.
     */
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is put back after the parent's onCreate, so only the
        // registration in init_ goes to this fragment's notifier and registrations elsewhere are
        // not redirected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no content view yet (or after it is destroyed), lookups return null instead of
        // throwing, so bound fields would simply be null.
        if (contentView == null) {
            return null;
        }
        return contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence; the default layout is inflated only as
        // a fallback, and it is not attached to the container because the framework attaches the
        // returned view itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ad_detail_page, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The references are cleared so the destroyed hierarchy is not held while the fragment
        // lives on, for example on the back stack; onViewChanged binds new views when the view is
        // recreated.
        contentView = null;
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
        reflectionView = null;
        conditionTextView = null;
        conditionWrapTextView = null;
        descriptionView = null;
        enterButton = null;
        isNewImageView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs first, so at that point the view fields have not been
        // assigned yet for the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout uses that widget type; a different type would throw
        // ClassCastException, while a missing id just leaves the field null.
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
        reflectionView = ((TextView) hasViews.findViewById(R.id.reflection));
        conditionTextView = ((WrapTextView) hasViews.findViewById(R.id.condition_text_view));
        conditionWrapTextView = ((WrapTextView) hasViews.findViewById(R.id.condition_wrap_text_view));
        descriptionView = ((WrapTextView) hasViews.findViewById(R.id.description));
        enterButton = ((RoundRectButton) hasViews.findViewById(R.id.enter_button));
        isNewImageView = ((ImageView) hasViews.findViewById(R.id.is_new));
        {
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            // A handler is attached only when the layout contains that view, so a layout without
            // the button still binds without error.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AdDetailPageFragment_.this.onClickBackButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.toolbar_right_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AdDetailPageFragment_.this.onClickToolbarRightButton();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.condition_text_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AdDetailPageFragment_.this.onClickConditionTextView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.condition_wrap_text_view);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AdDetailPageFragment_.this.onClickConditionWrapTextView();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.enter_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AdDetailPageFragment_.this.onClickEnterButton();
                    }

                }
                );
            }
        }
        // onAfterViews comes last so it can rely on every field and click handler being in place.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in restoreSavedInstanceState_, otherwise `bundle` is
        // lost on recreation.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state, and `bundle` keeps whatever value it
        // already had.
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    @Override
    protected void setDescriptionAndConditionHeight() {
        // The parent's implementation is queued on the UI thread with zero delay instead of
        // running inline, so this call returns before the height work is done.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AdDetailPageFragment_.super.setDescriptionAndConditionHeight();
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, AdDetailPageFragment>
    {


        @Override
        public AdDetailPageFragment build() {
            // The concrete subclass is created so that the view binding above applies; the
            // arguments collected by the builder become the fragment's arguments.
            AdDetailPageFragment_ fragment_ = new AdDetailPageFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
