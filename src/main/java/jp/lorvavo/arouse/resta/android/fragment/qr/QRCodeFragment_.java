/*
 * Subclass of QRCodeFragment that does the wiring the AndroidAnnotations API expects for the QR
 * scanning screen. During onCreate it fills the parent's injected fields (a green color, the
 * LocationManager, the APIClient and DisplayUtils beans) and restores a saved Bundle. Once the
 * view exists it looks up each widget by id, attaches listeners that forward to the parent's
 * handler methods, and then calls onAfterViews. A notifier swapped in around init_ records this
 * fragment as its listener, and onViewCreated fires that notifier, so widget lookup runs only
 * after contentView_ is set. Instances come from the nested builder, which attaches the fragment
 * arguments.
 */
package jp.lorvavo.arouse.resta.android.fragment.qr;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QRCodeFragment_
    extends QRCodeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the old one.
        // registerOnViewChangedListener in init_ adds to whichever notifier is current, so init_
        // must run between the two replace calls. Restoring the previous notifier afterwards keeps
        // registrations made by other fragments from landing here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so the injected fields and the restored bundle are already assigned
        // while super.onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Gives null before onCreateView and after onDestroyView. A null result leaves that widget
        // field null, and onViewChanged then skips attaching its listener.
        return (contentView_ == null)?null:contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent is kept; only when it returns null is fragment_qr
        // inflated. attachToRoot is false because the fragment manager adds the returned view to
        // the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_qr, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is cleared so a fragment kept on the back stack does not hold
        // widgets of a destroyed view; the next onCreateView and onViewChanged bind them again.
        contentView_ = null;
        toolbar = null;
        toolbarTitleTextView = null;
        toolbarImageView = null;
        toolbarLeftButton = null;
        toolbarRightButton = null;
        toolbarProgress = null;
        surfaceView = null;
        cursorView = null;
        messageTextView = null;
        flashSwitch = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs getActivity(), which onCreate guarantees, since a fragment is attached before it
        // is created.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        greenColor = ContextCompat.getColor(getActivity(), R.color.green);
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        apiClient = APIClient_.getInstance_(getActivity());
        displayUtils = DisplayUtils_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on this fragment, passing itself as HasViews; the lookups there go
        // through the findViewById override above.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static QRCodeFragment_.FragmentBuilder_ builder() {
        return new QRCodeFragment_.FragmentBuilder_();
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
        cursorView = hasViews.findViewById(R.id.cursor_view);
        messageTextView = ((TextView) hasViews.findViewById(R.id.message_text_view));
        flashSwitch = ((SwitchCompat) hasViews.findViewById(R.id.flash_switch));
        // The toolbar buttons are looked up here, and their listeners attached, only when the
        // layout actually contains those ids.
        if (toolbarLeftButton!= null) {
            toolbarLeftButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QRCodeFragment_.this.onClickBackButton();
                }

            }
            );
        }
        if (toolbarRightButton!= null) {
            toolbarRightButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QRCodeFragment_.this.onClickToolbarRightButton();
                }

            }
            );
        }
        if (surfaceView!= null) {
            surfaceView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    QRCodeFragment_.this.onClickSurfaceView();
                }

            }
            );
        }
        if (flashSwitch!= null) {
            flashSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    QRCodeFragment_.this.onCheckedChangeFlashSwitch(isChecked);
                }

            }
            );
        }
        // onAfterViews runs last, so every widget field and listener is in place when the parent's
        // setup code uses them.
        onAfterViews();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // Only the bundle field is saved, under the key "bundle"; restoreSavedInstanceState_ reads
        // back the same key.
        bundle_.putBundle("bundle", this.bundle);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on first creation, in which case bundle keeps its initial value.
        if (savedInstanceState!= null) {
            this.bundle = savedInstanceState.getBundle("bundle");
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<QRCodeFragment_.FragmentBuilder_, QRCodeFragment>
    {


        @Override
        public QRCodeFragment build() {
            // Build returns this subclass rather than a plain QRCodeFragment, so the injection in
            // onCreate and onViewChanged takes place; args gathered by the builder become the
            // fragment arguments.
            QRCodeFragment_ fragment_ = new QRCodeFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
