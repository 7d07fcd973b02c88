package jp.lorvavo.arouse.resta.android.fragment.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.lorvavo.arouse.resta.android.app.DialogFragment;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * 日付を選ぶダイアログ
 * <p/>
 * Opens at {@link #date} (today when absent) and allows no day after {@link #maxDate} when one is
 * given. The set button reports {@link Activity#RESULT_OK} with the picked day, at midnight, as a
 * {@link Date} under "date"; the cancel button and Back report RESULT_CANCELED.
 */
@EFragment
public class DatePickerDialogFragment extends DialogFragment {

    public static final String EXTRA_DATE = "date";

    @FragmentArg
    protected Date date;

    @FragmentArg
    protected Date maxDate;


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = new GregorianCalendar();
        if (date != null) {
            calendar.setTime(date);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = new GregorianCalendar(year, month, dayOfMonth);
                Bundle args = new Bundle();
                args.putSerializable(EXTRA_DATE, picked.getTime());
                postDialogResult(Activity.RESULT_OK, args);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        return dialog;
    }
}
