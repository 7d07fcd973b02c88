/*
 * Builds the header content view. The constructor registers with this instance's notifier. build
 * then calls onFinishInflate, which inflates the layout into the view and fires the notifier so
 * that onViewChanged picks up the image and title views.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.ad.list.header;

import android.content.Context;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_ad_list_header_content into itself and binds the image and title views.
 */
public final class AdListHeaderContentView_
    extends AdListHeaderContentView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdListHeaderContentView_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code gets no onFinishInflate from an inflater, so it is called here.
     */
    public static AdListHeaderContentView build(Context context) {
        AdListHeaderContentView_ instance = new AdListHeaderContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second call from inflating the layout twice into the same view.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.fragment_ad_list_header_content, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping the notifier makes the registration land on this instance's notifier, not on
        // whichever one is current; the previous one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        imageView = ((LoadingImageView) hasViews.findViewById(R.id.campaign_image));
        noImageTitleView = ((TextView) hasViews.findViewById(R.id.no_image_title));
    }

}
