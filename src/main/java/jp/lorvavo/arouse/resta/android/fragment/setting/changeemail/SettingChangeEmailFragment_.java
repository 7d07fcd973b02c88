/*
 * Subclass that connects the email change fragment to the Android lifecycle. During onCreate,
 * init_ registers this fragment for view callbacks, reads the mailAddress argument, gets the API
 * client and restores the saved bundle. onCreateView keeps the content view, and onViewCreated
 * then triggers onViewChanged. That method looks up the views, attaches the click and
 * editor-action listeners, and then runs onAfterViews. onDestroyView drops every view reference.
 * FragmentBuilder_ creates instances and carries the mailAddress argument.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.changeemail;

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
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingChangeEmailFragment_
    extends SettingChangeEmailFragment
    implements HasViews, OnViewChangedListener
{

    public final static String MAIL_ADDRESS_ARG = "mailAddress";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is installed while init_ runs, so the registration inside
        // init_ goes only to this fragment. The previous notifier is put back afterwards so other
        // components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups made at those
        // times yield null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may already supply a view. The layout is inflated only when it does not,
        // with attachToRoot false because the fragment manager attaches the returned view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting_change_email, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing these references stops the fragment from holding on to a destroyed view
        // hierarchy while the fragment itself lives on. The toolbar fields belong to the base
        // Fragment.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        nowMailTextView = null;
        newEmailEditText = null;
        confirmationEmailEditText = null;
        passwardEditText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        apiClient = APIClient_.getInstance_(getActivity());
        // Runs before super.onCreate, so the restored bundle is already set when the base class
        // continues.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as HasViews, so onViewChanged resolves views through findViewById
        // above, which reads contentView_.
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
        nowMailTextView = ((TextView) hasViews.findViewById(R.id.now_email_text));
        newEmailEditText = ((EditText) hasViews.findViewById(R.id.new_email_edit_text));
        confirmationEmailEditText = ((EditText) hasViews.findViewById(R.id.confirmation_email_edit_text));
        passwardEditText = ((EditText) hasViews.findViewById(R.id.password_edit_text));
        View viewBackground = hasViews.findViewById(R.id.background);
        View viewEnterButton = hasViews.findViewById(R.id.enter_button);
        // Each listener is attached only if its view exists in the inflated layout.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingChangeEmailFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingChangeEmailFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        if (viewBackground != null) {
            viewBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingChangeEmailFragment_.this.onClickBackgroundView();
                }
            });
        }
        if (viewEnterButton != null) {
            viewEnterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SettingChangeEmailFragment_.this.onClickEnterButton();
                }
            });
        }
        if (newEmailEditText != null) {
            newEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // The action id and the key event are ignored, so every editor action on these
                    // three fields dismisses the keyboard the same way.
                    return SettingChangeEmailFragment_.this.onEditTextAction(textView);
                }
            });
        }
        if (confirmationEmailEditText != null) {
            confirmationEmailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return SettingChangeEmailFragment_.this.onEditTextAction(textView);
                }
            });
        }
        if (passwardEditText != null) {
            passwardEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return SettingChangeEmailFragment_.this.onEditTextAction(textView);
                }
            });
        }
        // Called last, once every field is bound, because onAfterViews writes to nowMailTextView.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // mailAddress is assigned only when the key is present, and otherwise keeps its
            // previous value.
            if (args_.containsKey(MAIL_ADDRESS_ARG)) {
                mailAddress = args_.getString(MAIL_ADDRESS_ARG);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The base class's bundle field is saved under the key "bundle" and read back by
        // restoreSavedInstanceState_ during onCreate.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SettingChangeEmailFragment>
    {


        @Override
        public SettingChangeEmailFragment build() {
            SettingChangeEmailFragment_ fragment_ = new SettingChangeEmailFragment_();
            // The builder's argument bundle is attached here, so injectFragmentArguments_ can read
            // mailAddress from getArguments() when the fragment is created.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mailAddress(String mailAddress) {
            args.putString(MAIL_ADDRESS_ARG, mailAddress);
            return this;
        }

    }

}
