/*
 * Subclass that binds the password screen at run time. onCreate installs this fragment's own
 * view-change notifier while init_ registers itself, injects the APIClient and restores the saved
 * bundle. onViewCreated fires that notifier, and onViewChanged then looks up the views, attaches
 * click and editor listeners that forward to the parent's handlers, and finally calls
 * onAfterViews. onDestroyView clears the view references. builder creates instances carrying
 * arguments.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting.changepassward;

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

public final class SettingChangePasswordFragment_
    extends SettingChangePasswordFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is a shared slot. It is swapped to this fragment's own notifier so
        // the registration in init_ lands there, then restored so registrations made elsewhere
        // afterwards are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected client and the restored bundle already exist
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Yields null before onCreateView or after onDestroyView, so lookups in onViewChanged find
        // nothing then and the matching listeners are skipped.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may supply its own view. Only when it returns null is the layout inflated,
        // without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_setting_change_passward, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every view reference, including the inherited toolbar fields, so a fragment that
        // outlives its view does not keep the old hierarchy alive.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        nowPasswordEditText = null;
        newPasswordEditText = null;
        confirmationPasswordEditText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = APIClient_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which init_ registered as the listener; this
        // happens once for each created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SettingChangePasswordFragment_.FragmentBuilder_ builder() {
        return new SettingChangePasswordFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves the field null, and the matching listener below is then not
        // attached.
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        nowPasswordEditText = ((EditText) hasViews.findViewById(R.id.now_password_edit_text));
        newPasswordEditText = ((EditText) hasViews.findViewById(R.id.new_password_edit_text));
        confirmationPasswordEditText = ((EditText) hasViews.findViewById(R.id.confirmation_password_edit_text));
        View view_background = hasViews.findViewById(R.id.background);
        View view_enter_button = hasViews.findViewById(R.id.enter_button);
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingChangePasswordFragment_.this.onClickBackButton();
                }

            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingChangePasswordFragment_.this.onClickToolbarRightButton();
                }

            });
        }
        if (view_background!= null) {
            view_background.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingChangePasswordFragment_.this.onClickBackgroundView();
                }

            });
        }
        if (view_enter_button!= null) {
            view_enter_button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SettingChangePasswordFragment_.this.onClickEnterButton();
                }

            });
        }
        // Only the view is passed on; the action id and key event are dropped, so every editor
        // action in these fields is handled the same way.
        if (nowPasswordEditText!= null) {
            nowPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return SettingChangePasswordFragment_.this.onEditTextAction(textView);
                }

            });
        }
        if (newPasswordEditText!= null) {
            newPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return SettingChangePasswordFragment_.this.onEditTextAction(textView);
                }

            });
        }
        if (confirmationPasswordEditText!= null) {
            confirmationPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    return SettingChangePasswordFragment_.this.onEditTextAction(textView);
                }

            });
        }
        // Called last so onAfterViews sees the views bound and listeners attached. It runs again
        // each time the view is recreated.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Only the inherited bundle field is stored, under the key bundle, which
        // restoreSavedInstanceState_ reads back.
        bundle_.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no saved state, and bundle keeps its existing value.
        if (savedInstanceState!= null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SettingChangePasswordFragment_.FragmentBuilder_, SettingChangePasswordFragment>
    {


        @Override
        public SettingChangePasswordFragment build() {
            // Always constructs this subclass so the binding above takes effect, while callers
            // receive the parent type. args is the bundle collected by FragmentBuilder.
            SettingChangePasswordFragment_ fragment_ = new SettingChangePasswordFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
