/*
 * Builds UsePointListHeaderView in code. The constructor registers the view with its own notifier.
 * build() then triggers onFinishInflate, which inflates the header layout into this view and
 * notifies onViewChanged to bind the icon and name views and hook the "?" button to
 * onClickQuestionButton.
 */
package jp.lorvavo.arouse.resta.android.fragment.point.use;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.widget.LoadingImageView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_use_point_header into itself, binds the views and wires the "?" button.
 */
public final class UsePointListHeaderView_
    extends UsePointListHeaderView
    implements HasViews, OnViewChangedListener
{

    /**
     * Guards against inflating twice, since build() calls onFinishInflate itself and the framework
     * may call it again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UsePointListHeaderView_(Context context) {
        super(context);
        init_();
    }

    public static UsePointListHeaderView build(Context context) {
        UsePointListHeaderView_ instance = new UsePointListHeaderView_(context);
        // The view is created in code rather than from XML, so onFinishInflate is called here to
        // inflate and bind everything before the view is returned.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // The root is this view, so the layout's children become children of this
            // RelativeLayout.
            inflate(getContext(), R.layout.fragment_use_point_header, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The swap keeps the registration on this view's notifier. The previous notifier is
        // restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        iconView = ((LoadingImageView) hasViews.findViewById(R.id.icon));
        nameView = ((TextView) hasViews.findViewById(R.id.name));
        View view_question_button = hasViews.findViewById(R.id.question_button);
        if (view_question_button!= null) {
            view_question_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UsePointListHeaderView_.this.onClickQuestionButton();
                }

            });
        }
    }

}
