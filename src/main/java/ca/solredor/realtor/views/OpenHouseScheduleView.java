/*
 * Shows the date and hours of one open house for a listing, plus either an add-to-calendar control
 * or a join-live-stream button. Each constructor inflates the layout and wires the click
 * listeners, but nothing is displayed until setData stores the listing and open house and calls
 * updateData. Both click handlers read those two stored objects, so setData must run before the
 * user can tap anything. A successful calendar click relabels the control and sends screen and
 * listing analytics.
 */
package ca.solredor.realtor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.solredor.creaservice.core.model.Listing;
import ca.solredor.creaservice.core.model.OpenHouse;
import ca.solredor.realtor.R;
import ca.solredor.realtor.analytics.CREAAnalytics;
import ca.solredor.realtor.analytics.CREAListingAnalytics;
import ca.solredor.realtor.utils.CREAPreference;
import ca.solredor.realtor.utils.CREAUtils;

import java.util.Calendar;
import java.util.Locale;

public class OpenHouseScheduleView extends LinearLayout{

	private TextView mDate, mHours, mAddCalendarText;
	private LinearLayout mAddCalendar, mJoinLiveStream;
	private CREAResourceButton mJoinLiveStreamButton;
    private Listing mProperty;
	private OpenHouse mOpenHouse;
	private Context mContext;

	/**
	 * The root argument is not used; this behaves the same as the single-context constructor.
	 */
	public OpenHouseScheduleView(Context context, ViewGroup root) {
        super(context);
        mContext = context;
        initView();
        initListeners();
    }

    public OpenHouseScheduleView(Context context) {
        super(context);
        mContext = context;
        initView();
        initListeners();
    }

    public OpenHouseScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initListeners();
    }

    public OpenHouseScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initListeners();
    }

    private void initView(){
    	// Inflating with attachToRoot false keeps the layout detached, so the addView below is the
    	// only place it gets a parent; passing true would attach it already and addView would then
    	// fail.
    	View parentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_openhouse_schedule, this, false);
        mDate = (TextView)parentView.findViewById(R.id.open_house_date);
        mHours = (TextView)parentView.findViewById(R.id.open_house_hours);

        //add calendar layout with text view:
        mAddCalendar = (LinearLayout)parentView.findViewById(R.id.open_house_add_calendar);
        mAddCalendarText = (TextView)parentView.findViewById(R.id.open_house_add_calendar_text);
        // only enable if permissiom
        if(CREAUtils.isWriteCalendarPermissionGranted(mContext)) {
            mAddCalendar.setEnabled(true);
        } else {
            mAddCalendar.setEnabled(false);
        }

        mJoinLiveStream = (LinearLayout)parentView.findViewById(R.id.open_house_join_live_stream);

        mJoinLiveStreamButton = (CREAResourceButton)parentView.findViewById(R.id.open_house_join_live_stream_button);
        
        addView(parentView);
    }

    private void initListeners(){
    	// if the add calendar button is clicked then add it to calendar
    	mAddCalendar.setOnClickListener(new View.OnClickListener() {
    		// Each listener instance has its own flag. It is set after the first click whether or
    		// not the event was created, so every later click returns at once.
    		private boolean addedToCalendar;
            @Override
            public void onClick(View v) {
                if (addedToCalendar) { // prefent double click
                    return;
                }

                if(CREAUtils.createCalendarEvent(mContext,mProperty,mOpenHouse)) {
                    // update the text
                    mAddCalendarText.setText(CREAUtils.getStringByResourceID(mContext, "2296", R.string.details_property_open_house_added));

                    // only track if successfully created event
                    // the screen has been changed. now send the tracker:
                    CREAAnalytics creaAnalytics = CREAAnalytics.getInstance(mContext);
                    creaAnalytics.screen("Open Houses added to calendar");

                    CREAListingAnalytics creaListingAnalytics = CREAListingAnalytics.getInstance(getContext());
                    creaListingAnalytics.reportAnalytics(mProperty, "openhouse_calendar");
                }

    			addedToCalendar=true;
    		}
    	});

        // join button
        mJoinLiveStreamButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The open house's Comments field is opened as the web page address for the live
                // stream.
                CREAUtils.openWebPage(mContext, mOpenHouse.Comments);
            }
        });
    }

    /**
     * Both arguments must be non-null, because updateData dereferences the open house times and
     * the property's time zone.
     */
    public void setData(Listing property, OpenHouse openHouse) {
        mOpenHouse = openHouse;
        mProperty = property;
        updateData();
    }

    /**
     * update the view data from the open house availability
     */
    private void updateData() {
        // set the date and the time of the open houses:

    	Calendar sch_start_cal = Calendar.getInstance();
        // Start and end times go into separate calendars, but the date text comes from the start
        // only, so an open house ending on a later day shows only its start date.
        sch_start_cal.setTime(mOpenHouse.StartDateTime);

    	Calendar sch_end_cal = Calendar.getInstance();
        sch_end_cal.setTime(mOpenHouse.EndDateTime);

    	// A default language preference of 0 selects English month names; any other value selects
    	// Canadian French.
    	String month_look =sch_start_cal.
    			getDisplayName(Calendar.MONTH,
                        Calendar.SHORT,
                        CREAPreference.getInstance(mContext).getDefaultLanguage() == 0 ? Locale.ENGLISH : Locale.CANADA_FRENCH);

    	int day_look = sch_start_cal.get(Calendar.DAY_OF_MONTH);

    	int year_look = sch_start_cal.get(Calendar.YEAR);
    	
    	String start_time = CREAUtils.TimeFormatter(sch_start_cal);
		String end_time = CREAUtils.TimeFormatter(sch_end_cal);

    	mDate.setText(CREAUtils.DateFormatter(day_look, month_look, year_look, mContext));
    	mHours.setText(start_time+"-"+end_time);

        // set the views for live streaming
        Boolean isLiveStream = mOpenHouse.isLiveStreamActive(mProperty.getTimeZone());
        // Note Reminder should be hidden for live streaming as well
        mAddCalendar.setVisibility(isLiveStream ? View.INVISIBLE : View.VISIBLE);
        mJoinLiveStream.setVisibility(isLiveStream ? View.VISIBLE : View.GONE);
    }

}
