package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import jp.lorvavo.arouse.resta.android.app.DialogFragment;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.Error;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 通信エラーを表示するダイアログ
 * <p/>
 * The buttons follow {@link Error#getButtonType()}: POSITIVE_ONLY shows "OK", RETRY_ONLY shows
 * "リトライ" and RETRY_AND_CANCEL shows "リトライ" and "キャンセル". Every button reports
 * {@link Activity#RESULT_OK} with "retry" true for リトライ and false otherwise.
 */
@EFragment
public class APIErrorDialogFragment extends DialogFragment {

    public static final String EXTRA_RETRY = "retry";

    @FragmentArg
    protected Error error;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The server may send no title; the message is shown as it is.
        if (!TextUtils.isEmpty(error.getTitle())) {
            builder.setTitle(error.getTitle());
        }
        builder.setMessage(error.getMessage());
        switch (error.getButtonType()) {
            case POSITIVE_ONLY:
                builder.setPositiveButton("OK", createOnClickListener(false));
                break;
            case RETRY_ONLY:
                builder.setPositiveButton("リトライ", createOnClickListener(true));
                break;
            case RETRY_AND_CANCEL:
            default:
                builder.setPositiveButton("リトライ", createOnClickListener(true));
                builder.setNegativeButton("キャンセル", createOnClickListener(false));
                break;
        }
        return builder.create();
    }


    private DialogInterface.OnClickListener createOnClickListener(final boolean retry) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle args = new Bundle();
                args.putBoolean(EXTRA_RETRY, retry);
                postDialogResult(Activity.RESULT_OK, args);
            }
        };
    }
}
