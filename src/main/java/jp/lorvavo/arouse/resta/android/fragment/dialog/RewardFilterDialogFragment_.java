/*
 * Extends RewardFilterDialogFragment and drives its setup through the lifecycle. onCreate, with
 * this instance's notifier installed, registers for view changes, reads the cancelable argument,
 * obtains the RewardManager instance and calls onAfterInject. onCreateView inflates the dialog
 * layout when the superclass returns none; onViewCreated then fires onViewChanged, which looks up
 * the two layouts, attaches the button listeners and calls onAfterViews. onDestroyView clears
 * every view reference.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.RewardManager_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies RewardFilterDialogFragment's cancelable argument, bean, views and click handlers.
 * Instances must come from builder().
 */
public final class RewardFilterDialogFragment_
    extends RewardFilterDialogFragment
    implements HasViews, OnViewChangedListener
{

    public final static String CANCELABLE_ARG = "cancelable";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier and returns the previous one; the
        // registration in init_ goes to the installed notifier, and restoring the previous one
        // afterwards keeps other components from registering with this one.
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
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container, since the FragmentManager adds the returned
        // view itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dialog_reward_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The layout fields would otherwise point into the destroyed view; onViewChanged sets them
        // again when a new view is created.
        categoryLayout = null;
        optionLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Set before any view exists, so onAfterViews can read categories and selections from it.
        rewardManager = RewardManager_.getInstance_(getActivity());
        onAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after contentView_ has been assigned, so the lookups in onViewChanged find the
        // layout's children.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RewardFilterDialogFragment_.FragmentBuilder_ builder() {
        return new RewardFilterDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        categoryLayout = ((LinearLayout) hasViews.findViewById(R.id.category_layout));
        optionLayout = ((LinearLayout) hasViews.findViewById(R.id.option_layout));
        {
            View view = hasViews.findViewById(R.id.enter_button);
            // A layout without this button leaves it unwired instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        RewardFilterDialogFragment_.this.onClickEnterButton();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.cancel_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        RewardFilterDialogFragment_.this.onClickCancelButton();
                    }

                });
            }
        }
        // Called last, so the layouts are assigned before check boxes are added to them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // cancelable is the only argument this fragment takes.
            if (args.containsKey(CANCELABLE_ARG)) {
                cancelable = args.getBoolean(CANCELABLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RewardFilterDialogFragment_.FragmentBuilder_, RewardFilterDialogFragment>
    {


        @Override
        public RewardFilterDialogFragment build() {
            RewardFilterDialogFragment_ fragment_ = new RewardFilterDialogFragment_();
            // build() hands out the subclass, since only it performs the setup above, typed as
            // RewardFilterDialogFragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public RewardFilterDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            args.putBoolean(CANCELABLE_ARG, cancelable);
            return this;
        }

    }

}
