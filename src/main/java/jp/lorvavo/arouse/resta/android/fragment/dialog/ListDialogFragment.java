/*
 * Shows the items argument as a tappable list in an AlertDialog, titled only when a title is
 * given, and reports the tapped row through postDialogResult.
 */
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
 * 項目の一覧から1つを選ぶダイアログ
 * <p/>
 * A tap on an item reports {@link Activity#RESULT_OK} with its position under "index" and closes
 * the dialog.
 */
@EFragment
public class ListDialogFragment extends DialogFragment {

    /**
     * Key of the tapped row's position in the result Bundle.
     */
    public static final String EXTRA_INDEX = "index";

    @FragmentArg
    protected String title;

    @FragmentArg
    protected String[] items;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A title that TextUtils.isEmpty rejects is left out, so the dialog has no title area.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle args = new Bundle();
                // which is the zero-based row: tapping the third item puts 2 under EXTRA_INDEX.
                args.putInt(EXTRA_INDEX, which);
                postDialogResult(Activity.RESULT_OK, args);
            }
        });
        return builder.create();
    }
}
