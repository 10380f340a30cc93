/*
 * Edits a time of day in a TimePicker dialog and persists it as a zero-padded "HH:mm" string. The
 * stored string reaches hour and minute through onSetInitialValue and parseTime. The dialog view
 * is built in onCreateDialogView, filled in onBindDialogView and read back in onDialogClosed,
 * which persists only when the change listener accepts. The summary shows the same fields through
 * toString, in 24-hour or 12-hour form.
 */
package ru.beldelix;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Date;

import ru.zalvolia.keeper.mobile.R;

import unnamed.TimePickerUtil;

public class TimePreference extends DialogPreference {
	protected int hour = 0;
	protected int minute = 0;
	
	protected TimePicker picker = null;
	protected boolean is24Hour;
	protected TextView summaryView;
	
	private Date date;
	private int dateStyle = -1;

    public TimePreference(Context ctxt) {
        this(ctxt, null);
    }

    public TimePreference(Context ctxt, AttributeSet attrs) {
        this(ctxt, attrs, 0);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        
        // Read once here, so this instance keeps the 24-hour setting that was in force when it was
        // constructed.
        is24Hour = DateFormat.is24HourFormat(ctxt);
        setPositiveButtonText(R.string.ok);
        setNegativeButtonText(R.string.cancel);
    }
    
    /**
     * Uses the first two colon-separated parts, e.g. "7:05" gives hour 7 and minute 5; without a
     * colon both fields stay unchanged, and a non-numeric part throws NumberFormatException.
     */
    public void parseTime(String value) {
    	String[] parts = value.split(":");
    	
    	if (parts != null && parts.length > 1) {
			hour = Integer.parseInt(parts[0]);
			minute = Integer.parseInt(parts[1]);
    	}
	}

	/**
	 * Has effect only if called before the dialog view is created, where a style other than -1
	 * turns on the minute step.
	 */
	public void setDate(final Date value, final int style) {
		this.date = value;
		this.dateStyle = style;
	}
    
    @Override
    public CharSequence getSummary() {
    	return toString();
    }
    
    @Override
    protected void onBindDialogView(View v) {
    	super.onBindDialogView(v);
    	picker.setIs24HourView(is24Hour);
    	picker.setCurrentHour(hour);
    	picker.setCurrentMinute(minute);
    }
    
    @Override
    protected View onCreateDialogView() {
    	picker = new TimePicker(getContext().getApplicationContext());
    	if (dateStyle != -1)
    		TimePickerUtil.applyMinuteStep(picker, date, dateStyle);
    	return (picker);
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
    	super.onDialogClosed(positiveResult);
    	
    	if (positiveResult) {
    		// Clearing focus commits a value still being typed into the picker, so the reads below
    		// see it.
    		picker.clearFocus();
    		hour = picker.getCurrentHour();
    		minute = picker.getCurrentMinute();
    		
    		// Builds the padded form that parseTime reads back, e.g. hour 7 and minute 5 give
    		// "07:05".
    		StringBuilder time = new StringBuilder(5);
    		
    		if (hour < 10) time.append('0');
    		time.append(hour).append(':');
    		if (minute < 10) time.append('0');
    		time.append(minute);
    		
    		String timeStr = time.toString();
    		
    		if (callChangeListener(timeStr)) {
    			persistString(timeStr);
    			// change summary text
    			if (summaryView != null)
    				summaryView.setText(toString());
    		}
    	}
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
    	return (a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    	// Restoring prefers the persisted string, falling back to the XML default or "00:00";
    	// otherwise that default is used and persisted when persistence is allowed.
    	String time = null;
    	
    	if (restoreValue) {
    		if (defaultValue == null)
    			time = getPersistedString("00:00");
    		else
    			time = getPersistedString(defaultValue.toString());
    	} else {
    		time = (defaultValue == null) ? "00:00" : defaultValue.toString();
    		if (shouldPersist())
    			persistString(time);
    	}
    	
    	parseTime(time);
    }
    
    @Override
    public String toString() {
    	String text;
    	
    	if (is24Hour) {
	    	StringBuilder time = new StringBuilder();
	    	time.append(hour < 10 ? "0" : "").append(Integer.toString(hour)).append(':');
	    	time.append(minute < 10 ? "0" : "").append(Integer.toString(minute));
	    	return (time.toString());
    	}
    	
    	// Hour 0 shows as 12 AM and hours 12 to 23 as PM, e.g. 13:05 gives "01:05 PM".
    	int hour12 = hour % 12;
    	text = new StringBuilder().append(hour12 == 0 ? "12" : (hour12 < 10 ? "0" : "") + Integer.toString(hour12))
    				.append(':').append(minute < 10 ? "0" : "").append(Integer.toString(minute))
    				.append(hour>=12 ? " PM" : " AM").toString();
    	return(text);
    }
}
