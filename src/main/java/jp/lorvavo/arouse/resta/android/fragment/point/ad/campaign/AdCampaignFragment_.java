/*
 * Fills in AdCampaignFragment's annotated parts over the fragment lifecycle. onCreate injects the
 * four arguments and fetches the APIClient and RewardManager for the activity, all before the base
 * onCreate. onCreateView inflates fragment_ad_campaign when the base returns no view.
 * onViewCreated binds the toolbar, header and list views, hooks the toolbar buttons and runs
 * onAfterViews. onDestroyView clears those view references, and the base class's network callbacks
 * check them before touching the UI. The builder writes each argument into a Bundle under the key
 * constants.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.campaign;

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

import java.util.HashMap;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.RewardManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies AdCampaignFragment's arguments, beans, views and toolbar listeners. The query
 * parameters travel as a Serializable HashMap. Instances must come from builder().
 */
public final class AdCampaignFragment_
    extends AdCampaignFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Each key is shared by one builder setter and by injectFragmentArguments_. If the two sides
     * disagree, containsKey fails and the field stays null.
     */
    public final static String AD_IMAGE_URL_STR_ARG = "adImageURLStr";
    public final static String PAGE_TITLE_ARG = "pageTitle";
    public final static String API_PATH_ARG = "apiPath";
    public final static String QUERY_PARAMS_ARG = "queryParams";

    /**
     * The root of the current view. Every lookup in onViewChanged goes through it.
     */
    private View contentView_;
    /**
     * This instance's own notifier. onViewCreated fires it to run onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current so the registration inside init_ lands on it, then puts the
        // previous one back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Arguments and beans are already set when the base onCreate runs.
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
        // The base class gets the first chance to supply the view. The layout is inflated only
        // when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_ad_campaign, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After this, adImageView and recyclerView are null, so the image callback and getData's
        // onSuccess skip their UI steps.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        adImageView = null;
        noImageTextView = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on the notifier that onCreate made current, which is this instance's own.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Fetched in onCreate, before any view exists, so getData in onAfterViews can use them.
        apiClient = APIClient_.getInstance_(getActivity());
        rewardManager = RewardManager_.getInstance_(getActivity());
        // Comes last and only brings back the saved bundle.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this as the HasViews, so each lookup reads from contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AdCampaignFragment_.FragmentBuilder_ builder() {
        return new AdCampaignFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, and a view of another type throws ClassCastException on the
        // cast.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        adImageView = ((ImageView) hasViews.findViewById(R.id.ad_image));
        noImageTextView = ((TextView) hasViews.findViewById(R.id.no_image_text));
        // onAfterViews relies on this binding, because it sets the layout manager and adapter on
        // recyclerView.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        {
            // A listener is attached only when the layout has the button. Taps call the base
            // class's back handler.
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AdCampaignFragment_.this.onClickBackButton();
                    }

                });
            }
        }
        {
            // Follows the same rule for the right button, routed to onClickToolbarRightButton.
            View view = hasViews.findViewById(R.id.toolbar_right_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AdCampaignFragment_.this.onClickToolbarRightButton();
                    }

                });
            }
        }
        // Called last, after every view field is bound, because onAfterViews uses the header views
        // and the list.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing key leaves that field null. For example, with no adImageURLStr the header
        // shows the title text instead of an image.
        if (args!= null) {
            if (args.containsKey(AD_IMAGE_URL_STR_ARG)) {
                adImageURLStr = args.getString(AD_IMAGE_URL_STR_ARG);
            }
            if (args.containsKey(PAGE_TITLE_ARG)) {
                pageTitle = args.getString(PAGE_TITLE_ARG);
            }
            if (args.containsKey(API_PATH_ARG)) {
                apiPath = args.getString(API_PATH_ARG);
            }
            if (args.containsKey(QUERY_PARAMS_ARG)) {
                // The cast holds for values stored by the builder's queryParams setter, which
                // writes a HashMap. Any other Serializable under this key would throw
                // ClassCastException.
                queryParams = ((HashMap<String, String>) args.getSerializable(QUERY_PARAMS_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Saves the base class's bundle field under "bundle". restoreSavedInstanceState_ reads it
        // back in the next onCreate.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // bundle is replaced only when there is saved state. On a fresh creation it keeps the
            // base class's value.
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AdCampaignFragment_.FragmentBuilder_, AdCampaignFragment>
    {


        @Override
        public AdCampaignFragment build() {
            // Each build makes a new instance that carries the builder's argument Bundle.
            AdCampaignFragment_ fragment_ = new AdCampaignFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AdCampaignFragment_.FragmentBuilder_ adImageURLStr(String adImageURLStr) {
            // A null URL is stored as null, and onAfterViews then shows the title text in place of
            // the image.
            args.putString(AD_IMAGE_URL_STR_ARG, adImageURLStr);
            return this;
        }

        public AdCampaignFragment_.FragmentBuilder_ pageTitle(String pageTitle) {
            // The title is used for the toolbar, the no-image text and the pushed
            // AdSingleFragment.
            args.putString(PAGE_TITLE_ARG, pageTitle);
            return this;
        }

        public AdCampaignFragment_.FragmentBuilder_ apiPath(String apiPath) {
            // The path that getData posts on the first view.
            args.putString(API_PATH_ARG, apiPath);
            return this;
        }

        public AdCampaignFragment_.FragmentBuilder_ queryParams(HashMap<String, String> queryParams) {
            // Stored as a Serializable. injectFragmentArguments_ casts it back to HashMap.
            args.putSerializable(QUERY_PARAMS_ARG, queryParams);
            return this;
        }

    }

}
