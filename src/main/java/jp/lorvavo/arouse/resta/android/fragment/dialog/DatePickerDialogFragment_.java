/*
 * Carries the starting day, the latest selectable day and the cancelable flag of a
 * DatePickerDialogFragment through its argument Bundle. FragmentBuilder_ stores the two dates as
 * Serializable values, and each onCreate, before super.onCreate, casts them back into the fields
 * and calls onAfterInject, so onCreateDialog sees them. Because the values live in the arguments,
 * a picker recreated by the platform opens with the same limits.
 */
package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;

/**
 * Reads the fragment arguments and applies the cancelable argument for DatePickerDialogFragment.
 * builder().build() returns this type.
 */
public final class DatePickerDialogFragment_
    extends DatePickerDialogFragment
    implements HasViews
{

    /**
     * Public names for the argument keys, matching the literals used by the builder and
     * injectFragmentArguments_.
     */
    public final static String DATE_ARG = "date";

    public final static String MAX_DATE_ARG = "maxDate";

    public final static String CANCELABLE_ARG = "cancelable";

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read and setCancelable applied before super.onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        // The dialog has no content view of its own, so this stays null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        injectFragmentArguments_();
        onAfterInject();
    }

    public static DatePickerDialogFragment_.FragmentBuilder_ builder() {
        return new DatePickerDialogFragment_.FragmentBuilder_();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Missing keys keep the field defaults: today, no upper limit and cancelable true.
            if (args.containsKey("date")) {
                // The stored object is cast back to Date; a key set to null gives a null date,
                // which makes the picker open on today.
                date = ((Date) args.getSerializable("date"));
            }
            if (args.containsKey("maxDate")) {
                // A null maxDate, whether absent or set to null, leaves the picker with no upper
                // limit.
                maxDate = ((Date) args.getSerializable("maxDate"));
            }
            if (args.containsKey("cancelable")) {
                cancelable = args.getBoolean("cancelable");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DatePickerDialogFragment_.FragmentBuilder_, DatePickerDialogFragment>
    {


        @Override
        public DatePickerDialogFragment build() {
            DatePickerDialogFragment_ fragment_ = new DatePickerDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Only the year, month and day of this date are used: onCreateDialog reads those three
         * fields, so any time of day opens the picker on the same day.
         */
        public DatePickerDialogFragment_.FragmentBuilder_ date(Date date) {
            args.putSerializable("date", date);
            return this;
        }

        /**
         * Unlike date, the full millisecond value counts here, since onCreateDialog passes
         * maxDate.getTime() to setMaxDate.
         */
        public DatePickerDialogFragment_.FragmentBuilder_ maxDate(Date maxDate) {
            args.putSerializable("maxDate", maxDate);
            return this;
        }

        public DatePickerDialogFragment_.FragmentBuilder_ cancelable(boolean cancelable) {
            args.putBoolean("cancelable", cancelable);
            return this;
        }

    }

}
