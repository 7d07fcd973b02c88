/*
 * Subclass of UsePointFragment that supplies its beans, layout and view bindings. onCreate swaps
 * in this fragment's notifier while init_ registers the listener, creates the adapter and API
 * client, and restores the bundle. onCreateView inflates fragment_use, and onViewCreated fires
 * onViewChanged, which binds recyclerView and the inherited toolbar fields, wires the toolbar
 * buttons, and finally calls onAfterViews. onDestroyView clears every bound reference.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use;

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

public final class UsePointFragment_
    extends UsePointFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ attach this fragment to its own
        // notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the adapter and apiClient already exist when
        // UsePointFragment.onCreate registers with EventBus.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins; fragment_use is inflated only when it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_use, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the superclass has closed its Realm, dropping the view references so none
        // outlive the view.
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
        // Each fragment instance gets a new adapter bound to its activity.
        adapter = UsePointListAdapter_.getInstance_(getActivity());
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists and findViewById can reach it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UsePointFragment_.FragmentBuilder_ builder() {
        return new UsePointFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar fields come from the base Fragment. The buttons get listeners only when the
        // layout contains them, since the lookups may return null.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        if (toolbarLeftButton!= null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsePointFragment_.this.onClickBackButton();
                }

            }
            );
        }
        if (toolbarRightButton!= null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UsePointFragment_.this.onClickToolbarRightButton();
                }

            }
            );
        }
        // Called last, so recyclerView is bound by the time onAfterViews uses it.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the base class's bundle field is saved, under the key "bundle"; the other state is
        // reloaded from Realm in onAfterViews.
        outState.putBundle("bundle", this.bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            this.bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UsePointFragment_.FragmentBuilder_, UsePointFragment>
    {


        @Override
        public UsePointFragment build() {
            // The new fragment takes the arguments collected by the builder.
            UsePointFragment_ fragment_ = new UsePointFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
