/*
 * Wires the annotated members of LoginFragment at runtime. onCreate installs its own view-change
 * notifier, injects the APIClient, DataManager and FacebookManager instances and restores the
 * saved bundle before the parent's onCreate. onCreateView inflates fragment_login when the parent
 * supplies no view. onViewCreated then triggers onViewChanged, which looks up every view, attaches
 * the click and editor listeners, and calls onAfterViews. onDestroyView drops all view references,
 * and builder() is how instances are created.
 */
package jp.lorvavo.arouse.resta.android.fragment.login;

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
import jp.lorvavo.arouse.resta.android.util.DataManager_;
import jp.lorvavo.arouse.resta.android.util.facebook.FacebookManager_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
  extends LoginFragment
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // registerOnViewChangedListener in init_ registers with whichever notifier is currently
    // installed. Ours must therefore be swapped in before init_, and the previous one restored
    // afterwards so other components are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, so lookups in onViewChanged yield
    // null and their listeners are skipped.
    return (contentView_ == null)?null:contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // These references point into the destroyed view hierarchy; clearing them avoids holding it
    // while the fragment sits on the back stack. onViewChanged reassigns them when a new view is
    // created.
    contentView_ = null;
    toolbar = null;
    toolbarTitleTextView = null;
    toolbarImageView = null;
    toolbarLeftButton = null;
    toolbarRightButton = null;
    toolbarProgress = null;
    fbLoginButton = null;
    mailEditText = null;
    passwordEditText = null;
    registButton = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The beans are assigned before super.onCreate, so they are available to any parent lifecycle
    // code that runs there.
    facebookManager = FacebookManager_.getInstance_(getActivity());
    dataManager = DataManager_.getInstance_(getActivity());
    apiClient = APIClient_.getInstance_(getActivity());
    restoreSavedInstanceState_(savedInstanceState);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Lookups and listener binding happen only here, once the content view exists.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
    toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
    toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
    toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
    toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
    toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
    fbLoginButton = ((RoundRectButton) hasViews.findViewById(R.id.facebook_login_button));
    mailEditText = ((EditText) hasViews.findViewById(R.id.mail_edit_text));
    passwordEditText = ((EditText) hasViews.findViewById(R.id.password_edit_text));
    registButton = ((RoundRectButton) hasViews.findViewById(R.id.regist_button));
    // The background view is needed only for its click listener and is not kept in a field.
    View view_background = (hasViews.findViewById(R.id.background));
    // Each listener is attached only when its view exists in the layout, so a layout without one
    // of these ids just loses that handler.
    if (toolbarLeftButton!= null) {
      toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginFragment_.this.onClickBackButton();
        }

      }
      );
    }
    if (toolbarRightButton!= null) {
      toolbarRightButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginFragment_.this.onClickToolbarRightButton();
        }

      }
      );
    }
    if (fbLoginButton!= null) {
      fbLoginButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginFragment_.this.onClickFbLoginButton();
        }

      }
      );
    }
    if (registButton!= null) {
      registButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          LoginFragment_.this.onClickRegistButton();
        }

      }
      );
    }
    if (view_background!= null) {
      view_background.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          LoginFragment_.this.onClickBackgroundView();
        }
      }
      );
    }
    if (mailEditText!= null) {
      mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return LoginFragment_.this.onEditTextAction(textView, actionId);
        }
      }
      );
    }
    if (passwordEditText!= null) {
      passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return LoginFragment_.this.onEditTextAction(textView, actionId);
        }

      }
      );
    }
    // Called last because onAfterViews uses fbLoginButton and registButton, which must already be
    // assigned.
    onAfterViews();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stored under "bundle", the same key restoreSavedInstanceState_ reads during init_, so the
    // two must match.
    outState.putBundle("bundle", bundle);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState!= null) {
      bundle = savedInstanceState.getBundle("bundle");
    }
  }

  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, LoginFragment>
  {


    @Override
    public LoginFragment build() {
      // Builds this subclass rather than LoginFragment so that the injection and view wiring above
      // take effect. The builder's args become the fragment's arguments.
      LoginFragment_ fragment_ = new LoginFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
