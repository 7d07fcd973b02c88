/*
 * Concrete fragment subclass that connects StampCardFragment to its layout and views. onCreate
 * registers the fragment on its own OnViewChangedNotifier, gets the adapter and restores saved
 * state. onCreateView inflates fragment_stamp_card unless the superclass supplies a view.
 * onViewCreated fires the notifier, so onViewChanged binds the toolbar and list fields, attaches
 * toolbar click handlers and calls onAfterViews last. onDestroyView drops those references, and
 * FragmentBuilder_ creates instances with their arguments.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.top;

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

public final class StampCardFragment_
    extends StampCardFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own during init_, so
        // registerOnViewChangedListener attaches to it. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the inflated root, so they return null while no view exists.
        return (contentView_ == null)? null :contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass wins. Otherwise the layout is inflated without attaching,
        // since the fragment manager adds the returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stamp_card, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no destroyed views while it sits on the back stack. They
        // are bound again on the next onViewCreated.
        this.contentView_ = null;
        this.toolbar = null;
        this.toolbarTitleTextView = null;
        this.toolbarImageView = null;
        this.toolbarLeftButton = null;
        this.toolbarRightButton = null;
        this.toolbarProgress = null;
        this.recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The adapter comes from StampCardAdapter_ with the hosting activity as its context.
        adapter = StampCardAdapter_.getInstance_(getActivity());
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
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        // If the layout lacks either toolbar button, that button is left without a handler.
        if (toolbarLeftButton!= null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickBackButton();
                }

            });
        }
        if (toolbarRightButton!= null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickToolbarRightButton();
                }

            });
        }
        // onAfterViews runs last, so recyclerView and the toolbar fields are already assigned when
        // it uses them.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The inherited bundle field is saved under the key "bundle", and
        // restoreSavedInstanceState_ puts it back during onCreate.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StampCardFragment>
    {


        @Override
        public StampCardFragment build() {
            StampCardFragment_ fragment_ = new StampCardFragment_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
