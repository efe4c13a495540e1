/*
 * Lets the user pick an open-house date range in a title-less dialog with two date texts, each
 * opening its own date picker. The accepted dates live in the six int fields. init fills them with
 * the presets, or with today and seven days later, and builds both pickers with bounds tied to
 * them: From runs from today up to To, and To from From up to ten years past the default end.
 * Every date chosen in a picker passes through setDate. It either accepts the date, updates the
 * text and rebuilds both pickers with new bounds, or resets the picker to a valid date. OK and
 * Cancel report to the listener, if any, and close the dialog.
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
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class is a Modal Dialog box with DatePickers used to enter the "Open Houses Dialog" information.
 *
 */
public class DialogOpenHouses extends Dialog implements View.OnClickListener {

    /**
     * setDate replaces both pickers with new instances after each accepted date, so a reference
     * held elsewhere would go stale.
     */
    private DatePickerDialog openHouseFromDatePickerDialog;
    private DatePickerDialog openHouseToDatePickerDialog;

    private TextView txtDateFrom;
    private TextView txtDateTo;
    /**
     * Passed to each picker and compared in setDate to tell which end of the range was chosen.
     */
    public static final String DATE_PICKER_MODE_FROM = "DateFrom";
    public static final String DATE_PICKER_MODE_TO = "DateTo";
    private TextView txtOK;

    private Context context;
    private TextView txtCancel;


    private DialogListener mListener;

    /**
     * Last accepted From date, with a zero-based month; a zero year means none was given.
     */
    private int _yearFrom = 0;
    private int _monthFrom = 0;
    private int _dayFrom = 0;

    /**
     * Last accepted To date, under the same rules.
     */
    private int _yearTo = 0;
    private int _monthTo = 0;
    private int _dayTo = 0;

    private SimpleDateFormat dateFormatter;


    /**
     * No presets are given, so init starts the range at today and ends it seven days from now.
     */
    public DialogOpenHouses(Context context, DialogListener listener) {
        super(context);
        this.context = context;
        mListener = listener;
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
    }

    /**
     * No listener is stored here, so OK and Cancel only close the dialog.
     */
    public DialogOpenHouses(Activity a, int dateFrom_year, int dateFrom_month, int dateFrom_day, int dateTo_year, int dateTo_month, int dateTo_day) {
        super(a);
        context = a;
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_houses_date_picker);

        txtDateFrom = (TextView) findViewById(R.id.open_houses_only_dialog_date_from);
        txtDateTo = (TextView) findViewById(R.id.open_houses_only_dialog_date_to);

        txtOK = (TextView) findViewById(R.id.dialog_btn_ok);
        txtCancel = (TextView) findViewById(R.id.dialog_btn_cancel);

        txtDateFrom.setOnClickListener(this);
        txtDateTo.setOnClickListener(this);
        txtOK.setOnClickListener(this);
        txtCancel.setOnClickListener(this);


        // Must follow the findViewById calls, since the pickers and the starting texts use both
        // text views.
        init();

    }

    @Override
    public void onClick(View v) {
        //show date picker dialog to select the from date
        switch (v.getId()) {
            case R.id.open_houses_only_dialog_date_from:
                openHouseFromDatePickerDialog.show();
                break;
            case R.id.open_houses_only_dialog_date_to:
                openHouseToDatePickerDialog.show();
                break;
            case R.id.dialog_btn_ok:
                if (mListener != null)
                    mListener.onDialogAccepted();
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

        Calendar newCalendar_current = Calendar.getInstance();
        newCalendar_current.setTime(new Date());

        // Ten seconds back. Within the first ten seconds after midnight this lands on the previous
        // day, so From's floor becomes yesterday.
        newCalendar_current.add(Calendar.SECOND, -10);

        Calendar newCalendar_plus_7_days = Calendar.getInstance();
        // Adding to DAY_OF_MONTH carries into the next month or year, which gives the default end
        // date.
        newCalendar_plus_7_days.add(Calendar.DAY_OF_MONTH, 7);

        if (_yearFrom == 0 && _yearTo == 0) {

            // The From picker opens on today, with today as its floor and seven days ahead as its
            // ceiling. The To picker below opens seven days ahead, with today as its floor and the
            // same day ten years later as its ceiling.
            openHouseFromDatePickerDialog = new openHousePickerDialog(context, DATE_PICKER_MODE_FROM, txtDateFrom, newCalendar_current.get(Calendar.YEAR), newCalendar_current.get(Calendar.MONTH), newCalendar_current.get(Calendar.DAY_OF_MONTH), newCalendar_current.get(Calendar.YEAR), newCalendar_current.get(Calendar.MONTH), newCalendar_current.get(Calendar.DAY_OF_MONTH), newCalendar_plus_7_days.get(Calendar.YEAR), newCalendar_plus_7_days.get(Calendar.MONTH), newCalendar_plus_7_days.get(Calendar.DAY_OF_MONTH));


            //set min/max date for dateTo dialog
            openHouseToDatePickerDialog = new openHousePickerDialog(context, DATE_PICKER_MODE_TO, txtDateTo, newCalendar_plus_7_days.get(Calendar.YEAR), newCalendar_plus_7_days.get(Calendar.MONTH), newCalendar_plus_7_days.get(Calendar.DAY_OF_MONTH), newCalendar_current.get(Calendar.YEAR), newCalendar_current.get(Calendar.MONTH), newCalendar_current.get(Calendar.DAY_OF_MONTH), newCalendar_plus_7_days.get(Calendar.YEAR) + 10, newCalendar_plus_7_days.get(Calendar.MONTH), newCalendar_plus_7_days.get(Calendar.DAY_OF_MONTH));

            // The defaults are stored as accepted values, so the texts and the later checks in
            // setDate start from them.
            _yearFrom = newCalendar_current.get(Calendar.YEAR);
            _monthFrom = newCalendar_current.get(Calendar.MONTH);
            _dayFrom = newCalendar_current.get(Calendar.DAY_OF_MONTH);

            _yearTo = newCalendar_plus_7_days.get(Calendar.YEAR);
            _monthTo = newCalendar_plus_7_days.get(Calendar.MONTH);
            _dayTo = newCalendar_plus_7_days.get(Calendar.DAY_OF_MONTH);


        } else {

            // The From picker opens on the preset From, with today as floor and the preset To as
            // ceiling. The To picker below opens on the preset To, with the preset From as floor
            // and ten years past seven days from now as ceiling.
            openHouseFromDatePickerDialog = new openHousePickerDialog(context, DATE_PICKER_MODE_FROM, txtDateFrom, _yearFrom, _monthFrom, _dayFrom, newCalendar_current.get(Calendar.YEAR), newCalendar_current.get(Calendar.MONTH), newCalendar_current.get(Calendar.DAY_OF_MONTH), _yearTo, _monthTo, _dayTo);

            //set min/max date for dateTo dialog
            openHouseToDatePickerDialog = new openHousePickerDialog(context, DATE_PICKER_MODE_TO, txtDateTo, _yearTo, _monthTo, _dayTo, _yearFrom, _monthFrom, _dayFrom, newCalendar_plus_7_days.get(Calendar.YEAR) + 10, newCalendar_plus_7_days.get(Calendar.MONTH), newCalendar_plus_7_days.get(Calendar.DAY_OF_MONTH));

        }
        // Both pickers hide their calendar view.
        openHouseFromDatePickerDialog.getDatePicker().setCalendarViewShown(false);
        openHouseToDatePickerDialog.getDatePicker().setCalendarViewShown(false);

        //set the Textbox Texts
        txtDateFrom.setText(dateFormatter.format(new GregorianCalendar(_yearFrom, _monthFrom, _dayFrom).getTime()));
        // Both texts are built from the stored fields at midnight. The month is zero-based, so a
        // stored month 0 prints as 01.
        txtDateTo.setText(dateFormatter.format(new GregorianCalendar(_yearTo, _monthTo, _dayTo).getTime()));
    }


    /**
     * Called from each picker's onDateSet with the chosen day at the current time of day. It
     * decides whether to accept the day or to reset that picker.
     */
    private void setDate(TextView dateView, String picker_mode, Date date) {
        Calendar calendar_current = Calendar.getInstance();
        calendar_current.setTime(new Date());
        calendar_current.set(Calendar.HOUR_OF_DAY, 0);
        calendar_current.set(Calendar.MINUTE, 0);
        calendar_current.set(Calendar.SECOND, 0);
        calendar_current.set(Calendar.MILLISECOND, 0);
        // calendar_current is today at 00:00, so a From date of today, which keeps the time it was
        // built in onDateSet, is not taken for a past day. The two calendars below keep the time
        // they are created here.
        Calendar calendar_selected_from = Calendar.getInstance();
        Calendar calendar_selected_to = Calendar.getInstance();

        // The picker that fired already holds the chosen day, so one calendar reads the new choice
        // and the other reads the other picker's current value.
        calendar_selected_from.set(openHouseFromDatePickerDialog.getDatePicker().getYear(), openHouseFromDatePickerDialog.getDatePicker().getMonth(), openHouseFromDatePickerDialog.getDatePicker().getDayOfMonth());

        // calendar_selected_from is created first, so on the same day its time is no later than
        // To's, and the <= check below accepts a range of a single day.
        calendar_selected_to.set(openHouseToDatePickerDialog.getDatePicker().getYear(), openHouseToDatePickerDialog.getDatePicker().getMonth(), openHouseToDatePickerDialog.getDatePicker().getDayOfMonth());


        // Example: with To on day 20 and today before day 25, choosing From on day 25 fails here.
        // It skips the past-day branch and lands in the From-after-To branch, which restores the
        // old From. A From day before today instead snaps that picker to today.
        if (((picker_mode.equals(DATE_PICKER_MODE_FROM) && date.compareTo(calendar_current.getTime()) >= 0) || picker_mode.equals(DATE_PICKER_MODE_TO)) && calendar_selected_from.compareTo(calendar_selected_to) <= 0) {
            //If on the DateFrom Picker, check that the selected date in not in the past (today is ok)
            //This makes sure FromDate is before ToDate
            //Or if on the DateTo Picker, make sure the Selected Date to is greater than Date From
            if (picker_mode.equals(DATE_PICKER_MODE_FROM)) {
                _yearFrom = openHouseFromDatePickerDialog.getDatePicker().getYear();
                _monthFrom = openHouseFromDatePickerDialog.getDatePicker().getMonth();
                _dayFrom = openHouseFromDatePickerDialog.getDatePicker().getDayOfMonth();


            } else {
                _yearTo = openHouseToDatePickerDialog.getDatePicker().getYear();
                _monthTo = openHouseToDatePickerDialog.getDatePicker().getMonth();
                _dayTo = openHouseToDatePickerDialog.getDatePicker().getDayOfMonth();


            }
            // The text changes only for accepted dates; the reset branches below touch only the
            // picker.
            dateView.setText(dateFormatter.format(date));

            Calendar newCalendar_current = Calendar.getInstance();
            newCalendar_current.setTime(new Date());

            // The same ten-second step as in init, so the rebuilt From floor matches the one built
            // at start.
            newCalendar_current.add(Calendar.SECOND, -10);

            Calendar newCalendar_plus_7_days = Calendar.getInstance();
            newCalendar_plus_7_days.add(Calendar.DAY_OF_MONTH, 7);

            //rebuild both dialogs with the new min/max dates


            if (_yearFrom != 0 && _yearTo != 0) {
                // New instances replace the old ones, so From's ceiling becomes the accepted To
                // and To's floor becomes the accepted From. To's ceiling stays ten years past
                // seven days from now.
                openHouseFromDatePickerDialog = new openHousePickerDialog(context, DATE_PICKER_MODE_FROM, txtDateFrom, _yearFrom, _monthFrom, _dayFrom, newCalendar_current.get(Calendar.YEAR), newCalendar_current.get(Calendar.MONTH), newCalendar_current.get(Calendar.DAY_OF_MONTH), _yearTo, _monthTo, _dayTo);

                openHouseToDatePickerDialog = new openHousePickerDialog(context, DATE_PICKER_MODE_TO, txtDateTo, _yearTo, _monthTo, _dayTo, _yearFrom, _monthFrom, _dayFrom, newCalendar_plus_7_days.get(Calendar.YEAR) + 10, newCalendar_plus_7_days.get(Calendar.MONTH), newCalendar_plus_7_days.get(Calendar.DAY_OF_MONTH));


                // The new pickers need their calendar view hidden again, as init did.
                openHouseFromDatePickerDialog.getDatePicker().setCalendarViewShown(false);
                openHouseToDatePickerDialog.getDatePicker().setCalendarViewShown(false);
            }

        } else if (picker_mode.equals(DATE_PICKER_MODE_FROM) && date.compareTo(calendar_current.getTime()) < 0) {
            //update to current date
            openHouseFromDatePickerDialog.getDatePicker().updateDate(calendar_current.get(Calendar.YEAR), calendar_current.get(Calendar.MONTH), calendar_current.get(Calendar.DAY_OF_MONTH));
        } else if (picker_mode.equals(DATE_PICKER_MODE_FROM) && calendar_selected_from.compareTo(calendar_selected_to) > 0) {
            // From falls after To, so the picker goes back to the last accepted From and the text
            // stays as it was.
            openHouseFromDatePickerDialog.getDatePicker().updateDate(_yearFrom, _monthFrom, _dayFrom);
        } else if (picker_mode.equals(DATE_PICKER_MODE_TO) && calendar_selected_from.compareTo(calendar_selected_to) > 0) {
            // To falls before From, so the picker goes back to the last accepted To.
            openHouseToDatePickerDialog.getDatePicker().updateDate(_yearTo, _monthTo, _dayTo);
        }
    }

    /**
     * Returns the date selected from the first DatePicker on the dialog.
     */
    public Calendar getDateFrom() {
        Calendar calendar = Calendar.getInstance();
        // Reads the picker, not the fields, so after a reset it returns the restored day; the time
        // of day is the current time.
        calendar.set(openHouseFromDatePickerDialog.getDatePicker().getYear(), openHouseFromDatePickerDialog.getDatePicker().getMonth(), openHouseFromDatePickerDialog.getDatePicker().getDayOfMonth());
        return calendar;
    }

    /**
     * Returns the date selected from the second DatePicker on the dialog.
     */
    public Calendar getDateTo() {
        Calendar calendar = Calendar.getInstance();
        // Same as getDateFrom, but for the To picker; the month is zero-based.
        calendar.set(openHouseToDatePickerDialog.getDatePicker().getYear(), openHouseToDatePickerDialog.getDatePicker().getMonth(), openHouseToDatePickerDialog.getDatePicker().getDayOfMonth());
        return calendar;
    }

    /**
     * Each instance reports its choices through setDate with its own mode and text view. Its floor
     * and ceiling come from the min and max arguments.
     */
    public class openHousePickerDialog extends DatePickerDialog {
        public openHousePickerDialog(Context context, final String datePickerMode, final TextView dateTextView, int year, int monthOfYear, int dayOfMonth, int minDateYear, int minDateMonth, int minDateDay, int maxDateYear, int maxDateMonth, int maxDateDay) {
            super(context, new OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // set keeps the current time of day, so a From choice of today passes
                    // setDate's check against today at midnight.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    setDate(dateTextView, datePickerMode, newDate.getTime());
                }
            }, year, monthOfYear, dayOfMonth);

            Calendar calendar_current = Calendar.getInstance();
            Calendar calendar_minDate = Calendar.getInstance();
            Calendar calendar_maxDate = Calendar.getInstance();
            calendar_current.setTime(new Date());
            calendar_minDate.set(minDateYear, minDateMonth, minDateDay);
            // set keeps the current time of day, so both bounds fall at this moment's time on
            // their days.
            calendar_maxDate.set(maxDateYear, maxDateMonth, maxDateDay);


            //If the selected date is the same as the min or max date,
            //widen that bound by a few seconds so the selected date
            //stays inside the allowed range.
            if (this.getDatePicker().getYear() == minDateYear && this.getDatePicker().getMonth() == minDateMonth && this.getDatePicker().getDayOfMonth() == minDateDay) {
                // Example: built at 14:00:05 with the opening day equal to the floor, the floor
                // moves to 13:59:55 on that day.
                calendar_minDate.add(Calendar.SECOND, -10);
            }


            if (this.getDatePicker().getYear() == maxDateYear && this.getDatePicker().getMonth() == maxDateMonth && this.getDatePicker().getDayOfMonth() == maxDateDay) {
                // Likewise, a ceiling built at 14:00:05 moves to 14:00:15 on that day.
                calendar_maxDate.add(Calendar.SECOND, 10);
            }

            this.getDatePicker().setMinDate(calendar_minDate.getTime().getTime());
            // setMinDate and setMaxDate take milliseconds since the epoch, hence the
            // getTime().getTime() chain.
            this.getDatePicker().setMaxDate(calendar_maxDate.getTime().getTime());

        }
    }


}
