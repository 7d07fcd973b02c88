/*
 * Builds UsePointStoreListFragment with its four arguments and runs its setup across the
 * lifecycle. builder() puts money, point, exchangeType and exchangeIdentifier into a Bundle.
 * Before the base onCreate runs, onCreate copies them into the fields, obtains the APIClient and
 * restores the saved bundle. Once the view exists, onViewChanged binds the views, wires the
 * toolbar and exchange buttons and then calls onAfterViews. onDestroyView drops the view
 * references.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use.storelist;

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
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies UsePointStoreListFragment's arguments, bean, views and click handlers. Instances
 * must come from builder().
 */
public final class UsePointStoreListFragment_
    extends UsePointStoreListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectFragmentArguments_. Each setter and its
     * matching lookup must use the same string, or the field stays at its default.
     */
    public final static String MONEY_ARG = "money";
    public final static String POINT_ARG = "point";
    public final static String EXCHANGE_TYPE_ARG = "exchangeType";
    public final static String EXCHANGE_IDENTIFIER_ARG = "exchangeIdentifier";

    /**
     * Root view from onCreateView. findViewById answers null while this is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current while init_ registers the listener, then restores
        // the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments, the API client and the saved bundle are all set before super.onCreate runs.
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
        // Falls back to inflating the layout unattached when the base class returns no view. The
        // fragment manager attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_use_point_store_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears references into the destroyed view tree. The next onViewChanged binds fresh ones.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        exchangeTextView = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Set in onCreate, before any view exists, so getData called from onAfterViews finds the
        // client ready.
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only once contentView_ exists, since every lookup goes through it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UsePointStoreListFragment_.FragmentBuilder_ builder() {
        return new UsePointStoreListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        exchangeTextView = ((TextView) hasViews.findViewById(R.id.exchange_text_view));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        {
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePointStoreListFragment_.this.onClickBackButton();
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
                        UsePointStoreListFragment_.this.onClickToolbarRightButton();
                    }

                });
            }
        }
        {
            // The exchange button only opens the confirmation dialog, via onClickExchangeButton.
            View view = hasViews.findViewById(R.id.exchange_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UsePointStoreListFragment_.this.onClickExchangeButton();
                    }

                });
            }
        }
        // Runs after all fields are bound, since onAfterViews uses exchangeTextView and
        // recyclerView.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // Missing keys leave money and point at 0 and the two strings at null.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(MONEY_ARG)) {
                money = args.getInt(MONEY_ARG);
            }
            if (args.containsKey(POINT_ARG)) {
                point = args.getInt(POINT_ARG);
            }
            if (args.containsKey(EXCHANGE_TYPE_ARG)) {
                exchangeType = args.getString(EXCHANGE_TYPE_ARG);
            }
            if (args.containsKey(EXCHANGE_IDENTIFIER_ARG)) {
                exchangeIdentifier = args.getString(EXCHANGE_IDENTIFIER_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saves the base class's bundle field under the key "bundle". restoreSavedInstanceState_
        // reads the same key back.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UsePointStoreListFragment_.FragmentBuilder_, UsePointStoreListFragment>
    {


        @Override
        public UsePointStoreListFragment build() {
            UsePointStoreListFragment_ fragment_ = new UsePointStoreListFragment_();
            // The builder's Bundle becomes the fragment's arguments, which are read back in
            // onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one key and returns this, so calls can be chained, as in
         * builder().money(500).point(500).build().
         */
        public UsePointStoreListFragment_.FragmentBuilder_ money(int money) {
            args.putInt(MONEY_ARG, money);
            return this;
        }

        public UsePointStoreListFragment_.FragmentBuilder_ point(int point) {
            args.putInt(POINT_ARG, point);
            return this;
        }

        public UsePointStoreListFragment_.FragmentBuilder_ exchangeType(String exchangeType) {
            args.putString(EXCHANGE_TYPE_ARG, exchangeType);
            return this;
        }

        public UsePointStoreListFragment_.FragmentBuilder_ exchangeIdentifier(String exchangeIdentifier) {
            args.putString(EXCHANGE_IDENTIFIER_ARG, exchangeIdentifier);
            return this;
        }

    }

}
