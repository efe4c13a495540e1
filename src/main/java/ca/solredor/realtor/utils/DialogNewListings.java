/*
 * Shows a title-less dialog with one tappable date text. Tapping it opens a date picker limited to
 * the span from a year before its opening date up to now, and picking a date rewrites the text as
 * MM/dd/yyyy. init builds that picker once onCreate has bound the views, and getDateFrom reads the
 * date back from the picker itself. OK and Cancel first tell the listener, when there is one, and
 * then dismiss or cancel the dialog.
 */
package ca.solredor.realtor.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;

import ca.solredor.realtor.R;
import ca.solredor.realtor.interfaces.DialogListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class is a Modal Dialog box with DatePickers used to enter the "NewListingsDialog" information.
 *
 */
public class DialogNewListings extends Dialog implements View.OnClickListener {

    /**
     * Built in init, so onClick and getDateFrom need onCreate to have run first; before that it is
     * still null.
     */
    private DatePickerDialog newListingsFromDatePickerDialog;
    private DatePickerDialog newListingsToDatePickerDialog;

    private TextView txtDateFrom;
    private TextView txtOK;
    private TextView txtCancel;

    private Context context;
    private Dialog dialog;

    private DialogListener mListener;

    /**
     * Zero years mean no preset date was given. The To values are read only by init's check for
     * that.
     */
    private int _yearFrom = 0;
    private int _monthFrom = 0;
    private int _dayFrom = 0;

    private int _yearTo = 0;
    private int _monthTo = 0;
    private int _dayTo = 0;

    /**
     * The US locale keeps digits and field order fixed whatever the device locale is.
     */
    private SimpleDateFormat dateFormatter;


    /**
     * Leaves all six date fields at zero, so init opens the picker seven days back.
     */
    public DialogNewListings(Context context, DialogListener listener) {
        super(context);
        this.context = context;
        mListener = listener;
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    }

    /**
     * Stores no listener, so mListener stays null and OK and Cancel only close the dialog.
     */
    public DialogNewListings(Activity a, int dateFrom_year, int dateFrom_month, int dateFrom_day, int dateTo_year, int dateTo_month, int dateTo_day) {
        super(a);
        context=a;
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        this._yearFrom = dateFrom_year;
        this._monthFrom = dateFrom_month;
        this._dayFrom = dateFrom_day;

        this._yearTo = dateTo_year;
        this._monthTo = dateTo_month;
        this._dayTo = dateTo_day;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_listings_date_picker);

        txtDateFrom = (TextView) findViewById(R.id.new_listings_only_dialog_date_from);

        txtOK = (TextView) findViewById(R.id.dialog_btn_ok);
        txtCancel = (TextView) findViewById(R.id.dialog_btn_cancel);

        txtDateFrom.setOnClickListener(this);
        txtOK.setOnClickListener(this);
        txtCancel.setOnClickListener(this);
        // Runs last because the picker writes into txtDateFrom and init sets its first text.
        init();

    }

    @Override
    public void onClick(View v) {
        //show date picker dialog to select the from date
        switch (v.getId()) {
            case R.id.new_listings_only_dialog_date_from:
                newListingsFromDatePickerDialog.show();
                break;
            case R.id.dialog_btn_ok:
                if (mListener != null)
                    mListener.onDialogAccepted();
                // dismiss closes without a cancel event. Cancel below uses cancel, which also
                // notifies any cancel listener before closing.
                dismiss();
                break;
            case R.id.dialog_btn_cancel:
                if (mListener != null)
                    mListener.onDialogCancelled();
                cancel();
                break;
        }

    }

    private void init() {

        Calendar newCalendar_minus_7_days = Calendar.getInstance();
        // DAY_OF_YEAR arithmetic rolls over month and year ends, so the seven-day step back also
        // works early in a month or year.
        newCalendar_minus_7_days.add(Calendar.DAY_OF_YEAR, -7);

        // A zero year on both ends means no preset date was given, so the picker opens seven days
        // before today.
        if (_yearFrom == 0 && _yearTo == 0) {
            newListingsFromDatePickerDialog = new newListingsPickerDialog(context, txtDateFrom, newCalendar_minus_7_days.get(Calendar.YEAR), newCalendar_minus_7_days.get(Calendar.MONTH), newCalendar_minus_7_days.get(Calendar.DAY_OF_MONTH));
        } else {
            // Reached when either year is nonzero, so a zero From year paired with a nonzero To
            // year is passed on unchanged.
            newListingsFromDatePickerDialog = new newListingsPickerDialog(context, txtDateFrom, _yearFrom, _monthFrom, _dayFrom);
        }
        newListingsFromDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        // Reads the date back from the picker rather than from the fields, so the text matches
        // what the picker shows.
        setDate(txtDateFrom, getDateFrom().getTime());
    }


    private void setDate(TextView dateView, Date date) {

        dateView.setText(dateFormatter.format(date));
    }

    /**
     * Chosen dates go straight to the given text view through setDate. The allowed range runs from
     * one year before the opening date up to the moment the picker is built.
     */
    private class newListingsPickerDialog extends android.app.DatePickerDialog {
        public newListingsPickerDialog(Context context, final TextView dateTextView, int year, int monthOfYear, int dayOfMonth) {
            super(context, new OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // set changes only the date fields, so newDate keeps the current time of day,
                    // which the formatter then drops.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    setDate(dateTextView, newDate.getTime());

                }
            }, year, monthOfYear, dayOfMonth);
            Calendar calendar_current = Calendar.getInstance();
            // The maximum is the current moment, so days after today cannot be picked.
            this.getDatePicker().setMaxDate(calendar_current.getTime().getTime());
            Calendar calendar_selected = Calendar.getInstance();
            // Same month and day one year earlier, at the current time of day. Opening seven days
            // back therefore gives a floor one year and seven days before today.
            calendar_selected.set(year - 1, monthOfYear, dayOfMonth);
            this.getDatePicker().setMinDate(calendar_selected.getTime().getTime());
        }
    }

    /**
     * Returns the date selected from the first DatePicker on the dialog.
     */
    public Calendar getDateFrom() {
        Calendar calendar = Calendar.getInstance();
        // The month is zero-based, as DatePicker returns it, and the time of day stays at the
        // current time.
        calendar.set(newListingsFromDatePickerDialog.getDatePicker().getYear(), newListingsFromDatePickerDialog.getDatePicker().getMonth(), newListingsFromDatePickerDialog.getDatePicker().getDayOfMonth());
        return calendar;
    }


}
