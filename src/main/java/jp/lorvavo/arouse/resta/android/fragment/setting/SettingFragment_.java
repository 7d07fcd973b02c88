/*
 * Extends SettingFragment with view lookup, instance injection and state saving. onCreate swaps in
 * a private OnViewChangedNotifier and runs init_, which registers this fragment, gets the
 * SettingListAdapter and APIClient instances and restores the saved bundle. The previous notifier
 * is restored afterwards. After onCreateView inflates fragment_setting, unless the superclass
 * returned a view, onViewCreated fires onViewChanged. That binds the toolbar views and the
 * recycler view, wires the two toolbar buttons and calls onAfterViews. onDestroyView sets those
 * fields back to null.
 */
package jp.lorvavo.arouse.resta.android.fragment.setting;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class SettingFragment_
  extends SettingFragment
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier swap wraps both init_ and super.onCreate, so the registration in init_ targets
    // this instance's notifier and the global one is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // contentView_ is null before onCreateView and after onDestroyView, so lookups outside the
    // view's lifetime return null.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_setting, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    toolbar = null;
    toolbarTitleTextView = null;
    toolbarImageView = null;
    toolbarLeftButton = null;
    toolbarRightButton = null;
    toolbarProgress = null;
    recyclerView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Both instances are set before super.onCreate, so they are ready for the first onAfterViews;
    // because onViewChanged runs for each new view, onAfterViews reinstalls the listener and
    // adapter whenever the view is recreated.
    adapter = SettingListAdapter_.getInstance_(getActivity());
    apiClient = APIClient_.getInstance_(getActivity());
    restoreSavedInstanceState_(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires after the superclass, when contentView_ already holds the view, so the lookups in
    // onViewChanged can succeed.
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
    recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
    // Only the toolbar buttons get listeners here; list rows are handled by the adapter listener
    // that onAfterViews sets.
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
    // Runs after binding so SettingFragment.onAfterViews can use recyclerView.
    onAfterViews();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle_) {
    super.onSaveInstanceState(bundle_);
    // Saves the bundle field under the key that restoreSavedInstanceState_ reads back.
    bundle_.putBundle("bundle", bundle);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    if (savedInstanceState!= null) {
      bundle = savedInstanceState.getBundle("bundle");
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, SettingFragment>
  {


    @Override
    public SettingFragment build() {
      SettingFragment_ fragment_ = new SettingFragment_();
      // This builder adds no setters of its own, so args carries only what the inherited builder
      // methods put in.
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
