package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import jp.lorvavo.arouse.resta.android.app.DialogFragment;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * タイトル、メッセージ、OK/キャンセルボタンを持つアラートダイアログ
 * <p/>
 * Every button reports {@link Activity#RESULT_OK} with the pressed button
 * ({@link DialogInterface#BUTTON_POSITIVE} or {@link DialogInterface#BUTTON_NEGATIVE}) under
 * "button"; Back or a tap outside reports RESULT_CANCELED.
 */
@EFragment
public class AlertDialogFragment extends DialogFragment {

    public static final String EXTRA_BUTTON = "button";

    @FragmentArg
    protected String title;

    @FragmentArg
    protected String message;

    @FragmentArg
    protected String positive;

    @FragmentArg
    protected String negative;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each text is optional: a missing title, message or negative button is left out.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, onClickListener);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, onClickListener);
        }
        return builder.create();
    }


    private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog closes by itself after the click.
            Bundle args = new Bundle();
            args.putInt(EXTRA_BUTTON, which);
            postDialogResult(Activity.RESULT_OK, args);
        }
    };
}
