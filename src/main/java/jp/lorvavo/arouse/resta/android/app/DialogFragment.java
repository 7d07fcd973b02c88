/*
 * Base class for dialogs that a host Fragment shows as its own child fragment and that report
 * their outcome back to it. Each show overload defaults the request code to 0 and the tag to null.
 * Showing does nothing unless the host is resumed, not detached and not being removed. Otherwise
 * the host becomes the target fragment and the dialog is added through the host's child manager.
 * Cancelling, or a subclass calling postDialogResult, sends a result code and an Intent to the
 * target's onActivityResult, or to MainActivity.onDialogResult when there is no target.
 */
package jp.lorvavo.arouse.resta.android.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.util.TextUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public abstract class DialogFragment extends android.support.v4.app.DialogFragment {

    /**
     * Key under which postDialogResult stores the dialog's tag, so one receiver can tell several
     * dialogs apart.
     */
    public static final String EXTRA_TAG = "tag";

    /**
     * Applied by onAfterInject, so the value given as an argument decides whether back or an
     * outside tap can close the dialog.
     */
    @FragmentArg
    protected boolean cancelable = true;


    public void show(Fragment fragment) {
        show(fragment, 0, null);
    }


    public void show(Fragment fragment, String tag) {
        show(fragment, 0, tag);
    }


    public void show(Fragment fragment, int requestCode) {
        show(fragment, requestCode, null);
    }


    public void show(Fragment fragment, int requestCode, String tag) {
        // Returning here means a host that is paused, detached or leaving never gets a dialog
        // added, and it gets no result either.
        if (fragment.isDetached() || fragment.isRemoving() || !fragment.isResumed()) {
            return;
        }
        // The request code comes back as the first argument of the target's onActivityResult.
        setTargetFragment(fragment, requestCode);
        // Adding to the host's child manager is what lets Fragment.dismissDialog find the dialog
        // by tag.
        FragmentManager fm = fragment.getChildFragmentManager();
        super.show(fm, tag);
    }


    @Override
    @Deprecated
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }


    @AfterInject
    protected void onAfterInject() {
        setCancelable(cancelable);
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A cancel reports RESULT_CANCELED with no data of its own, though postDialogResult still
        // adds the tag.
        postDialogResult(Activity.RESULT_CANCELED, null);
    }


    /**
     * このdialogの実行結果をターゲットフラグメントの{@link #onActivityResult}、
     * またはターゲットがない場合は{@link MainActivity}の onDialogResult に送ります。
     *
     * @param resultCode 結果コード
     * @param args       送信データ
     */
    protected void postDialogResult(int resultCode, Bundle args) {
        // Intent stays null only when there is no data and no tag, e.g. cancelling an untagged
        // dialog delivers a null Intent.
        if (args == null) {
            args = new Bundle();
        }
        if (!TextUtils.isEmpty(getTag())) {
            args.putString(EXTRA_TAG, getTag());
        }
        Intent intent = null;
        if (!args.isEmpty()) {
            intent = new Intent();
            intent.putExtras(args);
        }
        // The target fragment takes priority; with no target and a host activity that is not a
        // MainActivity, the result is dropped.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, intent);
        } else if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.onDialogResult(resultCode, intent);
        }
    }

}
