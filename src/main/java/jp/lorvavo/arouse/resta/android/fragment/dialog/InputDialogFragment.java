/*
 * Builds a one-line text prompt as an AlertDialog whose title, message, initial text, length limit
 * and button labels all come from fragment arguments. onCreateDialog creates a fresh EditText and
 * stores it in editText. The shared onClickListener reads that field when a button is pressed and
 * packs the button code, plus the text for the positive button, into a Bundle for
 * postDialogResult. Title, message or buttons whose argument is empty are left out.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

import jp.lorvavo.arouse.resta.android.app.DialogFragment;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 1行の文字入力欄を持つダイアログ
 * <p/>
 * Every button reports {@link Activity#RESULT_OK} with the pressed button under
 * "button"; only the positive button adds the entered text under "input_text".
 */
@EFragment
public class InputDialogFragment extends DialogFragment {

    /**
     * The value is the DialogInterface button constant, such as BUTTON_POSITIVE (-1) or
     * BUTTON_NEGATIVE (-2).
     */
    public static final String EXTRA_BUTTON = "button";
    public static final String EXTRA_INPUT_TEXT = "input_text";

    @FragmentArg
    protected String title;

    @FragmentArg
    protected String message;

    @FragmentArg
    protected String defaultText;

    /**
     * 0 or less means no limit.
     */
    @FragmentArg
    protected int maxLength;

    @FragmentArg
    protected String positive;

    @FragmentArg
    protected String negative;

    /**
     * Set in onCreateDialog and read by onClickListener when a button is pressed.
     */
    private EditText editText;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        editText = new EditText(getActivity());
        editText.setSingleLine(true);
        if (maxLength > 0) {
            // LengthFilter caps the text length; with maxLength 10 an eleventh character is
            // blocked, including when text is pasted.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        // After a re-creation the EditText restores what the user had typed.
        if (savedInstanceState == null && defaultText != null) {
            editText.setText(defaultText);
            // Moves the cursor after the default text so typing appends to it.
            editText.setSelection(editText.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setView(editText);
        // When neither label is set the dialog has no buttons, so it never posts a result through
        // onClickListener.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, onClickListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, onClickListener);
        }
        // Returned without being shown; the DialogFragment machinery shows it.
        return builder.create();
    }


    /**
     * One listener serves both buttons, and which tells them apart.
     */
    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Bundle args = new Bundle();
            // The button code is always stored, so a host can tell a negative press from a
            // positive one.
            args.putInt(EXTRA_BUTTON, which);
            // Hosts read input_text without checking the button, so a cancel must not carry it.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Read at press time, so the result is whatever is on screen then.
                args.putString(EXTRA_INPUT_TEXT, editText.getText().toString());
            }
            postDialogResult(Activity.RESULT_OK, args);
        }
    };
}
