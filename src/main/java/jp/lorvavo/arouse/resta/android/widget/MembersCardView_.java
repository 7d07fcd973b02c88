/*
 * Completes MembersCardView by getting the shared API client during construction, inflating the
 * members card layout into itself once, and copying that layout's child views into the parent's
 * fields. Each constructor runs init_, which registers this view as a listener on its own
 * notifier. Later, onFinishInflate inflates the layout and fires that notifier, which calls back
 * onViewChanged to bind the fields. The view fields stay null until onFinishInflate has run. The
 * static build methods therefore call it right after construction, and XML inflation gets the call
 * from the framework.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.networking.APIClient_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MembersCardView_ extends MembersCardView
    implements HasViews, OnViewChangedListener
{

    /**
     * Makes sure the layout is inflated and bound only once, even if onFinishInflate is called
     * more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public MembersCardView_(Context context) {
        super(context);
        init_();
    }

    public MembersCardView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public MembersCardView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public MembersCardView_(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init_();
    }

    public static MembersCardView build(Context context) {
        // Code-built cards need this explicit call, because only XML inflation makes the framework
        // call onFinishInflate.
        MembersCardView_ instance = new MembersCardView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // Attaches the layout's children under this view, so the findViewById lookups in
            // onViewChanged search this card.
            inflate(getContext(), R.layout.widget_members_card, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        // Runs after the fields are bound, so any onFinishInflate logic in MembersCardView already
        // sees the views.
        super.onFinishInflate();
    }

    private void init_() {
        // replaceNotifier installs this instance's notifier as the current static one and returns
        // the old one. The register call must come after it so the listener lands on this
        // instance's notifier. The old notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        apiClient = APIClient_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MembersCardView build(Context context, AttributeSet attrs) {
        MembersCardView_ instance = new MembersCardView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static MembersCardView build(Context context, AttributeSet attrs, int defStyleAttr) {
        MembersCardView_ instance = new MembersCardView_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    public static MembersCardView build(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        MembersCardView_ instance = new MembersCardView_(context, attrs, defStyleAttr, defStyleRes);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the widget type the parent's field expects: a view of another
        // type throws ClassCastException, and an id missing from the layout leaves the field null.
        backgroundLayout = ((RelativeLayout) hasViews.findViewById(R.id.background_layout));
        backgroundImageView = ((ImageView) hasViews.findViewById(R.id.background_image_view));
        backgroundImageProgress = ((ProgressBar) hasViews.findViewById(R.id.background_image_progress));
        foregroundLayout = ((LinearLayout) hasViews.findViewById(R.id.foreground_layout));
        iconImageView = ((ImageView) hasViews.findViewById(R.id.icon_image_view));
        iconImageProgress = ((ProgressBar) hasViews.findViewById(R.id.icon_image_progress));
        nameTextView = ((TextView) hasViews.findViewById(R.id.name_text_view));
        barcodeImageView = ((ImageView) hasViews.findViewById(R.id.barcode_image_view));
        barcodeTextView = ((TextView) hasViews.findViewById(R.id.barcode_text_view));
    }

}
