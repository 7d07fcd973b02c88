/*
 * The lifecycle drives the wiring. onCreate resolves grayColor, reads the store and card JSON
 * arguments, fetches apiClient and displayUtils, and restores bundle, all before the base's
 * onCreate. onCreateView keeps the root view that findViewById searches. onViewCreated triggers
 * onViewChanged, which binds the many view fields and the arrows list, wires eight click targets
 * and finally calls onAfterViews. onDestroyView releases every view field.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Injects the beans, the gray colour and the two JSON arguments of StampCardStoreDetailFragment,
 * and binds its views and clicks. mapFragment is not injected: the base looks it up itself.
 */
public final class StampCardStoreDetailFragment_
    extends StampCardStoreDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by FragmentBuilder_ and injectFragmentArguments_; renaming one side
     * leaves the matching field unset.
     */
    public final static String JSON_STORE_DATA_ARG = "jsonStoreData";
    public final static String JSON_CARD_DATA_ARG = "jsonCardData";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the listener registered in init_ is attached
        // to it; the previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The base onCreate registers this fragment with EventBus.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when no view exists, so each click target in onViewChanged is wired only if
        // found.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The fixed layout is used only when the base returned no view.
        if (contentView_ == null) {
            // The layout holds the map <fragment>, which this inflater adds to the child manager.
            contentView_ = inflater.inflate(R.layout.fragment_stamp_card_store_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields lets the destroyed hierarchy be freed while the fragment instance
        // stays; onViewChanged binds them again for the next view.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        contentImageView = null;
        contentImageProgress = null;
        iconImageView = null;
        iconImageProgress = null;
        categoryTextView = null;
        commentLayout = null;
        commentTextView = null;
        membersCardLayout = null;
        membersCardButton = null;
        addressTextView = null;
        infoLayout = null;
        telLayout = null;
        webLayout = null;
        telTextView = null;
        webTextView = null;
        facebookLayout = null;
        facebookTextView = null;
        infoDivider1 = null;
        infoDivider2 = null;
        arrows = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // ContextCompat.getColor resolves the colour resource through the activity, so this needs
        // the fragment to be attached, which holds during onCreate.
        grayColor = ContextCompat.getColor(getActivity(), R.color.gray);
        // Arguments are read before apiClient and displayUtils are fetched and before bundle is
        // restored; none of these steps depends on another.
        injectFragmentArguments_();
        apiClient = APIClient_.getInstance_(getActivity());
        displayUtils = DisplayUtils_.getInstance_(getActivity());
        // Runs only when saved state exists, so a first creation keeps the base's bundle value.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root was stored in onCreateView just before, so the lookups in onViewChanged resolve
        // against it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().jsonStoreData(store).jsonCardData(card).build() yields a fragment
     * carrying both strings as arguments.
     */
    public static StampCardStoreDetailFragment_.FragmentBuilder_ builder() {
        return new StampCardStoreDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup may yield null when an id is missing from the layout; the field then stays
        // null.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        contentImageView = ((ImageView) hasViews.findViewById(R.id.content_image_view));
        contentImageProgress = ((ProgressBar) hasViews.findViewById(R.id.content_image_progress));
        iconImageView = ((ImageView) hasViews.findViewById(R.id.icon_image_view));
        iconImageProgress = ((ProgressBar) hasViews.findViewById(R.id.icon_image_progress));
        categoryTextView = ((TextView) hasViews.findViewById(R.id.category_text_view));
        commentLayout = ((RelativeLayout) hasViews.findViewById(R.id.comment_layout));
        commentTextView = ((TextView) hasViews.findViewById(R.id.comment_text_view));
        membersCardLayout = ((RelativeLayout) hasViews.findViewById(R.id.members_card_layout));
        membersCardButton = ((RoundRectButton) hasViews.findViewById(R.id.members_card_button));
        addressTextView = ((TextView) hasViews.findViewById(R.id.address_text_view));
        infoLayout = ((LinearLayout) hasViews.findViewById(R.id.info_layout));
        telLayout = ((LinearLayout) hasViews.findViewById(R.id.tel_layout));
        webLayout = ((LinearLayout) hasViews.findViewById(R.id.web_layout));
        telTextView = ((TextView) hasViews.findViewById(R.id.tel_text_view));
        webTextView = ((TextView) hasViews.findViewById(R.id.web_text_view));
        facebookLayout = ((LinearLayout) hasViews.findViewById(R.id.facebook_layout));
        facebookTextView = ((TextView) hasViews.findViewById(R.id.facebook_text_view));
        infoDivider1 = ((ImageView) hasViews.findViewById(R.id.info_divider_1));
        infoDivider2 = ((ImageView) hasViews.findViewById(R.id.info_divider_2));
        // Only the arrows present in the layout go into the list, in the order of the annotation.
        arrows = new ArrayList<View>();
        {
            // Each block adds an arrow only if it is found. The list is created new on every call,
            // so a new view never mixes with arrows from an earlier one.
            View view = hasViews.findViewById(R.id.tel_arrow);
            if (view != null) {
                arrows.add(view);
            }
        }
        {
            View view = hasViews.findViewById(R.id.web_arrow);
            if (view != null) {
                arrows.add(view);
            }
        }
        {
            View view = hasViews.findViewById(R.id.facebook_arrow);
            if (view != null) {
                arrows.add(view);
            }
        }
        // Each listener only forwards to a base handler and is attached only when its view exists.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        if (membersCardButton != null) {
            membersCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickOpenMembersCard();
                }
            });
        }
        // The address text is itself the click target for opening the map.
        if (addressTextView != null) {
            addressTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickOpenMap();
                }
            });
        }
        // The whole tel, web and facebook rows are clickable, not just their text views.
        if (telLayout != null) {
            telLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickTel();
                }
            });
        }
        if (webLayout != null) {
            webLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickWeb();
                }
            });
        }
        if (facebookLayout != null) {
            facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StampCardStoreDetailFragment_.this.onClickFacebook();
                }
            });
        }
        // Called last, so the base sees every bound view, the arrows list and every listener.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // The base writes a fetched store back under the same key, so a recreated fragment
            // reads the full record here.
            if (args_.containsKey(JSON_STORE_DATA_ARG)) {
                jsonStoreData = args_.getString(JSON_STORE_DATA_ARG);
            }
            // containsKey keeps a field unchanged when its key was never set, instead of
            // overwriting it with null.
            if (args_.containsKey(JSON_CARD_DATA_ARG)) {
                jsonCardData = args_.getString(JSON_CARD_DATA_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only bundle; restoreSavedInstanceState_ reads it back under the same key.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<StampCardStoreDetailFragment_.FragmentBuilder_, StampCardStoreDetailFragment>
    {


        @Override
        public StampCardStoreDetailFragment build() {
            // The subclass is built so that the injection above takes place; the builder's args
            // become the fragment's arguments.
            StampCardStoreDetailFragment_ fragment_ = new StampCardStoreDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public StampCardStoreDetailFragment_.FragmentBuilder_ jsonStoreData(String jsonStoreData) {
            args.putString(JSON_STORE_DATA_ARG, jsonStoreData);
            return this;
        }

        public StampCardStoreDetailFragment_.FragmentBuilder_ jsonCardData(String jsonCardData) {
            args.putString(JSON_CARD_DATA_ARG, jsonCardData);
            return this;
        }

    }

}
