/*
 * Completes PageControl. During construction it resolves the green and orange dot colors and the
 * DisplayUtils instance. On the first onFinishInflate it inflates the page control layout into
 * itself, binds dotContainer, and wires the left and right views to the parent's click handlers.
 * The binding goes through this instance's notifier, which calls onViewChanged once the layout is
 * attached. Only the attribute-set constructor exists, matching PageControl.
 */
package jp.lorvavo.arouse.resta.android.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.util.DisplayUtils_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PageControl_ extends PageControl
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps the layout from being inflated and bound twice if onFinishInflate runs again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public PageControl_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public static PageControl build(Context context, AttributeSet attrs) {
        PageControl_ instance = new PageControl_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.widget_pagecontrol, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration must follow the replace so this view listens on its own notifier. Restoring
        // the previous one keeps the static slot as it was for any other view being built.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Colors and DisplayUtils are set before any inflation, so they are ready when setNumPage
        // first runs.
        normalColor = ContextCompat.getColor(getContext(), R.color.green);
        selectColor = ContextCompat.getColor(getContext(), R.color.orange);
        displayUtils = DisplayUtils_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dotContainer = ((LinearLayout) hasViews.findViewById(R.id.dot_container));
        View view_left_view = hasViews.findViewById(R.id.left_view);
        View view_right_view = hasViews.findViewById(R.id.right_view);
        // A layout without one of the arrow views still works, but that side gets no click
        // handling.
        if (view_left_view!= null) {
            view_left_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PageControl_.this.onClickLeft();
                }

            }
            );
        }
        if (view_right_view!= null) {
            view_right_view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PageControl_.this.onClickRight();
                }

            }
            );
        }
    }

}
