/*
 * Base fragment for screens that share a toolbar layout. After views bind, a toolbar found in the
 * layout becomes the support action bar and the root view is painted white. Helpers switch the
 * title between text and logo, show or hide the left back button and the right button, and drive a
 * progress bar. The toolbar helpers do nothing when the layout has no toolbar, while the progress
 * helpers need toolbar_progress to be present. Back handling first hides the keyboard, then pops
 * this fragment's back stack or finishes the activity.
 */
package jp.lorvavo.arouse.resta.android.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.DrawableRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EFragment
public abstract class Fragment extends android.support.v4.app.Fragment {

    /**
     * Saved and restored with the instance state, so contents subclasses put here survive
     * recreation.
     */
    @InstanceState
    protected Bundle bundle;

    /********************************************************************************
     * toolbar
     */
    @ViewById(R.id.toolbar)
    protected Toolbar          toolbar;
    /**
     * Each view is null when the layout lacks its id; helpers that test only toolbar assume a
     * layout with a toolbar also holds these views.
     */
    @ViewById(R.id.toolbar_progress)
    protected ProgressBar      toolbarProgress;
    @ViewById(R.id.toolbar_left_button)
    protected ImageButton      toolbarLeftButton;
    @ViewById(R.id.toolbar_right_button)
    protected ImageButton      toolbarRightButton;
    @ViewById(R.id.toolbar_title_text_view)
    protected TextView         toolbarTitleTextView;
    @ViewById(R.id.toolbar_title_image_view)
    protected ImageView        toolbarImageView;


    @CallSuper
    @AfterViews
    protected void onAfterViews() {
        // toolbarが存在するレイアウトの場合はアクションバーとして設定する
        if (toolbar != null) {
            // The cast requires the host activity to be an AppCompatActivity, or it throws
            // ClassCastException.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar(toolbar);
        }
        getView().setBackgroundColor(Color.WHITE);
    }


    /**
     * {@link #toolbar} の タイトルテキスト部分に文字列を表示し、
     * タイトル部分の画像を削除します。
     *
     * @param title 表示文字列
     */
    protected void setTitle(String title) {
        if (toolbar != null) {
            // Clearing the image and hiding it leaves the title text alone in the title area;
            // setLogo does the reverse.
            toolbarImageView.setImageBitmap(null);
            toolbarImageView.setVisibility(View.GONE);
            toolbarTitleTextView.setText(title);
        }
    }


    /**
     * {@link #toolbar} の タイトルテキスト部分にロゴを表示します。
     */
    protected void setLogo() {
        if (toolbar != null) {
            toolbarTitleTextView.setText(null);
            toolbarImageView.setImageResource(R.drawable.logo);
            toolbarImageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * {@link #toolbar} のデフォルトの戻るボタンを表示します
     * <p/>
     * デフォルトの戻るボタンをクリックしたときの
     * アクションは {@link #onBackPressed()} です。
     */
    protected void showBackButton() {
        if (toolbar != null) {
            // Clicks on this button reach onClickBackButton, which calls onBackPressed.
            toolbarLeftButton.setImageResource(R.drawable.backward);
            toolbarLeftButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * {@link #toolbar} の戻るボタンを非表示にします。
     */
    protected void hideBackButton() {
        if (toolbar != null) {
            // GONE rather than INVISIBLE, so the title area can use the button's space.
            toolbarLeftButton.setImageBitmap(null);
            toolbarLeftButton.setVisibility(View.GONE);
        }
    }


    /**
     * {@link #toolbar} の 戻るボタンクリック後のアクションです。
     */
    @Click(R.id.toolbar_left_button)
    protected void onClickBackButton() {
        // Delegating means a subclass that overrides onBackPressed changes the toolbar button too.
        onBackPressed();
    }


    /**
     * toolbar右ボタンの画像を設定し、表示します。
     * @param drawableID 設定画像ID
     */
    protected void setRightToolbarButton(@DrawableRes int drawableID) {
        if (toolbar != null) {
            // Any drawable resource is accepted; clicks go to onClickToolbarRightButton, which
            // subclasses override.
            toolbarRightButton.setImageResource(drawableID);
            toolbarRightButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * toolbar右ボタンを非表示にします。
     */
    protected void hideRightToolbarButton() {
        if (toolbar != null) {
            toolbarRightButton.setImageBitmap(null);
            toolbarRightButton.setVisibility(View.GONE);
        }
    }


    /**
     * toolbar右ボタンクリック後のアクション
     */
    @Click(R.id.toolbar_right_button)
    protected void onClickToolbarRightButton() {

    }


    /**
     * {@link #toolbar} のプログレスバーを表示します。
     * <p/>
     * 非表示にする場合は {@link #hideToolbarProgress()}を呼出します。
     */
    protected void showToolbarProgress() {
        // Resetting to 0 keeps a new run from starting at the last value shown.
        toolbarProgress.setProgress(0);
        toolbarProgress.setVisibility(View.VISIBLE);
    }


    /**
     * {@link #toolbar} のプログレスバーを非表示にします
     */
    protected void hideToolbarProgress() {
        toolbarProgress.setProgress(0);
        toolbarProgress.setVisibility(View.GONE);
    }


    /**
     * {@link #toolbar} のプログレスバーを指定した進捗まで表示します。
     *
     * @param percentage 表示進捗
     */
    protected void setToolbarProgress(int percentage) {
        // A hidden bar is shown first, so callers may skip showToolbarProgress, e.g.
        // setToolbarProgress(40) on a hidden bar shows it at 40.
        if (View.GONE == toolbarProgress.getVisibility()) {
            toolbarProgress.setVisibility(View.VISIBLE);
        }
        toolbarProgress.setProgress(percentage);
    }


    /**
     * Looks only in this fragment's child manager, where the show methods of DialogFragment place
     * dialogs; an unknown tag does nothing. A reply that comes after the app was left still
     * dismisses its dialog.
     */
    protected void dismissDialog(String tag) {
        android.support.v4.app.Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (fragment != null && fragment instanceof android.support.v4.app.DialogFragment) {
            android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) fragment;
            dialog.dismissAllowingStateLoss();
        }
    }


    /**
     * 戻るボタンまたは端末の戻るボタン押下後の処理
     */
    public void onBackPressed() {
        // Hidden before navigation, while this fragment still has its view and focus.
        hideSoftwareKeyboard();
        // getFragmentManager is the manager holding this fragment, so with a back stack count of 0
        // the whole activity finishes.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }


    protected void hideSoftwareKeyboard() {
        // The focus check also guards the last line, which needs the focused view's window token.
        if (getView() == null
                || getActivity() == null || getActivity().getCurrentFocus() == null) {
            return;
        }
        // Focus moves to the root view so the text field gives it up; requestFocus fails on a view
        // that is not focusable.
        if (!getView().isFocusable()) {
            getView().setFocusable(true);
        }
        getView().requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
