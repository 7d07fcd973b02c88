/*
 * Runtime subclass of the settings fragment that fills its annotated members. onCreate injects the
 * adapter and API client and restores the saved bundle. onCreateView supplies the layout, and
 * onViewCreated triggers onViewChanged, which binds the toolbar views and the recycler view, sets
 * the toolbar click handlers and finally calls onAfterViews. onDestroyView drops every view
 * reference so the next view creation binds them again. Instances come from FragmentBuilder_.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.notification;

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

public final class SettingNotificationFragment_
    extends SettingNotificationFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this fragment's own notifier is installed, so
        // registerOnViewChangedListener attaches the fragment to it. The previous notifier is put
        // back afterwards so that other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, since no content view is held
        // then.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class takes precedence, and the layout is inflated only
        // when none is returned.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting_notification, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // Both beans are obtained with the activity as context, so this needs the fragment to be
        // attached by onCreate.
        adapter = SettingNotificationListAdapter_.getInstance_(getActivity());
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This leads to onViewChanged and then onAfterViews, so the adapter and the recycler view
        // are set up again after every view creation.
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
        // Each toolbar button is looked up by id and may be absent from the layout, so its click
        // handler is attached only when it is found.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickBackButton();
                }

            }

            );
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickToolbarRightButton();
                }

            }

            );
        }
        // Called last, so onAfterViews can rely on every view field being assigned.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Stores the parent's bundle field under "bundle", and restoreSavedInstanceState_ reads it
        // back from that key when the fragment is recreated.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingNotificationFragment>
    {


        @Override
        public SettingNotificationFragment build() {
            // The builder always creates this subclass, so fields are injected, and it passes on
            // the arguments collected by the builder.
            SettingNotificationFragment_ fragment_ = new SettingNotificationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
