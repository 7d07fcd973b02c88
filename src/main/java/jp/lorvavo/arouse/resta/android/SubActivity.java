package jp.lorvavo.arouse.resta.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.fragment.card.members.detail.update.MembersCardUpdateFragment_;
import jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.register.MembersCardRegisterFragment_;
import jp.lorvavo.arouse.resta.android.fragment.info.detail.InfoDetailFragment_;
import jp.lorvavo.arouse.resta.android.fragment.qr.QRCodeFragment_;
import jp.lorvavo.arouse.resta.android.fragment.setting.SettingFragment_;
import jp.lorvavo.arouse.resta.android.fragment.splash.SplashFragment_;
import jp.lorvavo.arouse.resta.android.fragment.web.WebViewFragment_;
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/*
 * 各画面(Fragment)を表示するアクティビティ
 */
@EActivity(R.layout.activity_sub)
public class SubActivity extends AppCompatActivity {

    /**
     * Values passed under TYPE_KEY as a serializable extra. Each one selects a single fragment in
     * onAfterViews and determines which extras are read.
     */
    public enum Type {
        QR_CODE,
        MEMBERS_CARD_REGISTER,
        MEMBERS_CARD_UPDATE,
        WEB_VIEW,
        SETTING,
        INFORMATION
    }

    /**
     * Intent extra key used by callers such as MainActivity.
     */
    public static final String TYPE_KEY = "type";

    @Bean
    protected APIClient apiClient;

    @Bean
    protected DataManager dataManager;

    @ViewById(R.id.surface_view)
    protected SurfaceView surfaceView;

    @AfterViews
    protected void onAfterViews() {

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Hides the surface view the first time its surface reports a size or format.
                surfaceView.setVisibility(View.GONE);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        Intent intent = getIntent();

        /*
         * スキームURLで起動された場合はパスを保存する
         */
        if (intent.getData() != null) {

            Uri uri = getIntent().getData();
            // Only the resta scheme is kept, and any other data URI is ignored.
            if (uri != null && uri.toString().startsWith("resta://")) {

                final String path = uri.toString().replace("resta:/", "");

                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                final SharedPreferences.Editor editor = pref.edit();
                // Saved rather than acted on here. MainActivity.sendSchemeURL reads it after a
                // successful resume and removes it once the request succeeds.
                editor.putString(Define.SCHEME_PATH_KEY, path);
                editor.apply();
            }
        }


        Fragment fragment = null;

        // A launch with no type extra, such as one from a link, shows the splash screen.
        if (! intent.hasExtra(TYPE_KEY)) {
            fragment = SplashFragment_.builder().build();
        } else {

            // The extra must be a Type. Card screens read cardID and barcodeType, the web view
            // reads URLString, and information reads informationType and informationID, matching
            // the names MainActivity puts.
            switch(((Type) intent.getSerializableExtra(TYPE_KEY))) {
                case QR_CODE:
                    fragment = QRCodeFragment_.builder().build();
                    break;
                case MEMBERS_CARD_REGISTER:
                    fragment = MembersCardRegisterFragment_.builder()
                            .cardID(intent.getStringExtra("cardID"))
                            .barcodeType((BarcodeType) intent.getSerializableExtra("barcodeType"))
                            .build();
                    break;
                case MEMBERS_CARD_UPDATE:
                    fragment = MembersCardUpdateFragment_.builder()
                            .cardID(intent.getStringExtra("cardID"))
                            .barcodeType((BarcodeType) intent.getSerializableExtra("barcodeType"))
                            .build();
                    break;
                case WEB_VIEW:
                    fragment = WebViewFragment_.builder()
                            .URLString(intent.getStringExtra("URLString"))
                            .isPush(false)
                            .build();
                    break;
                case SETTING:
                    fragment = SettingFragment_.builder().build();
                    break;
                case INFORMATION:
                    fragment = InfoDetailFragment_.builder()
                            .informationType((InformationType) intent.getSerializableExtra("informationType"))
                            .informationID(intent.getStringExtra("informationID"))
                            .isPush(false)
                            .build();
                    break;
                default:
                    break;
            }
        }

        // Reached when the type matches no case, leaving nothing to show.
        if (fragment == null) {
            // 適切なフラグメントを取得できなかった場合は終了
            finish();
        } else {
            // The first fragment has no back stack entry, so pressing back on it finishes the
            // activity.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {

            // Same handling as MainActivity: the top entry's name is used as the fragment tag, and
            // the app's Fragment type handles back itself without super being called.
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(
                    fragmentManager.getBackStackEntryCount() - 1);
            android.support.v4.app.Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());

            if (fragment == null) {
                super.onBackPressed();
            } else if (fragment instanceof jp.lorvavo.arouse.resta.android.app.Fragment) {
                jp.lorvavo.arouse.resta.android.app.Fragment f = (jp.lorvavo.arouse.resta.android.app.Fragment) fragment;
                f.onBackPressed();
            } else {
                super.onBackPressed();
            }

        } else {
            finish();
        }
    }
}
