/*
 * Turns the builder's Bundle into InputDialogFragment's fields. There is no layout or view binding
 * here: the base class builds its content in onCreateDialog, so this class only copies arguments
 * in onCreate and keeps whatever view the superclass returns. FragmentBuilder_ writes each value
 * under the key that injectFragmentArguments_ reads back. build() attaches the Bundle to a new
 * instance, so the fields are filled again whenever the fragment is re-created.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Reads the fragment arguments and applies the cancelable argument for InputDialogFragment.
 * builder().build() returns this type.
 */
public final class InputDialogFragment_
    extends InputDialogFragment
    implements HasViews
{

    /**
     * These constants equal the string literals used by the builder and the reader; renaming a key
     * means changing the literal in both places.
     */
    public final static String TITLE_ARG = "title";

    public final static String MESSAGE_ARG = "message";

    public final static String DEFAULT_TEXT_ARG = "defaultText";

    public final static String MAX_LENGTH_ARG = "maxLength";

    public final static String POSITIVE_ARG = "positive";

    public final static String NEGATIVE_ARG = "negative";

    public final static String CANCELABLE_ARG = "cancelable";

    /**
     * Holds whatever the superclass onCreateView returns; nothing is inflated here.
     */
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
        // Unlike the other dialogs there is no fallback inflation, because the content lives in
        // the AlertDialog from onCreateDialog.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference so the old view can be collected.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        // onAfterInject runs with every argument field already filled.
        onAfterInject();
    }

    public static InputDialogFragment_.FragmentBuilder_ builder() {
        return new InputDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A fragment created with new and no arguments skips all injection.
        if (args!= null) {
            // Missing keys keep the field defaults: no text, no length limit and cancelable true.
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("message")) {
                message = args.getString("message");
            }
            if (args.containsKey("defaultText")) {
                defaultText = args.getString("defaultText");
            }
            if (args.containsKey("maxLength")) {
                // A value such as 20 becomes a LengthFilter of 20 characters in onCreateDialog.
                maxLength = args.getInt("maxLength");
            }
            if (args.containsKey("positive")) {
                positive = args.getString("positive");
            }
            if (args.containsKey("negative")) {
                negative = args.getString("negative");
            }
            if (args.containsKey("cancelable")) {
                cancelable = args.getBoolean("cancelable");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InputDialogFragment_.FragmentBuilder_, InputDialogFragment>
    {


        @Override
        public InputDialogFragment build() {
            InputDialogFragment_ fragment_ = new InputDialogFragment_();
            // The Bundle becomes the fragment's arguments, which Android keeps across re-creation,
            // so onCreate reads the same values again.
            fragment_.setArguments(args);
            return fragment_;
        }

        public InputDialogFragment_.FragmentBuilder_ title(String title) {
            // Passing null still stores the key, so injectFragmentArguments_ assigns null to
            // title.
            args.putString("title", title);
            return this;
        }

        public InputDialogFragment_.FragmentBuilder_ message(String message) {
            args.putString("message", message);
            return this;
        }

        public InputDialogFragment_.FragmentBuilder_ defaultText(String defaultText) {
            args.putString("defaultText", defaultText);
            return this;
        }

        public InputDialogFragment_.FragmentBuilder_ maxLength(int maxLength) {
            // For example, maxLength(8) limits the EditText to 8 characters.
            args.putInt("maxLength", maxLength);
            return this;
        }

        public InputDialogFragment_.FragmentBuilder_ positive(String positive) {
            args.putString("positive", positive);
            return this;
        }

        public InputDialogFragment_.FragmentBuilder_ negative(String negative) {
            // Without a negative label the dialog shows no negative button.
            args.putString("negative", negative);
            return this;
        }

        public InputDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            // Read back into the cancelable field by injectFragmentArguments_ during onCreate.
            args.putBoolean("cancelable", cancelable);
            return this;
        }

    }

}
