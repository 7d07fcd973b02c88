/*
 * Subclass of InfoDetailFragment that copies its fragment arguments into fields, gets its API
 * client and DataManager, supplies the fragment_info_detail layout when the parent returns no
 * view, and binds the toolbar and text views. init_ runs in a fixed order inside onCreate:
 * listener registration, arguments, beans, then the saved "bundle", all before super.onCreate.
 * onViewCreated fires this instance's notifier, which calls onViewChanged; it binds the views,
 * wires the toolbar buttons and calls onAfterViews last. The builder writes the same three keys
 * that injectFragmentArguments_ reads back.
 */
package jp.lorvavo.arouse.resta.android.fragment.info.detail;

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
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.util.DataManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies InfoDetailFragment's arguments, beans, views and toolbar listeners. Missing keys keep
 * the field defaults (isPush true). Instances must come from builder().
 */
public final class InfoDetailFragment_
    extends InfoDetailFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder methods and injectFragmentArguments_; both sides must
     * use the same string or the value is silently ignored.
     */
    public final static String INFORMATION_TYPE_ARG = "informationType";
    public final static String INFORMATION_ID_ARG = "informationID";
    public final static String IS_PUSH_ARG = "isPush";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous static notifier is returned and restored after super.onCreate, so only the
        // registration made in init_ goes to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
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
        // A view from the parent takes precedence; fragment_info_detail is inflated only when it
        // returns null, with attachToRoot false because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_info_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every view bound in onViewChanged is nulled here; InfoDetailFragment tests titleTextView
        // for null to tell that its view is gone.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        titleTextView = null;
        dateTextView = null;
        bodyTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before anything else in onCreate, so the fields hold their values by
        // the first onAfterViews and getData.
        injectFragmentArguments_();
        apiClient = APIClient_.getInstance_(getActivity());
        dataManager = DataManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, and through it onAfterViews, once per created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InfoDetailFragment_.FragmentBuilder_ builder() {
        return new InfoDetailFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        titleTextView = ((TextView) hasViews.findViewById(R.id.title_text_view));
        dateTextView = ((TextView) hasViews.findViewById(R.id.date_text_view));
        bodyTextView = ((TextView) hasViews.findViewById(R.id.body_text_view));
        {
            // The button is found again by id instead of using toolbarLeftButton; both refer to
            // the same view in this layout.
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        InfoDetailFragment_.this.onClickBackButton();
                    }

                });
            }
        }
        {
            // Wired even when the button is hidden in push style; the click handler itself checks
            // isPush.
            View view = hasViews.findViewById(R.id.toolbar_right_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        InfoDetailFragment_.this.onClickToolbarRightButton();
                    }

                });
            }
        }
        // Called last so every text view is set; it runs again on each re-created view, where the
        // cached information is redrawn.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        // With no arguments at all, the three fields keep their defaults: null type, null id and
        // isPush true.
        Bundle args = getArguments();
        if (args!= null) {
            // containsKey guards each read so an absent key keeps the field's default;
            // Bundle.getBoolean alone would give false for a missing isPush and switch to modal
            // style.
            if (args.containsKey(INFORMATION_TYPE_ARG)) {
                informationType = ((InformationType) args.getSerializable(INFORMATION_TYPE_ARG));
            }
            if (args.containsKey(INFORMATION_ID_ARG)) {
                informationID = args.getString(INFORMATION_ID_ARG);
            }
            if (args.containsKey(IS_PUSH_ARG)) {
                isPush = args.getBoolean(IS_PUSH_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The key "bundle" must match the one read in restoreSavedInstanceState_.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // No saved state on first creation, so bundle keeps its current value.
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InfoDetailFragment_.FragmentBuilder_, InfoDetailFragment>
    {


        @Override
        public InfoDetailFragment build() {
            InfoDetailFragment_ fragment_ = new InfoDetailFragment_();
            // Whatever keys the methods below put into args become the fragment's arguments, read
            // back in injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        public InfoDetailFragment_.FragmentBuilder_ informationType(InformationType informationType) {
            // The enum is stored as a Serializable and read back with getSerializable under the
            // same key.
            args.putSerializable(INFORMATION_TYPE_ARG, informationType);
            return this;
        }

        public InfoDetailFragment_.FragmentBuilder_ informationID(String informationID) {
            args.putString(INFORMATION_ID_ARG, informationID);
            return this;
        }

        public InfoDetailFragment_.FragmentBuilder_ isPush(boolean isPush) {
            // Passing false selects the modal style, with a close button that finishes the
            // activity.
            args.putBoolean(IS_PUSH_ARG, isPush);
            return this;
        }

    }

}
