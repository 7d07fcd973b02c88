package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import jp.lorvavo.arouse.resta.android.app.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 処理中のメッセージとスピナーを表示するダイアログ
 * <p/>
 * It posts no result: the host closes it with dismissDialog(tag).
 */
@EFragment
public class ProgressDialogFragment extends DialogFragment {

    @FragmentArg
    protected String message;


    /**
     * Always non-cancelable, whatever the cancelable argument says: no host handles a cancelled
     * progress dialog, and Back would otherwise close it while the request still runs.
     */
    @Override
    protected void onAfterInject() {
        setCancelable(false);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        return dialog;
    }
}
