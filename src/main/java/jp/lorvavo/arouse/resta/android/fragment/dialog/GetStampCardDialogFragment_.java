/*
 * Gives GetStampCardDialogFragment its two arguments, its text fields and its close handler at
 * runtime. onCreate copies cardType and cancelable out of the arguments Bundle before the
 * superclass onCreate runs. Once the view exists, onViewCreated fires the fragment's own
 * OnViewChangedNotifier, whose callback onViewChanged binds the fields and calls onAfterViews,
 * which reads cardType. In this code the arguments are the only source of cardType, so the builder
 * is where it must be supplied.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.lorvavo.arouse.resta.android.R;
import jp.lorvavo.arouse.resta.android.model.get.GetStampCard;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the fragment arguments, inflates dialog_get, binds its texts and close button, then runs
 * onAfterViews for GetStampCardDialogFragment.
 */
public final class GetStampCardDialogFragment_
    extends GetStampCardDialogFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the card type; the builder and injectFragmentArguments_ use the string literal,
     * which equals this value.
     */
    public final static String CARD_TYPE_ARG = "cardType";

    public final static String CANCELABLE_ARG = "cancelable";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so the registration in init_ reaches it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so other components are not affected.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups are confined to contentView_ and return null when there is no view.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to dialog_get only when the superclass returned no view.
            contentView_ = inflater.inflate(R.layout.dialog_get, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references so a destroyed view tree is not kept; they are bound again for the
        // next view.
        contentView_ = null;
        titleTextView = null;
        messageTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registration must happen while onViewChangedNotifier_ is the current notifier, which
        // onCreate arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        onAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onAfterViews runs once per created view, so after re-creation the texts are rebuilt from
        // Realm.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GetStampCardDialogFragment_.FragmentBuilder_ builder() {
        return new GetStampCardDialogFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        titleTextView = ((TextView) hasViews.findViewById(R.id.title_text_view));
        messageTextView = ((TextView) hasViews.findViewById(R.id.message_text_view));
        {
            View view = hasViews.findViewById(R.id.close_button);
            if (view!= null) {
                // Without a close_button in the layout, no click handler is attached.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Delegates to onClickClose, which deletes this type's rows and posts the
                        // result.
                        GetStampCardDialogFragment_.this.onClickClose();
                    }

                });
            }
        }
        onAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Without this key cardType stays null, and onAfterViews then fails inside
            // findStampCards.
            if (args.containsKey("cardType")) {
                // getSerializable returns the enum stored by cardType(); the cast fails only if a
                // value of another type was put under this key.
                cardType = ((GetStampCard.CardType) args.getSerializable("cardType"));
            }
            if (args.containsKey("cancelable")) {
                cancelable = args.getBoolean("cancelable");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<GetStampCardDialogFragment_.FragmentBuilder_, GetStampCardDialogFragment>
    {


        @Override
        public GetStampCardDialogFragment build() {
            GetStampCardDialogFragment_ fragment_ = new GetStampCardDialogFragment_();
            // The Bundle becomes the arguments, which are kept across re-creation and read again
            // in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public GetStampCardDialogFragment_.FragmentBuilder_ cardType(GetStampCard.CardType cardType) {
            // Enums are Serializable, so the value round-trips through the Bundle.
            args.putSerializable("cardType", cardType);
            return this;
        }

        public GetStampCardDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            // Uses the same key that injectFragmentArguments_ reads into cancelable.
            args.putBoolean("cancelable", cancelable);
            return this;
        }

    }

}
