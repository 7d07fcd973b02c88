/*
 * Dialog base whose window fills the screen, has no title and a transparent background, and which
 * never closes on cancel. The window is sized to full screen once the activity is created.
 */
package jp.lorvavo.arouse.resta.android.app;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class FullScreenDialogFragment extends DialogFragment {

    @Override
    protected void onAfterInject() {
        // Overrides without calling super, so the cancelable argument of DialogFragment has no
        // effect here.
        setCancelable(false);
    }


    @Override
    public void setupDialog(Dialog dialog, int style) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // MATCH_PARENT in both directions makes the dialog cover the screen instead of wrapping
        // its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
