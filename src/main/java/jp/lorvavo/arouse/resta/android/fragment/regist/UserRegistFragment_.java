/*
 * Extends the registration fragment with view lookup, dependency setup, argument injection and
 * state saving for the registration screen. In onCreate it swaps in its own OnViewChangedNotifier
 * and runs init_. init_ registers this fragment, reads the RegisterParams argument, gets the
 * APIClient, DataManager and ImageUtils instances and restores the saved bundle; the previous
 * notifier is then put back. onCreateView inflates fragment_user_regist unless the superclass
 * already supplied a view, and onViewCreated then fires onViewChanged. onViewChanged binds every
 * view field, wires click, touch and editor-action listeners to the superclass handlers, and
 * finally calls onAfterViews. onDestroyView clears the content view and all view fields, so the
 * next view lifecycle binds them again.
 */
package jp.lorvavo.arouse.resta.android.fragment.regist;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.model.register.RegisterParams;
import jp.lorvavo.arouse.resta.android.util.DataManager_;
import jp.lorvavo.arouse.resta.android.util.ImageUtils_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;
import jp.lorvavo.arouse.resta.android.widget.RoundRectImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserRegistFragment_
  extends UserRegistFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * Bundle key shared by the builder's registerParams setter and by injectFragmentArguments_, so
   * the two must use the same string for the argument to reach the fragment.
   */
  public final static String REGISTER_PARAMS_ARG = "registerParams";
  /**
   * Per-instance notifier that holds this fragment as its listener from onCreate onward and calls
   * onViewChanged once the view exists.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view from onCreateView; findViewById searches only beneath it and returns null while it
   * is null, that is before onCreateView and after onDestroyView.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This instance's notifier is installed first so the registration inside init_ lands on
    // onViewChangedNotifier_; the previous notifier is restored after super.onCreate, leaving the
    // global one as it was found.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the injected instances, the argument and the restored
    // bundle are already set when the superclass's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null view from the superclass wins; only a null result leads to inflating here, with
    // attachToRoot false because the framework adds the returned view to the container itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_user_regist, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the root and every bound view releases the old hierarchy; onViewChanged assigns
    // them again when a new view is created.
    contentView_ = null;
    toolbar = null;
    toolbarTitleTextView = null;
    toolbarImageView = null;
    toolbarLeftButton = null;
    toolbarRightButton = null;
    toolbarProgress = null;
    profileImageView = null;
    profileImageTextView = null;
    nameEditText = null;
    mailEditText = null;
    passwordEditText = null;
    passwordConfirmationEditText = null;
    genderSegment = null;
    birthdayTextView = null;
    tramCheckBox = null;
    registButton = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Registers on whichever notifier is installed at this moment, which is onViewChangedNotifier_
    // because onCreate swapped it in before calling here.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    apiClient = APIClient_.getInstance_(getActivity());
    dataManager = DataManager_.getInstance_(getActivity());
    imageUtils = ImageUtils_.getInstance_(getActivity());
    // With a null savedInstanceState, as on first creation, the bundle field keeps its current
    // value.
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the superclass's onViewCreated; contentView_ is already set by then, so
    // findViewById can resolve the ids when onViewChanged binds the fields.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // A lookup yields null if the layout lacks that id; each cast expects the layout's view type
    // to match the field's type, otherwise a ClassCastException is thrown here.
    toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
    toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
    toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
    toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
    toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
    toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
    profileImageView = ((RoundRectImageView) hasViews.findViewById(R.id.profile_image_view));
    profileImageTextView = ((TextView) hasViews.findViewById(R.id.profile_image_text_view));
    nameEditText = ((EditText) hasViews.findViewById(R.id.name_edit_text));
    mailEditText = ((EditText) hasViews.findViewById(R.id.mail_edit_text));
    passwordEditText = ((EditText) hasViews.findViewById(R.id.password_edit_text));
    passwordConfirmationEditText = ((EditText) hasViews.findViewById(R.id.password_confirmation_edit_text));
    genderSegment = ((SegmentedGroup) hasViews.findViewById(R.id.gender_segment));
    birthdayTextView = ((TextView) hasViews.findViewById(R.id.birthday_edit_text));
    tramCheckBox = ((CheckBox) hasViews.findViewById(R.id.read_tram_checkbox));
    registButton = ((RoundRectButton) hasViews.findViewById(R.id.regist_button));
    // These three views are only needed for their listeners, so they stay local instead of being
    // kept in fields.
    View view_policy_button = hasViews.findViewById(R.id.policy_button);
    View view_background_view = hasViews.findViewById(R.id.background_view);
    View view_scroll_view = hasViews.findViewById(R.id.scroll_view);
    // Each listener is attached only when its view was found, so a missing id skips that handler
    // without an error.
    if (toolbarLeftButton!= null) {
      toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickBackButton();
        }

      }
      );
    }
    if (toolbarRightButton!= null) {
      toolbarRightButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickToolbarRightButton();
        }

      }
      );
    }
    if (profileImageView!= null) {
      profileImageView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickProfileImageView();
        }

      }
      );
    }
    if (birthdayTextView!= null) {
      birthdayTextView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickBirthdayTextView();
        }

      }
      );
    }
    if (tramCheckBox!= null) {
      tramCheckBox.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickReadPolicyCheckBox();
        }

      }
      );
    }
    if (view_policy_button!= null) {
      view_policy_button.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickPolicyButton();
        }

      }
      );
    }
    if (registButton!= null) {
      registButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickRegistButton();
        }

      }
      );
    }
    if (view_background_view!= null) {
      view_background_view.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          onClickBackgroundView();
        }

      }
      );
    }
    // The touch listener returns the handler's result, so a true from onTouchScrollView consumes
    // the event and the scroll view's own handling does not see it.
    if (view_scroll_view!= null) {
      view_scroll_view.setOnTouchListener(new View.OnTouchListener() {


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          return onTouchScrollView();
        }

      }
      );
    }
    // All four text fields share one editor-action handler that receives the field which fired;
    // the action id and key event are not passed on.
    if (nameEditText!= null) {
      nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return onEditTextAction(textView);
        }

      }
      );
    }
    if (mailEditText!= null) {
      mailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return onEditTextAction(textView);
        }

      }
      );
    }
    if (passwordEditText!= null) {
      passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return onEditTextAction(textView);
        }

      }
      );
    }
    if (passwordConfirmationEditText!= null) {
      passwordConfirmationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {


        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
          return onEditTextAction(textView);
        }

      }
      );
    }
    // Called last, after every field and listener is in place, so onAfterViews can rely on the
    // bound views.
    onAfterViews();
  }

  private void injectFragmentArguments_() {
    // With no arguments, or no entry under the key, registerParams keeps the value it already had.
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey(REGISTER_PARAMS_ARG)) {
        // The value is cast back to RegisterParams, the type the builder's setter stores under
        // this key.
        registerParams = ((RegisterParams) args_.getSerializable(REGISTER_PARAMS_ARG));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle bundle_) {
    super.onSaveInstanceState(bundle_);
    // Writes the bundle field under the same key restoreSavedInstanceState_ reads, after the
    // superclass has saved its own state.
    bundle_.putBundle("bundle", bundle);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState!= null) {
      bundle = savedInstanceState.getBundle("bundle");
    }
  }

  /**
   * Collects arguments in the inherited args bundle; build returns an instance of this subclass,
   * so the lifecycle wiring above applies to it.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, UserRegistFragment>
  {


    @Override
    public UserRegistFragment build() {
      UserRegistFragment_ fragment_ = new UserRegistFragment_();
      // Arguments are attached at build time, so injectFragmentArguments_ finds them when onCreate
      // runs.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ registerParams(RegisterParams registerParams) {
      // Takes RegisterParams through putSerializable, so the type is Serializable; returning this
      // allows chaining such as builder().registerParams(p).build().
      args.putSerializable(REGISTER_PARAMS_ARG, registerParams);
      return this;
    }

  }

}
