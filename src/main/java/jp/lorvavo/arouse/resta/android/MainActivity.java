/*
 * Hosts the tabbed main screen: it shows one fragment at a time in the main container, replaces it
 * when a tab is tapped, and keeps the info tab's badge in step with unread-count events. After its
 * views are set up, it follows any notification URL saved in preferences by opening SubActivity.
 * On each restart with a stored user it posts a resume request, then either sends a saved scheme
 * path or shows a pending bonus dialog. Error and message dialogs are tagged with Dialog names, so
 * onDialogResult can retry the right request or continue the flow.
 */
package jp.lorvavo.arouse.resta.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.event.GetBonusEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateUnreadInfoCountEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateUserEvent;
import jp.lorvavo.arouse.resta.android.fragment.card.CardFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetBonusDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.home.HomeFragment_;
import jp.lorvavo.arouse.resta.android.fragment.info.InfoFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.PointFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.readInformation.InformationType;
import jp.lorvavo.arouse.resta.android.util.DataManager;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.widget.TabItem;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity {

    /**
     * Tags for the dialogs this activity shows. onDialogResult maps a returned tag back through
     * valueOf, so each name serves as both the fragment tag and the switch key.
     */
    static private enum Dialog {
        RESUME,
        SCHEME,
        SCHEME_MESSAGE
    }

    @Bean
    protected APIClient apiClient;

    @Bean
    protected DataManager dataManager;

    @ViewById(R.id.surface_view)
    protected SurfaceView surfaceView;

    @ViewById(R.id.tab_info)
    protected TabItem infoTab;

    /**
     * Currently highlighted tab. onClickTab clears its selection before highlighting the new one,
     * so only one tab appears selected.
     */
    private TabItem prevTab;

    /**
     * Set when a GetBonusEvent arrives and cleared when the bonus dialog is shown. A bonus is
     * therefore announced once per event, and only after the resume and scheme steps have
     * finished.
     */
    private boolean isGetBonus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so badge and bonus events are received
        // for the whole life of the activity, including while it is stopped.
        EventBus.getDefault().register(this);
    }

    @AfterViews
    protected void onAfterViews() {

        /*
         * サーフェスビュー
         */
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Hides the surface view as soon as its surface first reports a size or format. It
                // then stays gone for the rest of the activity.
                surfaceView.setVisibility(View.GONE);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });

        /*
         * ホームフラグメント
         */
        Fragment fragment = HomeFragment_.builder()
                .build();

        // The home fragment is placed without a back stack entry, so pressing back on it finishes
        // the activity instead of removing the fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        transaction.commit();

        // Home is marked as the starting tab to match the fragment just placed.
        prevTab = (TabItem)findViewById(R.id.tab_home);
        prevTab.setSelected(true);

        // The badge shows the stored count only when it is positive. Passing null clears the
        // badge, so a count of zero shows nothing.
        infoTab.setBadgeValue((dataManager.getUnreadInfoCount() > 0) ? String.valueOf(dataManager.getUnreadInfoCount()): null);

        /*
         * 通知URLが保存されている場合はURLをもとに画面遷移
         */
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved target is removed as soon as it is found non-empty, so a notification URL is
        // followed only once.
        final String url = pref.getString(Define.NOTIFICATION_PARAM_URL_KEY, null);

        if (! TextUtils.isEmpty(url)) {

            SharedPreferences.Editor editor = pref.edit();
            editor.remove(Define.NOTIFICATION_PARAM_URL_KEY);
            editor.apply();

            // Anything starting with http opens in a web view. Other values are matched against
            // the app and shop detail templates, and a URL matching neither is dropped without
            // navigating.
            if (url.startsWith("http")) {

                SubActivity_.intent(this)
                        .extra(SubActivity.TYPE_KEY, SubActivity.Type.WEB_VIEW)
                        .extra("URLString", url)
                        .start();

            } else if (url.startsWith(APIDefine.INFORMATION_APP_DETAIL.replace("%s", ""))) {

                // Removing the %s placeholder from the template leaves its fixed prefix. The ID is
                // the last slash-separated segment, so a URL ending in /42 opens information 42.
                String[] array = TextUtils.split(url, "/");

                SubActivity_.intent(this)
                        .extra(SubActivity.TYPE_KEY, SubActivity.Type.INFORMATION)
                        .extra("informationType", InformationType.APP)
                        .extra("informationID", array[array.length - 1])
                        .start();

            } else if (url.startsWith(APIDefine.INFORMATION_SHOP_DETAIL.replace("%s", ""))) {

                // Same extraction as the app case, but the detail is opened as store information.
                String[] array = TextUtils.split(url, "/");

                SubActivity_.intent(this)
                        .extra(SubActivity.TYPE_KEY, SubActivity.Type.INFORMATION)
                        .extra("informationType", InformationType.STORE)
                        .extra("informationID", array[array.length - 1])
                        .start();

            }
        }


    }

    @Click({R.id.tab_home, R.id.tab_card, R.id.tab_point, R.id.tab_info})
    protected void onClickTab(TabItem v) {

        // Guards against null, since setPrevTab can store any value.
        if (prevTab != null) {
            prevTab.setSelected(false);
        }

        prevTab = v;

        v.setSelected(true);

        Fragment fragment = null;

        // Each click builds a new fragment, even when the selected tab is tapped again, so the
        // tab's screen restarts from its initial state.
        switch (v.getId()) {
            case R.id.tab_home:
                fragment = HomeFragment_.builder().build();
                break;
            case R.id.tab_card:
                fragment = CardFragment_.builder().build();
                break;
            case R.id.tab_point:
                fragment = PointFragment_.builder().build();
                break;
            case R.id.tab_info:
                fragment = InfoFragment_.builder().build();
                break;
            default:
                break;
        }

        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();

            // Popping the first entry inclusively empties the whole back stack. Screens pushed
            // inside the previous tab are discarded before the new tab's root replaces the
            // container.
            if (fragmentManager.getBackStackEntryCount() > 0) {

                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);

                fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
            transaction.commit();
        }
    }

    /**
     * Lets other code read or change the highlighted tab without going through the tab click
     * handler.
     */
    public TabItem getPrevTab() {
        return prevTab;
    }

    public void setPrevTab(TabItem tabItem) {
        prevTab = tabItem;
    }

    @Click(R.id.button_qr)
    protected void onClickQR() {

        // The QR screen opens in SubActivity, leaving the tabs and their back stack untouched.
        SubActivity_.intent(this)
                .extra(SubActivity.TYPE_KEY, SubActivity.Type.QR_CODE)
                .start();
    }

    @Override
    public void onBackPressed() {

        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager.getBackStackEntryCount() > 0) {

            // Looks up the fragment using the top entry's name. Entries must be added with a name
            // equal to the fragment's tag for custom back handling to apply.
            FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(
                    fragmentManager.getBackStackEntryCount() - 1);
            Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());

            if (fragment == null) {
                super.onBackPressed();
            } else if (fragment instanceof jp.lorvavo.arouse.resta.android.app.Fragment) {
                jp.lorvavo.arouse.resta.android.app.Fragment f = (jp.lorvavo.arouse.resta.android.app.Fragment) fragment;
                // The app's own Fragment type handles back itself. super is not called, so that
                // fragment decides whether the stack is popped.
                f.onBackPressed();
            } else {
                super.onBackPressed();
            }

        } else {
            // With nothing pushed over the tab root, back closes the activity.
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * アプリ内メッセージ未読件数通知
     */
    @Subscribe
    public void onReceiveUnreadInfoCountEvent(final UpdateUnreadInfoCountEvent event) {

        // Applies the same rule as at startup to the count carried by the event: a positive count
        // is shown and zero clears the badge.
        infoTab.setBadgeValue((event.getUnreadCount() > 0) ? String.valueOf(event.getUnreadCount()) : null);
    }

    @Subscribe
    public void onReceiveGetBonusEvent(final GetBonusEvent event) {
        isGetBonus = true;
    }

    @Override
    protected void onRestart() {

        super.onRestart();

        // The resume request is sent only when at least one User is stored. The Realm instance is
        // closed once the check is done.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<User> userList = realm.allObjects(User.class);

        if (!userList.isEmpty()) {
            updateApplicationData();
        }
        realm.close();
    }

    /**
     * 最新のアプリケーションデータを取得する
     */
    private void updateApplicationData() {

        // Stays null when no notification ID is saved, so the resume request then carries no
        // parameters. Otherwise the ID is sent as pid.
        Map<String ,String> params = null;

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final String notificationID = pref.getString(Define.NOTIFICATION_PARAM_ID_KEY, null);
        if (! TextUtils.isEmpty(notificationID)) {
            params = new HashMap<>();
            params.put("pid", notificationID);
        }

        apiClient.POST(APIDefine.RESUME, params, new DataCallback() {

            @Override
            public void onSuccess(final Map data) {

                /*
                 * プッシュ通知IDを削除
                 */
                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // The ID is cleared only after a successful resume, so a failed call followed by a
                // retry still sends it.
                if (pref.contains(Define.NOTIFICATION_PARAM_ID_KEY)) {

                    final SharedPreferences.Editor editor = pref.edit();
                    editor.remove(Define.NOTIFICATION_PARAM_ID_KEY);
                    editor.apply();
                }

                // The returned data is stored before any follow-up scheme request or dialog runs.
                dataManager.setupApplicationData(data);

                // A pending scheme path takes priority. In that case the bonus dialog waits until
                // that request finishes.
                if (hasSchemeURL()) {
                    sendSchemeURL();
                } else {
                    showGetBonusDialogIfNeed();
                }
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error errorResponseData) {

                // Tagged RESUME so that choosing retry makes onDialogResult call
                // updateApplicationData again.
                APIErrorDialogFragment_.builder()
                        .error(errorResponseData)
                        .build()
                        .show(getSupportFragmentManager(), Dialog.RESUME.name());
            }
        });
    }

    private boolean hasSchemeURL() {

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        final String path = pref.getString(Define.SCHEME_PATH_KEY, null);

        return (!TextUtils.isEmpty(path));
    }

    private void sendSchemeURL() {

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        final String path = pref.getString(Define.SCHEME_PATH_KEY, null);

        // The stored path itself is used as the request path, posted without parameters.
        apiClient.POST(path, new DataCallback() {

            @Override
            public void onSuccess(final Map data) {

                final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                final SharedPreferences.Editor editor = pref.edit();
                // Removed only on success, so a failed request can be retried from the SCHEME
                // dialog with the same path.
                editor.remove(Define.SCHEME_PATH_KEY);
                editor.apply();

                /*
                 * メールアドレス/認証状態が更新されている場合は更新
                 */
                final String email = (String) data.get("email");
                // Both values are read as strings. is_auth counts as authenticated only when it
                // equals "1", so any other non-empty value sets it false, while an empty value
                // leaves the user unchanged.
                final String is_auth = (String) data.get("is_auth");

                if ( ! TextUtils.isEmpty(email) || ! TextUtils.isEmpty(is_auth)) {

                    final Realm realm = Realm.getDefaultInstance();
                    // Changes to the current user happen inside a Realm write transaction. The
                    // event is posted after commit and close, so listeners see the saved values.
                    realm.beginTransaction();

                    final User user = User.currentUser();

                    if ( ! TextUtils.isEmpty(email)) {
                        user.setEmail(email);
                    }
                    if ( ! TextUtils.isEmpty(is_auth)) {
                        user.setIs_auth(TextUtils.equals(is_auth, "1"));
                    }

                    realm.commitTransaction();
                    realm.close();

                    EventBus.getDefault().post(new UpdateUserEvent(user));
                }

                /*
                 * メッセージが返された場合はアラートを表示
                 */
                final String message = (String) data.get("message");
                // With no message, the bonus dialog may show now. Otherwise it waits until the
                // alert's result returns through onDialogResult as SCHEME_MESSAGE.
                if (TextUtils.isEmpty(message)) {
                    showGetBonusDialogIfNeed();
                } else {
                    AlertDialogFragment_.builder()
                            .message(message)
                            .positive("OK")
                            .build()
                            .show(getSupportFragmentManager(), Dialog.SCHEME_MESSAGE.name());
                }
            }

            @Override
            public void onFailure(jp.lorvavo.arouse.resta.android.util.networking.Error error) {

                APIErrorDialogFragment_.builder()
                        .error(error)
                        .build()
                        .show(getSupportFragmentManager(), Dialog.SCHEME.name());
            }
        });
    }

    private void showGetBonusDialogIfNeed() {

        if (isGetBonus) {

            // Cleared before showing, so repeated calls show the dialog only once.
            isGetBonus = false;
            GetBonusDialogFragment_.builder().build().show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Continues the dialog-driven flow: the tag extra picks the dialog, and a retry flag re-sends
     * the matching request. A null intent or an empty tag ends here. The tag must be one of the
     * Dialog names.
     */
    public void onDialogResult(int buttonType, Intent data) {

        if (data == null) {
            return;
        }

        String tag = data.getStringExtra("tag");

        if (TextUtils.isEmpty(tag)) {
            return;
        }

        switch (Dialog.valueOf(tag)) {

            case RESUME: {
                if (data.getBooleanExtra("retry", false)) {
                    updateApplicationData();
                }
                break;
            }
            case SCHEME: {
                if (data.getBooleanExtra("retry", false)) {
                    sendSchemeURL();
                }
                break;
            }
            case SCHEME_MESSAGE:
                // The bonus dialog follows the scheme message whichever button was pressed.
                showGetBonusDialogIfNeed();
                break;
            default:
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops events from reaching the activity while it is torn down, and
        // the data manager is terminated before the superclass finishes.
        EventBus.getDefault().unregister(this);
        dataManager.terminate();
        super.onDestroy();
    }
}
