/*
 * Extends ProgressDialogFragment so that onCreate copies the message and cancelable entries of the
 * arguments Bundle into inherited fields and then calls onAfterInject, both before the superclass
 * onCreate. The nested builder writes the same keys into a Bundle that becomes the arguments of a
 * new instance. The view returned by the superclass is held only for findViewById and dropped in
 * onDestroyView.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Reads the fragment arguments and runs onAfterInject, which makes ProgressDialogFragment
 * non-cancelable.
 * builder().build() returns this type.
 */
public final class ProgressDialogFragment_
    extends ProgressDialogFragment
    implements HasViews
{

    /**
     * Same strings as the literals in the reader and the builder; they must stay equal for the
     * message to arrive.
     */
    public final static String MESSAGE_ARG = "message";

    public final static String CANCELABLE_ARG = "cancelable";

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read and setCancelable applied before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The dialog has no content view of its own, so this stays null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    /**
     * This order makes ProgressDialogFragment.onAfterInject, and its setCancelable(false), run
     * after the cancelable field has been assigned.
     */
    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        onAfterInject();
    }

    /**
     * Used as builder().message("取得中…").build().show(host, tag), as AllCouponListFragment does.
     */
    public static ProgressDialogFragment_.FragmentBuilder_ builder() {
        return new ProgressDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // A missing message leaves the spinner alone. The cancelable argument is read but
            // ProgressDialogFragment.onAfterInject ignores it.
            if (args.containsKey("message")) {
                message = args.getString("message");
            }
            if (args.containsKey("cancelable")) {
                cancelable = args.getBoolean("cancelable");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ProgressDialogFragment_.FragmentBuilder_, ProgressDialogFragment>
    {


        @Override
        public ProgressDialogFragment build() {
            ProgressDialogFragment_ fragment_ = new ProgressDialogFragment_();
            // The builder's Bundle becomes the arguments, which survive recreation, so the message
            // is read again after a configuration change.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * A null message is still stored under the key, so the reader assigns null rather than
         * keeping the field's value.
         */
        public ProgressDialogFragment_.FragmentBuilder_ message(String message) {
            args.putString("message", message);
            return this;
        }

        public ProgressDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

    }

}
