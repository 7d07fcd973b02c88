/*
 * Wires GetBonusDialogFragment to its layout, arguments and close button at runtime. onCreate
 * registers this object with the fragment's own OnViewChangedNotifier and copies the cancelable
 * argument into its field. onCreateView keeps the superclass view, or inflates
 * fragment_dialog_get_bonus if there is none. onViewCreated then fires the notifier, so
 * onViewChanged binds the six view fields, hooks up the close button and calls onAfterViews.
 * onDestroyView clears those fields, and the nested FragmentBuilder_ attaches its Bundle to a new
 * instance.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Supplies GetBonusDialogFragment's cancelable argument, views and click handler. Instances
 * must come from builder().
 */
public final class GetBonusDialogFragment_
    extends GetBonusDialogFragment
    implements HasViews, OnViewChangedListener
{

    public final static String CANCELABLE_ARG = "cancelable";

    /**
     * Root view kept from onCreateView; findViewById searches only inside it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes onViewChangedNotifier_ the current static notifier and returns the
        // old one, so the registration in init_ lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the argument fields are already set when the superclass onCreate
        // runs.
        super.onCreate(savedInstanceState);
        // Restores the previous notifier; without this, components created later would register
        // with this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins, and the layout is inflated only as a fallback.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_dialog_get_bonus, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view tree be collected; onViewChanged fills
        // them again when a new view is created.
        contentView_ = null;
        loginBonusLayout = null;
        loginBonusTextView = null;
        nextBonusTextView = null;
        rewardBonusLayout = null;
        rewardBonusTextView = null;
        nowPointTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        onAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this object as HasViews, so every lookup goes through
        // findViewById above against contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GetBonusDialogFragment_.FragmentBuilder_ builder() {
        return new GetBonusDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the id is missing from the layout; a cast fails only if the id
        // belongs to a view of another type.
        loginBonusLayout = ((View) hasViews.findViewById(R.id.login_bonus_layout));
        loginBonusTextView = ((TextView) hasViews.findViewById(R.id.login_bonus_text_view));
        nextBonusTextView = ((TextView) hasViews.findViewById(R.id.next_bonus_text_view));
        rewardBonusLayout = ((View) hasViews.findViewById(R.id.reward_bonus_layout));
        rewardBonusTextView = ((TextView) hasViews.findViewById(R.id.reward_bonus_text_view));
        nowPointTextView = ((TextView) hasViews.findViewById(R.id.now_point_text_view));
        {
            View view = hasViews.findViewById(R.id.close_button);
            // The click listener is attached only when the layout has a close_button.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        GetBonusDialogFragment_.this.onClickCloseButton();
                    }

                });
            }
        }
        // Runs after every field is bound and the click is wired, so onAfterViews can use all of
        // them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or no cancelable key, the field keeps its current value.
        if (args!= null) {
            if (args.containsKey(CANCELABLE_ARG)) {
                cancelable = args.getBoolean(CANCELABLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GetBonusDialogFragment_.FragmentBuilder_, GetBonusDialogFragment>
    {


        @Override
        public GetBonusDialogFragment build() {
            GetBonusDialogFragment_ fragment_ = new GetBonusDialogFragment_();
            // The Bundle becomes the fragment's arguments, which Android keeps across re-creation,
            // so init_ reads the same values again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public GetBonusDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            // Uses the same key that injectFragmentArguments_ reads back.
            args.putBoolean(CANCELABLE_ARG, cancelable);
            return this;
        }

    }

}
