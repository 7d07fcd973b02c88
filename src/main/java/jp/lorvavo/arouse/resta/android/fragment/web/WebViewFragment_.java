/*
 * Subclass that does the work the annotations on WebViewFragment ask for. It reads URLString and
 * isPush from the arguments, gets the APIClient, restores the saved bundle, inflates the layout,
 * binds the toolbar and WebView views and wires the toolbar button clicks. onCreate registers this
 * fragment as a view listener. Once the view exists, onViewCreated notifies it, and onViewChanged
 * binds everything and then calls onAfterViews, so the WebView setup runs only with views in
 * place. FragmentBuilder_ packs the arguments that this fragment later reads back.
 */
package jp.lorvavo.arouse.resta.android.fragment.web;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WebViewFragment_
    extends WebViewFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys: the builder writes these same names and injectFragmentArguments_ reads them.
     */
    public final static String URL_STRING_ARG = "URLString";

    public final static String IS_PUSH_ARG = "isPush";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the listener registered in init_ lands on it, then
        // restores the previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups at those times find
        // nothing.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class supplies no view, the fragment_web_view layout is inflated without
        // attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_web_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // super runs first because WebViewFragment.onDestroyView still uses webView; nulling it
        // earlier would throw there.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        webView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // apiClient must be set here, before onAfterViews reads its user agent.
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and ends by calling onAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static WebViewFragment_.FragmentBuilder_ builder() {
        return new WebViewFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        webView = ((WebView) hasViews.findViewById(R.id.web_view));
        {
            View view = hasViews.findViewById(R.id.toolbar_left_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        WebViewFragment_.this.onClickBackButton();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.toolbar_right_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        WebViewFragment_.this.onClickToolbarRightButton();
                    }

                });
            }
        }
        // Called last so the toolbar, the click listeners and webView are all bound before the
        // setup uses them.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(URL_STRING_ARG)) {
                URLString = (args.getString(URL_STRING_ARG));
            }
            // A missing key leaves the field's default, so isPush stays true when the builder
            // never set it.
            if (args.containsKey(IS_PUSH_ARG)) {
                isPush = args.getBoolean(IS_PUSH_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the base class bundle under the key that restoreSavedInstanceState_ reads in
        // onCreate.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    /**
     * Collects URLString and isPush into the arguments bundle, and build attaches that bundle to a
     * new fragment. The values reach the fields only through injectFragmentArguments_ in onCreate.
     * Example: builder().URLString(u).isPush(false).build() gives a modal page for u.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<WebViewFragment_.FragmentBuilder_, WebViewFragment>
    {


        @Override
        public WebViewFragment build() {
            WebViewFragment_ fragment_ = new WebViewFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public WebViewFragment_.FragmentBuilder_ URLString(String URLString) {
            args.putString(URL_STRING_ARG, URLString);
            return this;
        }

        public WebViewFragment_.FragmentBuilder_ isPush(boolean isPush) {
            args.putBoolean(IS_PUSH_ARG, isPush);
            return this;
        }

    }

}
