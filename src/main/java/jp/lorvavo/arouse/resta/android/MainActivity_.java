package jp.lorvavo.arouse.resta.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import jp.lorvavo.arouse.resta.android.util.DataManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.TabItem;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the beans, sets activity_main, binds surfaceView, the info tab and the
 * clicks of the four tabs and the QR button, then calls onAfterViews. Intents come from
 * intent(...), with no extras.
 */
public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so the registration in init_ lands on this activity's own
        // notifier. The previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // MainActivity.onCreate registers this activity with EventBus.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The views, and with them onAfterViews, come only after super.onCreate.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = APIClient_.getInstance_(this);
        dataManager = DataManager_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        surfaceView = ((SurfaceView) hasViews.findViewById(R.id.surface_view));
        infoTab = ((TabItem) hasViews.findViewById(R.id.tab_info));
        {
            // The four tabs share one listener; onClickTab receives the tapped tab.
            View.OnClickListener onClickTabListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MainActivity_.this.onClickTab(((TabItem) view));
                }

            };
            int[] tabIds = new int[] {R.id.tab_home, R.id.tab_card, R.id.tab_point, R.id.tab_info };
            for (int tabId: tabIds) {
                View view = hasViews.findViewById(tabId);
                if (view!= null) {
                    view.setOnClickListener(onClickTabListener);
                }
            }
        }
        {
            View view = hasViews.findViewById(R.id.button_qr);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        MainActivity_.this.onClickQR();
                    }

                });
            }
        }
        // Runs only after the views are bound and the listeners attached, since it uses them.
        onAfterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The fragment's activity is the context; a result goes back to the fragment.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A plain context (a service, for example) has no result to receive.
                    context.startActivity(intent, lastOptions);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
