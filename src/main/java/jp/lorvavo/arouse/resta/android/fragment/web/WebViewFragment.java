/*
 * Shows a URL in a WebView inside a fragment that is either pushed onto the fragment back stack or
 * shown as a modal screen, as isPush decides. Once the views are bound, onAfterViews sets up the
 * toolbar for that mode. It gives the WebView the API client's user agent, enables JavaScript,
 * installs clients that drive the toolbar progress, title and back button, and loads URLString.
 * Links to other hosts open in an external activity. Back presses and the right toolbar button
 * first walk back through page history, then pop the back stack or finish the activity, depending
 * on the mode.
 */
package jp.lorvavo.arouse.resta.android.fragment.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.app.Fragment;
import jp.lorvavo.arouse.resta.android.util.TextUtils;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_web_view)
public class WebViewFragment extends Fragment {

    /**
     * The page to load in onAfterViews, filled from the fragment arguments.
     */
    @FragmentArg
    protected String URLString;
    /**
     * Stays true unless the arguments say otherwise. It chooses between the back-button and
     * close-button toolbars and decides how leaving the screen works.
     */
    @FragmentArg
    protected boolean isPush = true;

    @Bean
    protected APIClient apiClient;

    @ViewById(R.id.web_view)
    protected WebView webView;

    @Override
    protected void onAfterViews() {
        super.onAfterViews();

        if (isPush) {
            // プッシュ表示の場合
            showBackButton();
            hideRightToolbarButton();
        } else {
            // モーダル表示の場合
            hideBackButton();
            setRightToolbarButton(R.drawable.close);
        }
        setLogo();

        // WebView セットアップ
        WebSettings webSettings = webView.getSettings();
        // Page requests carry the same user agent string that the API client reports.
        webSettings.setUserAgentString(apiClient.getUserAgent());
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean shouldOverride = false;
                Uri uri = Uri.parse(url);

                // Any host other than the two service hosts goes to an ACTION_VIEW intent, and
                // true is returned so the WebView does not load it. Service URLs return false and
                // load in place.
                if (!TextUtils.equals("app.example", uri.getHost()) && !TextUtils.equals("api.app.example", uri.getHost())) {
                    // 自サービスのホスト以外の場合, ブラウザ で開く
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    shouldOverride = true;
                }

                return shouldOverride;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // プログレスバー: 表示
                showToolbarProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // プログレスバー: 非表示
                hideToolbarProgress();

                // タイトル: 更新
                setTitle(view.getTitle());
                // 戻るボタン: 更新
                if (view.canGoBack()) {
                    showBackButton();
                } else if (getFragmentManager().getBackStackEntryCount() <= 0) {
                    hideBackButton();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancels the load on any certificate error rather than proceeding.
                handler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                setToolbarProgress(newProgress);
            }
        });
        webView.loadUrl(URLString);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the anonymous clients, which hold a reference to this fragment, so page callbacks
        // no longer reach a fragment that has lost its views.
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);
    }

    @Override
    public void onBackPressed() {
        // Page history is unwound before the screen itself is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (isPush) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    protected void onClickToolbarRightButton() {
        if (isPush) {
            getFragmentManager().popBackStack();
        } else {
            getActivity().finish();
        }
    }
}
