/*
 * Home screen fragment that loads the user's page data from the API and shows profile, points,
 * coupon count and a looping campaign carousel. It also lets the user change the profile image,
 * nickname and Facebook link, each posted to the user update endpoint. The loaded JSON is cached
 * in the arguments under "jsonData", and onResume fetches only when that entry is empty, so
 * anything that removes it forces a reload. Dialogs are shown with Dialog enum names as tags, and
 * results that come back to onActivityResult with a "tag" extra are routed by that name to retry
 * or follow-up steps. EventBus subscriptions stay registered from onCreate to onDestroy.
 */
package jp.lorvavo.arouse.resta.android.fragment.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.gson.Gson;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.lorvavo.arouse.resta.android.MainActivity;
import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.SubActivity;
import jp.lorvavo.arouse.resta.android.SubActivity_;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.define.Define;
import jp.lorvavo.arouse.resta.android.event.GetCouponEvent;
import jp.lorvavo.arouse.resta.android.event.UpdateUserEvent;
import jp.lorvavo.arouse.resta.android.fragment.dialog.APIErrorDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.AlertDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetBonusDialogFragment;
import jp.lorvavo.arouse.resta.android.fragment.dialog.GetBonusDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.InputDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.dialog.ProgressDialogFragment_;
import jp.lorvavo.arouse.resta.android.fragment.home.coupon.AllCouponListFragment;
import jp.lorvavo.arouse.resta.android.fragment.home.coupon.AllCouponListFragment_;
import jp.lorvavo.arouse.resta.android.fragment.point.PointFragment;
import jp.lorvavo.arouse.resta.android.fragment.point.PointFragment_;
import jp.lorvavo.arouse.resta.android.model.User;
import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;
import jp.lorvavo.arouse.resta.android.util.ImageUtils;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.facebook.Callback;
import jp.lorvavo.arouse.resta.android.util.facebook.FacebookManager;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;
import jp.lorvavo.arouse.resta.android.util.networking.APIDefine;
import jp.lorvavo.arouse.resta.android.util.networking.DataCallback;
import jp.lorvavo.arouse.resta.android.util.networking.Error;
import jp.lorvavo.arouse.resta.android.view.LoopViewPager;
import jp.lorvavo.arouse.resta.android.widget.PageControl;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectImageView;
import jp.lorvavo.arouse.resta.android.widget.TabItem;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends Fragment {
    /**
     * Given to the campaign pager adapter; a result with this request code carries a "link" extra
     * that onActivityResult opens.
     */
    private static final int REQUEST_CODE_CAMPAIGN = 100;

    /**
     * Names are used as dialog tags. onActivityResult turns a returned tag back into a constant
     * with valueOf, which throws IllegalArgumentException for any other non-empty name. All
     * progress dialogs share the PROGRESS tag, so each dismissDialog(PROGRESS) closes whichever
     * one is showing.
     */
    private enum Dialog {
        PROGRESS,
        GET_USER_DATA,
        EDIT_NICKNAME,
        LOGIN_FACEBOOK,
        UPDATE_PROFILE_IMAGE,
        UPDATE_NICKNAME,
        UPDATE_FACEBOOK,
    }

    /**
     * The code reads and writes the same "jsonData" key in the arguments bundle directly; a
     * non-empty value marks the page as already loaded.
     */
    @FragmentArg
    protected String jsonData;

    @ViewById(R.id.campaign_layout)
    protected LinearLayout campaignLayout;

    @ViewById(R.id.campaign_view_pager)
    protected LoopViewPager campaignViewPager;

    @ViewById(R.id.campaign_next_button)
    protected ImageButton campaignNextButton;

    @ViewById(R.id.campaign_prev_button)
    protected ImageButton campaignPrevButton;

    @ViewById(R.id.page_control)
    protected PageControl campaignPageControl;

    @ViewById(R.id.profile_image_view)
    protected RoundRectImageView profileImageView;

    @ViewById(R.id.nickname_text_view)
    protected TextView nicknameTextView;

    @ViewById(R.id.facebook_login_button)
    protected RoundRectButton facebookLoginButton;

    @ViewById(R.id.point_num_text_view)
    protected TextView pointNumTextView;

    @ViewById(R.id.coupon_num_text_view)
    protected TextView couponNumTextView;

    @Bean
    protected ImageUtils imageUtils;

    @Bean
    protected APIClient apiClient;

    @Bean
    protected FacebookManager facebookManager;

    /**
     * Pending values are held in fields between picking and sending so a retry from an error
     * dialog resends the same value; each is cleared once the server accepts it.
     */
    private Bitmap newProfileImage;
    private String newNickname;
    private String newFacebookIdentifier;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than only while visible, so events can
        // arrive while paused or without a view; both handlers check isResumed before touching
        // views.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        setLogo();
        setRightToolbarButton(R.drawable.setting);

        campaignPageControl.setIsLoop(true);
    }

    @Subscribe
    public void onUpdateUser(UpdateUserEvent event) {
        // While resumed, only the point label changes. Otherwise the cached JSON is dropped so the
        // next onResume refetches the whole page, which includes the new point value.
        if (isResumed()) {
            setPoint(event.getUser().getPoint());
        } else {
            getArguments().remove("jsonData");
        }
    }

    @Subscribe
    public void onReceiveGetCouponEvent(GetCouponEvent event) {
        // A received coupon changes the coupon count, so the whole page is refetched when visible,
        // or the cache is dropped so the fetch happens on the next resume.
        if (isResumed()) {
            getData();
        } else {
            getArguments().remove("jsonData");
        }
    }

    // ----------------------------------------------
    // Fragment ライフサイクルメソッド
    // ----------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Fetching only on an empty cache means returning from another activity or a pause does
        // not reload, while a new view or a dropped cache does.
        String data = getArguments().getString("jsonData");
        if (TextUtils.isEmpty(data)) {
            getData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so a new view fetches its data; a pause and resume keeps it.
        getArguments().remove("jsonData");
    }

    /**
     * データ取得処理
     */
    private void getData() {
        // The first continuation caches and displays the result, and the second runs after it
        // whether or not it threw, so the bonus check always follows a completed fetch. On API
        // failure the task is never completed, so neither continuation runs; the GET_USER_DATA
        // error dialog's retry calls getData again.
        getUserData().continueWith(new Continuation<Map, Object>() {
            @Override
            public Object then(Task<Map> task) throws Exception {
                // Cached before the list is padded in setCampaignData, so the stored JSON keeps
                // the unpadded campaign list.
                getArguments().putString("jsonData", new Gson().toJson(task.getResult()));

                // Expects "user" as a map of strings and "campaigns" as a list; the unchecked
                // casts fail only when the values are used.
                setUserData((Map)task.getResult().get("user"));
                setCampaignData((List)task.getResult().get("campaigns"));
                return null;
            }
        }).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                if (GetBonusDialogFragment.isNeedShow()) {
                    GetBonusDialogFragment_.builder().build().show(HomeFragment.this);
                }
                return null;
            }
        });
    }

    /**
     * ユーザ情報取得処理
     *
     * @return Task&lt;Map&gt;
     */
    private Task<Map> getUserData() {

        // Wraps the callback-based API call in a Bolts task so getData can chain on it. Only
        // onSuccess sets a result.
        final TaskCompletionSource<Map> tcs = new TaskCompletionSource<Map>();

        // The progress dialog is dismissed in both callbacks before anything else is shown.
        ProgressDialogFragment_.builder().message("取得中…").build().show(this, Dialog.PROGRESS.name());

        apiClient.POST(APIDefine.MY_PAGE, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                tcs.setResult(data);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(HomeFragment.this, Dialog.GET_USER_DATA.name());
            }
        });

        return tcs.getTask();
    }

    /**
     * ユーザ情報をセットする処理
     */
    private void setUserData(final Map<String, String> data) {

        // Writes email, auth flag and points into the first stored User, so at least one User must
        // exist. is_auth is true only for the exact string "1". Integer.valueOf and the later
        // parseInt calls throw NumberFormatException if now_point or coupon is missing or not
        // numeric. The Realm is closed once the transaction returns.
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                User user = realm.allObjects(User.class).first();
                user.setEmail(data.get("email"));
                user.setIs_auth(TextUtils.equals("1", data.get("is_auth")));
                user.setPoint(Integer.valueOf(data.get("now_point")));
            }
        });
        realm.close();

        // The image value is handed to the API client, which loads it into the view.
        apiClient.IMAGE(data.get("image"), profileImageView);
        nicknameTextView.setText(data.get("nickname"));
        setPoint(Integer.parseInt(data.get("now_point")));
        setCoupon(Integer.parseInt(data.get("coupon")));

        // The button is active only when no Facebook id is stored, which is the same disabled
        // state sendFacebookIdentifier sets after linking.
        String facebookID = data.get("facebook_id");
        if (TextUtils.isEmpty(facebookID)) {
            facebookLoginButton.setEnabled(true);
            facebookLoginButton.setText("Facebookログイン");
        } else {
            facebookLoginButton.setEnabled(false);
            facebookLoginButton.setText("Facebookログイン済み");
        }
    }

    /**
     * キャンペーン情報をセットする処理
     */
    private void setCampaignData(List data) {
        // Cleared first because a listener from an earlier call holds that call's campaign count;
        // the single-campaign branch leaves the pager without one.
        campaignViewPager.setOnPageChangeListener(null);
        if (data != null && !data.isEmpty()) {

            campaignLayout.setVisibility(View.VISIBLE);

            // One campaign gets no arrows and a hidden indicator with zero pages.
            if (data.size() <= 1) {
                // アイテム数が1以下の場合の処理

                campaignNextButton.setVisibility(View.GONE);
                campaignPrevButton.setVisibility(View.GONE);

                campaignViewPager.setAdapter(new HomeCampaignPagerAdapter(getChildFragmentManager(), data, REQUEST_CODE_CAMPAIGN));

                campaignPageControl.setVisibility(View.GONE);
                campaignPageControl.setNumPage(0);
            } else {
                // アイテム数が2以上の場合の処理

                campaignNextButton.setVisibility(View.VISIBLE);
                campaignPrevButton.setVisibility(View.VISIBLE);

                // The real campaign count, taken before padding; the listener, the indicator and
                // both arrow handlers all wrap by it.
                final int count = data.size();

                // Doubling in place grows 2 campaigns to 4 and 3 to 6, while 4 or more stay as
                // they are. This changes the list inside the fetched result map.
                while (data.size() < 4) {
                    // ループ表示のため、最低4つ以上になるまでアイテムを複製する。
                    data.addAll(data);
                }

                campaignViewPager.setAdapter(new HomeCampaignPagerAdapter(getChildFragmentManager(), data, REQUEST_CODE_CAMPAIGN));
                campaignViewPager.setOnPageChangeListener(new LoopViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Folds the padded position back onto real campaigns once a swipe settles;
                        // with 3 campaigns padded to 6, item 4 lights page 1.
                        if (state == ViewPager.SCROLL_STATE_SETTLING) {
                            campaignPageControl.setCurrentPage(campaignViewPager.getCurrentItem() % count);
                        }
                    }
                });

                campaignPageControl.setVisibility(View.VISIBLE);
                // The indicator's page count is the real count, and the arrow handlers read it
                // back through getNumPage.
                campaignPageControl.setNumPage(count);
                campaignPageControl.setCurrentPage(0);
                campaignPageControl.setOnPageChangeListener(new PageControl.OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int currentPage) {
                        // A tap on the indicator moves to that index, which always lies in the
                        // first copy of the padded list.
                        campaignViewPager.setCurrentItem(currentPage, true);
                    }
                });
            }
        } else {
            // データが無い場合の処理

            campaignLayout.setVisibility(View.GONE);
        }
    }

    private void setPoint(int point) {
        pointNumTextView.setText(String.valueOf(point));
    }

    private void setCoupon(int coupon) {
        couponNumTextView.setText(String.valueOf(coupon));
    }

    @Click(R.id.campaign_next_button)
    protected void onClickCampaignNext() {
        // The pager position, which runs over the padded list, is folded onto the real campaigns
        // first, and the wrap uses the indicator's page count, the real campaign count. With 3
        // campaigns padded to 6, next from item 4 goes to 2, and from item 2 or 5 to 0.
        int page = campaignViewPager.getCurrentItem() % campaignPageControl.getNumPage() + 1;
        if (page >= campaignPageControl.getNumPage()) {
            page = 0;
        }
        campaignViewPager.setCurrentItem(page, true);
    }

    @Click(R.id.campaign_prev_button)
    protected void onClickCampaignPrev() {
        // Unlike next, the position is not folded by the page count: item 0 wraps to the last real
        // campaign and any other item steps back one raw position. With 3 campaigns padded to 6,
        // prev from item 4 goes to 3, which the indicator shows as page 0.
        int page = campaignViewPager.getCurrentItem() - 1;
        if (page < 0) {
            page = campaignPageControl.getNumPage() - 1;
        }
        campaignViewPager.setCurrentItem(page, true);
    }

    @Click(R.id.profile_image_view)
    protected void onClickProfileImage() {

        // Shown before the chooser opens; every outcome of both the chooser and the square crop
        // dismisses it.
        ProgressDialogFragment_.builder().message("画像取得中…").build().show(this, Dialog.PROGRESS.name());

        imageUtils.launchChooser(this, new ImageUtils.Callback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // The picked image is cropped to a square before it is stored and sent, so only
                // the square version reaches the server and the view.
                imageUtils.createSquareImage(bitmap, new ImageUtils.Callback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        dismissDialog(Dialog.PROGRESS.name());
                        newProfileImage = bitmap;
                        sendProfileImage();
                    }

                    @Override
                    public void onFailure() {
                        dismissDialog(Dialog.PROGRESS.name());
                    }

                    @Override
                    public void onCancel() {
                        dismissDialog(Dialog.PROGRESS.name());
                    }
                });
            }

            @Override
            public void onFailure() {
                dismissDialog(Dialog.PROGRESS.name());
            }

            @Override
            public void onCancel() {
                dismissDialog(Dialog.PROGRESS.name());
            }
        });
    }

    /**
     * Reads newProfileImage rather than taking an argument, so the UPDATE_PROFILE_IMAGE retry
     * resends the same bitmap.
     */
    private void sendProfileImage() {
        ProgressDialogFragment_.builder().message("更新中…").build().show(HomeFragment.this, Dialog.PROGRESS.name());

        Map<String, Bitmap> params = new HashMap<>();
        params.put("profile_image", newProfileImage);

        apiClient.POST(APIDefine.USER_UPDATE, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // The view shows the local bitmap only after the server accepts it; the field is
                // then cleared.
                profileImageView.setImageBitmap(newProfileImage);
                newProfileImage = null;
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(HomeFragment.this, Dialog.UPDATE_PROFILE_IMAGE.name());
            }
        });
    }

    @Click(R.id.nickname_text_view)
    protected void onClickNickname() {

        // The same limit is shown in the dialog message and enforced on the input field.
        final int maxLength = Define.NICKNAME_MAX_LENGTH;

        // The entered text comes back through onActivityResult under the EDIT_NICKNAME tag, which
        // stores it and calls sendNickname.
        InputDialogFragment_.builder()
                .title("ニックネーム編集")
                .message(String.format("最大%d文字", maxLength))
                .defaultText(nicknameTextView.getText().toString())
                .maxLength(maxLength)
                .positive("OK")
                .negative("キャンセル")
                .build().show(this, Dialog.EDIT_NICKNAME.name());
    }

    /**
     * Sends newNickname, so a retry under UPDATE_NICKNAME reuses the text first entered; the label
     * changes only on success.
     */
    private void sendNickname() {
        ProgressDialogFragment_.builder().message("更新中…").build().show(HomeFragment.this, Dialog.PROGRESS.name());

        Map<String, String> params = new HashMap<>();
        params.put("nickname", newNickname);

        apiClient.POST(APIDefine.USER_UPDATE, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                nicknameTextView.setText(newNickname);
                newNickname = null;
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(HomeFragment.this, Dialog.UPDATE_NICKNAME.name());
            }
        });
    }

    @Click(R.id.facebook_login_button)
    protected void onClickLoginFacebook() {

        ProgressDialogFragment_.builder().message("ログイン中…").build().show(this, Dialog.PROGRESS.name());

        // Success posts the Facebook id, and failure offers a retry tagged LOGIN_FACEBOOK that
        // calls this method again. Cancel shows an untagged notice with only OK and no follow-up.
        facebookManager.login(this, new Callback() {
            @Override
            public void onSuccess(RegisterParams facebookUser) {
                dismissDialog(Dialog.PROGRESS.name());
                newFacebookIdentifier = facebookUser.getFacebookId();
                sendFacebookIdentifier();
            }

            @Override
            public void onFailure() {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("エラー")
                        .message("Facebookへログインできませんでした")
                        .positive("リトライ")
                        .negative("キャンセル")
                        .build().show(HomeFragment.this, Dialog.LOGIN_FACEBOOK.name());
            }

            @Override
            public void onCancel() {
                dismissDialog(Dialog.PROGRESS.name());
                AlertDialogFragment_.builder()
                        .title("エラー")
                        .message("Facebookへのログインをキャンセルしました")
                        .positive("OK")
                        .build().show(HomeFragment.this);
            }
        });
    }

    /**
     * Sends newFacebookIdentifier, so a retry under UPDATE_FACEBOOK reuses the id from the login.
     */
    private void sendFacebookIdentifier() {
        ProgressDialogFragment_.builder().message("更新中…").build().show(HomeFragment.this, Dialog.PROGRESS.name());

        Map<String, String> params = new HashMap<>();
        params.put("facebook_id", newFacebookIdentifier);

        apiClient.POST(APIDefine.USER_UPDATE, params, new DataCallback() {
            @Override
            public void onSuccess(Map data) {
                dismissDialog(Dialog.PROGRESS.name());
                // Matches the linked state that setUserData shows for a stored Facebook id,
                // without refetching.
                facebookLoginButton.setEnabled(false);
                facebookLoginButton.setText("Facebookログイン済み");
                newFacebookIdentifier = null;
                AlertDialogFragment_.builder()
                        .title("Facebookでログインしました！")
                        .positive("OK")
                        .build().show(HomeFragment.this);
            }

            @Override
            public void onFailure(Error error) {
                dismissDialog(Dialog.PROGRESS.name());
                APIErrorDialogFragment_.builder().error(error).build().show(HomeFragment.this, Dialog.UPDATE_FACEBOOK.name());
            }
        });
    }

    @Click(R.id.point_cell)
    protected void onClickPointCell() {
        // Opens the points screen with tab index 1 and replaces the main container without a back
        // stack entry. The bottom tabs are updated by hand: the previous tab is deselected, and
        // the point tab is selected and recorded as the new previous tab.
        PointFragment fragment = PointFragment_.builder().selectedTab(1).build();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        transaction.commit();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.getPrevTab().setSelected(false);

        TabItem pointTab = (TabItem) getActivity().findViewById(R.id.tab_point);
        pointTab.setSelected(true);
        mainActivity.setPrevTab(pointTab);
    }

    @Click(R.id.coupon_cell)
    protected void onClickCouponCell() {
        // Pushed onto the back stack with animations so Back returns here. Because the replace
        // destroys this view, onDestroyView drops the cache and the page is refetched on return.
        AllCouponListFragment fragment = AllCouponListFragment_.builder().build();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.push_in, R.anim.push_out, R.anim.pop_in, R.anim.pop_out);
        fragmentTransaction.replace(R.id.main_container, fragment, fragment.getClass().getName());
        fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    // ----------------------------------------------
    // Overrideメソッド
    // ----------------------------------------------

    @Override
    protected void onClickToolbarRightButton() {
        // Settings open in a separate SubActivity; nothing comes back from it.
        SubActivity_
                .intent(this)
                .extra("type", SubActivity.Type.SETTING)
                .start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the image helper can continue a chooser that was waiting for permission.
        imageUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook and image helpers see every result first; the code below handles only campaign
        // links and dialog tags.
        facebookManager.onActivityResult(requestCode, resultCode, data);
        imageUtils.onActivityResult(requestCode, resultCode, data);

        // A result without an Intent is ignored here.
        if (data != null) {
            if (REQUEST_CODE_CAMPAIGN == requestCode) {
                String link = data.getStringExtra("link");
                // Links starting with "http" open in an external viewer; anything else is treated
                // as a path appended to the fixed base address and opened in the in-app web view.
                if (link.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                } else {
                    SubActivity_.intent(this).extra("type", SubActivity.Type.WEB_VIEW).extra("URLString", "https://api.app.example".concat(link)).start();
                }
            } else {
                // Other results are identified by the dialog tag they were shown with; an empty
                // tag skips all handling.
                String tag = data.getStringExtra("tag");
                if (!TextUtils.isEmpty(tag)) {
                    switch (Dialog.valueOf(tag)) {
                        case GET_USER_DATA: {
                            // Retry is false unless the error dialog sets it, so closing the
                            // dialog leaves the page unloaded until the next trigger.
                            if (data.getBooleanExtra("retry", false)) {
                                getData();
                            }
                            break;
                        }
                        case EDIT_NICKNAME: {
                            String input = data.getStringExtra("input_text");
                            // An empty input is ignored, so the nickname can't be cleared through
                            // this dialog.
                            if (!TextUtils.isEmpty(input)) {
                                newNickname = input;
                                sendNickname();
                            }
                            break;
                        }
                        case LOGIN_FACEBOOK: {
                            // A missing button extra defaults to negative, so only an explicit
                            // positive press retries the login.
                            if (DialogInterface.BUTTON_POSITIVE == data.getIntExtra("button", DialogInterface.BUTTON_NEGATIVE)) {
                                onClickLoginFacebook();
                            }
                            break;
                        }
                        case UPDATE_PROFILE_IMAGE: {
                            if (data.getBooleanExtra("retry", false)) {
                                sendProfileImage();
                            }
                            break;
                        }
                        case UPDATE_NICKNAME: {
                            if (data.getBooleanExtra("retry", false)) {
                                sendNickname();
                            }
                            break;
                        }
                        case UPDATE_FACEBOOK: {
                            if (data.getBooleanExtra("retry", false)) {
                                sendFacebookIdentifier();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}
