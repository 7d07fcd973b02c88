/*
 * A concrete fragment that inflates the list layout, fills the view fields used by
 * StampCardStoreListFragment and its base class, and builds instances with arguments. In onCreate,
 * this fragment's notifier is installed while init_ registers the listener, creates the adapter
 * and decoration beans, and restores the saved bundle. onCreateView keeps the root view so
 * findViewById can search it. onViewCreated then fires the notifier, and onViewChanged looks up
 * the toolbar and list views, attaches the toolbar button handlers and calls onAfterViews.
 * onDestroyView drops every view reference, and the next view creation looks them all up again.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store;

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

public final class StampCardStoreListFragment_ extends StampCardStoreListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The root of the current view hierarchy; it is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored only after super.onCreate, so the registration inside
        // init_ goes to this fragment's notifier alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null while there is no view, so a lookup made too early yields a null field
        // rather than an exception.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the list layout when the base class returns no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stamp_card_store_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view field is cleared so the fragment holds no destroyed views; onViewChanged sets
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
        // Both beans are obtained with the activity as their context.
        adapter = StampCardStoreListAdapter_.getInstance_(getActivity());
        decoration = StampCardStoreListDecoration_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run after the view exists, because onViewChanged reads views through
        // findViewById on contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        // A handler is attached only when the layout contains that button.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreListFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreListFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        // Called last so onAfterViews sees every view field set. It runs again each time the view
        // is recreated, which sets up the list afresh on the new RecyclerView.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the inherited bundle field under the key "bundle", which
        // restoreSavedInstanceState_ reads back when the fragment is recreated.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StampCardStoreListFragment>
    {

        @Override
        public StampCardStoreListFragment build() {
            StampCardStoreListFragment_ fragment_ = new StampCardStoreListFragment_();
            // args holds whatever was set through the builder, although StampCardStoreListFragment
            // reads its list data from the parent's arguments instead.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
