/*
 * Supplies the beans, views and delayed call that SplashFragment declares through annotations.
 * onCreate installs its own notifier while init_ registers this fragment, fetches the DataManager
 * and APIClient instances and restores saved state. After the layout is inflated, onViewCreated
 * fires onViewChanged, which looks up each view and attaches click listeners before calling
 * onAfterViews, so views are bound before the launch logic runs. onDestroyView clears the view
 * references, and FragmentBuilder_ creates instances with their arguments.
 */
package jp.lorvavo.arouse.resta.android.fragment.splash;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DataManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashFragment_ extends SplashFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registerOnViewChangedListener call inside init_ land on this
        // fragment's own notifier, and restoring the previous one afterwards leaves the outer
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        // Before onCreateView has run and after onDestroyView, every lookup yields null.
        if (contentView_ == null) {
            return null;
        }
        return (contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view is used when it returns one; otherwise the splash layout is inflated
        // without being attached to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_splash, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old views be collected while the fragment stays on the back
        // stack, and onViewChanged assigns fresh ones when the view is rebuilt.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        logo = null;
        loginButton = null;
        registButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dataManager = DataManager_.getInstance_(getActivity());
        apiClient = APIClient_.getInstance_(getActivity());
        // Running before super.onCreate puts the saved bundle back in place before the
        // superclass's onCreate runs.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after super.onViewCreated, so binding and onAfterViews happen only once the view
        // exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        logo = ((ImageView) hasViews.findViewById(R.id.logo));
        loginButton = ((RoundRectButton) hasViews.findViewById(R.id.login_button));
        registButton = ((RoundRectButton) hasViews.findViewById(R.id.regist_button));
        // Each listener is attached only if its view exists in the inflated layout, so a missing
        // toolbar button is skipped rather than failing.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickToolbarRightButton();
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickLoginButton();
                }
            });
        }
        if (registButton != null) {
            registButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickRegistButton();
                }
            });
        }
        // Called last so onAfterViews sees every bound view and listener.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Stores the inherited bundle field under "bundle", the key restoreSavedInstanceState_
        // reads back.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    @Override
    protected void dataCheck() {
        // Posts the real dataCheck to the UI thread after 1000 ms, the same value as
        // SPLASH_DURATION, so both numbers must match for the splash wait to be what
        // SplashFragment declares.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashFragment_.super.dataCheck();
            }
        }, 1000L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SplashFragment> {

        @Override
        public SplashFragment build() {
            SplashFragment_ fragment_ = new SplashFragment_();
            // The builder's args become the fragment's arguments, so values set on the builder
            // reach the new instance.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
