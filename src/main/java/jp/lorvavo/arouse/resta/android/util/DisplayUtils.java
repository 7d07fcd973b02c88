/*
 * Converts density-independent sizes to pixels and reports screen size from the DisplayMetrics
 * captured once at injection.
 */
package jp.lorvavo.arouse.resta.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DisplayUtils {

    @RootContext
    protected Context context;

    private DisplayMetrics displayMetrics;

    @AfterInject
    protected void onAfterInject() {

        displayMetrics = context.getResources().getDisplayMetrics();
    }

    /**
     * Scales by the screen density. For example, 10 dp at density 2.75 gives 27.5.
     */
    public float getPx(float dp) {

        return dp * displayMetrics.density;
    }

    /**
     * Rounds up, so 27.5 becomes 28 and a small non-zero size never rounds down to zero.
     */
    public int getPxInPixel(float dp) {

        return (int) Math.ceil(getPx(dp));
    }

    public int getWindowWidth() {

        return displayMetrics.widthPixels;
    }

    public int getWindowHeight() {

        return displayMetrics.heightPixels;
    }
}
