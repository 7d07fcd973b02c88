/*
 * Subclass of RegistFragment that does the AndroidAnnotations-style wiring for the registration
 * screen. onCreate fills in the FacebookManager and APIClient beans and restores the saved bundle.
 * The view comes from the parent or, failing that, from fragment_regist. After onViewCreated,
 * onViewChanged binds the toolbar widgets, the Facebook button, the mail field and the register
 * button, and attaches click and editor-action listeners that forward to the parent's annotated
 * handlers. It then calls the two setup hooks in a fixed order. onDestroyView drops every bound
 * view, and the nested builder produces this subclass with its arguments.
 */
package jp.lorvavo.arouse.resta.android.fragment.regist;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.facebook.FacebookManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegistFragment_
    extends RegistFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ runs, which is when init_ registers
        // this fragment with it; the old notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // The beans are assigned before super.onCreate, so they are already set while it runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null whenever no content view is held, and each listener below is
        // attached only to a non-null widget.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_regist without attaching it to the container, and only when the parent
        // returns no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_regist, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The background view is held only in a local variable in onViewChanged, so only fields
        // need clearing here.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        facebookLoginButton = null;
        mailEditText = null;
        registButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration only succeeds inside onCreate's notifier swap, and getActivity() is
        // non-null there.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        facebookManager = FacebookManager_.getInstance_(getActivity());
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By this point contentView_ holds the created view, so the lookups in onViewChanged find
        // the layout's widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RegistFragment_.FragmentBuilder_ builder() {
        return new RegistFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        facebookLoginButton = ((RoundRectButton) hasViews.findViewById(R.id.facebook_login_button));
        mailEditText = ((EditText) hasViews.findViewById(R.id.mail_edit_text));
        registButton = ((RoundRectButton) hasViews.findViewById(R.id.regist_button));
        // The background has no field in the parent; it is fetched only so a tap on it can hide
        // the keyboard.
        View view_background = hasViews.findViewById(R.id.background);
        if (toolbarLeftButton!= null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistFragment_.this.onClickBackButton();
                }

            }
            );
        }
        if (toolbarRightButton!= null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistFragment_.this.onClickToolbarRightButton();
                }

            }
            );
        }
        if (facebookLoginButton!= null) {
            facebookLoginButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistFragment_.this.onClickFacebookLoginButton();
                }

            }
            );
        }
        if (registButton!= null) {
            registButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistFragment_.this.onClickRegistButton();
                }

            }
            );
        }
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    RegistFragment_.this.onClickBackgroundView();
                }

            }
            );
        }
        if (mailEditText!= null) {
            // actionId and event are ignored, and the parent's boolean result is passed back to
            // the framework as the handled flag.
            mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return RegistFragment_.this.onEditTextAction(textView);
                }

            }
            );
        }
        // onAfterViews (back button and title) runs before afterViews (turning off all-caps on the
        // logo button); both need the fields bound above.
        onAfterViews();
        afterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Stores the bundle under "bundle", the key restoreSavedInstanceState_ reads.
        bundle_.putBundle("bundle", this.bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Skipped on first creation, when there is no saved state.
        if (savedInstanceState!= null) {
            this.bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<RegistFragment_.FragmentBuilder_, RegistFragment>
    {


        @Override
        public RegistFragment build() {
            // Returning this subclass makes sure the injection and view binding above apply to
            // fragments made through the builder.
            RegistFragment_ fragment_ = new RegistFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
