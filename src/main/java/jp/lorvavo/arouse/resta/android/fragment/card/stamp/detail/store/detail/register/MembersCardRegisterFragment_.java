/*
 * Adds the lifecycle wiring behind MembersCardRegisterFragment's annotations. onCreate registers
 * this object with its own view notifier, reads the arguments and gets the API client.
 * onViewCreated fires that notifier, so onViewChanged looks up the views, attaches the listeners
 * and only then calls onAfterViews. onDestroyView nulls every view reference again. The nested
 * builder is the way callers pack cardID and barcodeType into the arguments that onCreate reads
 * back.
 */
package jp.lorvavo.arouse.resta.android.fragment.card.stamp.detail.store.detail.register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.define.BarcodeType;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;
import jp.lorvavo.arouse.resta.android.widget.RoundRectButton;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads cardID and barcodeType, injects apiClient, binds the views, clicks and editor action of
 * MembersCardRegisterFragment, and moves onReadBarcode to the UI thread.
 */
public final class MembersCardRegisterFragment_
    extends MembersCardRegisterFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument keys, written by the builder and read by injectFragmentArguments_. They must match
     * for the fields to be filled.
     */
    public final static String CARD_ID_ARG = "cardID";
    public final static String BARCODE_TYPE_ARG = "barcodeType";
    private View contentView_;
    /**
     * Per-instance notifier, fired from onViewCreated to call onViewChanged on this object.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration in init_ lands on it. The previous
        // notifier is restored after super.onCreate, leaving the shared slot as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so cardID, barcodeType and apiClient are already set when
        // the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. The null checks in
        // onViewChanged then skip the listeners.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply the view. Otherwise the layout is inflated without attaching,
        // since the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_members_card_register, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the destroyed views be freed. onReadBarcode's null check
        // on codeEditText depends on it when a read is posted late.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        surfaceView = null;
        codeEditText = null;
        enterButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Uses the activity available in onCreate.
        apiClient = APIClient_.getInstance_(getActivity());
        // Restores the base field "bundle" that onSaveInstanceState stores.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier only after the view exists, so every findViewById in onViewChanged
        // sees the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MembersCardRegisterFragment_.FragmentBuilder_ builder() {
        return new MembersCardRegisterFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarTitleTextView = ((TextView) hasViews.findViewById(R.id.toolbar_title_text_view));
        toolbarImageView = ((ImageView) hasViews.findViewById(R.id.toolbar_title_image_view));
        toolbarLeftButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_left_button));
        toolbarRightButton = ((ImageButton) hasViews.findViewById(R.id.toolbar_right_button));
        toolbarProgress = ((ProgressBar) hasViews.findViewById(R.id.toolbar_progress));
        surfaceView = ((SurfaceView) hasViews.findViewById(R.id.surface_view));
        codeEditText = ((EditText) hasViews.findViewById(R.id.code_edit_text));
        enterButton = ((RoundRectButton) hasViews.findViewById(R.id.enter_button));
        // Each listener is attached only if its view exists in the layout.
        if (toolbarLeftButton != null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MembersCardRegisterFragment_.this.onClickBackButton();
                }
            });
        }
        if (toolbarRightButton != null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MembersCardRegisterFragment_.this.onClickToolbarRightButton();
                }
            });
        }
        if (surfaceView != null) {
            surfaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MembersCardRegisterFragment_.this.onClickSurfaceView();
                }
            });
        }
        if (enterButton != null) {
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MembersCardRegisterFragment_.this.onClickEnterButton();
                }
            });
        }
        if (codeEditText != null) {
            codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // The action id and key event are ignored, so any editor action hides the
                    // keyboard.
                    return MembersCardRegisterFragment_.this.onEditTextAction(textView);
                }
            });
        }
        // Called last, so onAfterViews sees every view bound and can set the title and add the
        // surface callback.
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(CARD_ID_ARG)) {
                cardID = args_.getString(CARD_ID_ARG);
            }
            // An unknown store type arrives as null and stays null.
            if (args_.containsKey(BARCODE_TYPE_ARG)) {
                // A null passed to the builder is stored under the key, so containsKey is true and
                // the field becomes null.
                barcodeType = ((BarcodeType) args_.getSerializable(BARCODE_TYPE_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the base field "bundle"; init_ restores it on recreation.
        outState.putBundle("bundle", bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("bundle");
        }
    }

    @Override
    protected void onReadBarcode(final String code) {
        // Called from the detector's thread; the base method runs later on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The call goes to the base method rather than this override, so it is not posted
                // a second time.
                MembersCardRegisterFragment_.super.onReadBarcode(code);
            }
        }, 0L);
    }

    /**
     * Callers chain cardID and barcodeType and then call build.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MembersCardRegisterFragment_.FragmentBuilder_, MembersCardRegisterFragment>
    {


        @Override
        public MembersCardRegisterFragment build() {
            // The arguments Bundle is set before the fragment is attached, which is what
            // getArguments in init_ needs.
            MembersCardRegisterFragment_ fragment_ = new MembersCardRegisterFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MembersCardRegisterFragment_.FragmentBuilder_ cardID(String cardID) {
            args.putString(CARD_ID_ARG, cardID);
            return this;
        }

        public MembersCardRegisterFragment_.FragmentBuilder_ barcodeType(BarcodeType barcodeType) {
            // The enum is stored as a Serializable and cast back in injectFragmentArguments_.
            args.putSerializable(BARCODE_TYPE_ARG, barcodeType);
            return this;
        }

    }

}
