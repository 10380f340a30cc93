/*
 * Lets the user choose which currencies, refresh period and update time a home-screen widget uses,
 * then stores them and redraws the widgets. onCreate builds the screen from the shared
 * PendingQueue settings for the widget id in the launching intent. It adds one check box for each
 * currency the session holds a balance in. The OK button and the back key both lead to saveConfig.
 * saveConfig validates the choice, writes a WidgetSettings back into the queue, redraws through
 * WidgetProvider4_1, reschedules updates and finishes with RESULT_OK. The widget id is read from
 * the intent each time it is needed rather than kept in a field.
 */
package ru.zalvolia.keeper.mobile;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Date;

import unnamed.Balance;
import unnamed.WmCurrencies;
import unnamed.CurrencyPair;
import unnamed.DialogHelper;
import unnamed.LayoutUtil;
import unnamed.PendingQueue;
import unnamed.PeriodOption;
import unnamed.TimePickerUtil;
import unnamed.UpdateScheduler;
import unnamed.ButtonBar;
import unnamed.ViewStyler;
import unnamed.WidgetSettings;

public class WidgetConfig extends Activity implements View.OnClickListener {
	
	/**
	 * Returns false and leaves the screen open when nothing is checked or the time is before
	 * 00:10. Otherwise it stores the settings, finishes the activity and returns true. appWidgetId
	 * is the intent extra, which is 0 when absent.
	 */
	private boolean saveConfig(int appWidgetId) {
		final CurrencyPair[] supportedCurrencies = WmCurrencies.getPairs();
		final int to = supportedCurrencies.length;

		CheckBox o;
		int checked = 0;
		
		// Check boxes use the currency's index in WmCurrencies.getPairs() as their view id, so ids run 0
		// to length-1; unsupported currencies were never created and come back null.
		for(int i=0; i<to; ++i) {
			o = (CheckBox)findViewById(i);
			if(null != o && o.isChecked())
				++ checked;
		}
		
		// With no currency selected a warning dialog is shown and nothing is stored.
		if(0 == checked) {
			DialogHelper.show(this, R.string.t_attention, R.string.addWidget_t_select_currency, android.R.drawable.ic_dialog_alert);
			return false;
		}
		
		final TimePicker picker = (TimePicker)findViewById(R.id.timepicker);
		
		// A no-op change listener is set and focus is cleared before the values are read. Any
		// Throwable here is ignored so the read still happens.
		try {
			picker.setOnTimeChangedListener(TimePickerUtil.NO_OP_LISTENER);
			picker.clearFocus();
		} catch(Throwable t) {
		}
		
		// From API level 8 the picker is hidden, so these are the hour and minute onCreate loaded
		// from queue.updateTime.
		final int pickedHour = picker.getCurrentHour();
		final int pickedMinute = picker.getCurrentMinute();
		// Minutes since midnight, e.g. 07:30 gives 60*7+30 = 450.
		final int time = 60 * pickedHour + pickedMinute;
		
		// Times from 00:00 to 00:09 are refused. The minute is moved to 10 and a notice is shown,
		// so the next OK saves 00:10.
		if(time < 10) {
			try {
				picker.setCurrentMinute(10);
			} catch(Throwable t) {
			}
			DialogHelper.show(this, R.string.w_I_understand, getString(R.string.notify_update_interval, 10), android.R.drawable.ic_dialog_alert);
			return false;
		}
		
		final KMApplication app = (KMApplication)getApplicationContext();
		final PendingQueue queue = app.pendingQueue;

		// The array is sized by the first loop, and this loop repeats the same test, so it fills
		// exactly checked entries in id order. Each entry is the check box tag, which onCreate set
		// to the currency's wmCode.
		final String[] currencies = new String[checked];
		int ic = 0;
		for(int i=0; i<to; ++i) {
			o = (CheckBox)findViewById(i);
			if(null != o && o.isChecked())
				currencies[ic ++] = (String)o.getTag();
		}
				
		// The PeriodOption value is stored, not the spinner position.
		// WidgetProvider4_1.getLayoutId later picks the widget layout from it.
		final PeriodOption po = (PeriodOption)((Spinner)findViewById(R.id.spinner)).getSelectedItem();
		final int period = po.value;
		
		WidgetSettings settings;
		settings = queue.settings.get(appWidgetId);
		// A widget id not yet in the queue is new and goes through add. An existing one keeps its
		// WidgetSettings object and goes through replace.
		final boolean adding = null == settings;
		if(null == settings) {
			settings = new WidgetSettings(appWidgetId);
		}
		
		settings.currencies = currencies;
		settings.period = period;

		if(adding)
			queue.add(this, appWidgetId, settings);
		else 
			queue.replace(this, appWidgetId, settings);
		
		final Context context = getApplicationContext();
		
		// The settings must be in the queue before this redraw, because updateWidgets reads every
		// widget from pendingQueue.settings. Request 1 sets neither the updating bit 4 nor the
		// error bit 8, so balances are drawn.
		WidgetProvider4_1.updateWidgets(context, 1);
		queue.scheduleUpdate(context, time);
		UpdateScheduler.schedule(context, 0, true);
		
		// The widget host keeps a widget added through its configure step only if the result is
		// RESULT_OK carrying its id. onCreate set RESULT_CANCELED as the default.
		if(appWidgetId != 0) {
			Intent resultValue = new Intent();
			resultValue.putExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
		}
		
		finish();
		
		return true;
	}
	
	@Override
	public void onClick(@SuppressWarnings("unused") View v) {
		saveConfig(getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
	}
	
	@Override
	public void onCreate(Bundle savedInstance) {
		// The title-less window must be requested before any content view is set.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstance);

		final Resources resources = getResources();
		
		Intent intent;
		intent = getIntent();
		final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		// Without a widget id there is nothing to configure, so the activity closes at once.
		if(appWidgetId == 0) {
			finish();
			return;
		}
		// Leaving by any path other than a successful save reports cancel to the widget host.
		setResult(RESULT_CANCELED);
		
		final View setupLayout = View.inflate(this, R.layout.widget_setup, null);
		
		LinearLayout.LayoutParams currencyLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
		// The top margin comes from LayoutUtil.measureMargin applied to the settings title text.
		currencyLP.topMargin = LayoutUtil.measureMargin(this, setupLayout, resources.getText(R.string.widget_settings));
		
		final View currencySetupLayout = View.inflate(this, R.layout.widget_setup_currencies, null);
		
		ViewGroup userPort = (ViewGroup)setupLayout.findViewById(R.id.user_port);
		userPort.addView(currencySetupLayout, currencyLP);
		
		ViewGroup currencyChecks = (ViewGroup)currencySetupLayout.findViewById(R.id.checkGroup);
		final CurrencyPair[] supportedCurrencies = WmCurrencies.getPairs();
		final int to = supportedCurrencies.length;

		final LinearLayout.LayoutParams currencyCheckLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		currencyCheckLP.setMargins(
				resources.getDimensionPixelOffset(R.dimen.widget_config_marginLeft), 0,
				resources.getDimensionPixelOffset(R.dimen.widget_config_marginRight), 0);
		
		CheckBox o;
		
		final float edgeSize = resources.getDimension(R.dimen.widget_config_edgeSize);
		
		final KMApplication application = (KMApplication)getApplicationContext();
		
		String[] selectedCurrencies = null;
		int period = 0;
		
		final PendingQueue queue = application.pendingQueue;
		// Existing settings preselect currencies and period. A new widget starts with nothing
		// checked and period 0.
		final WidgetSettings settings = queue.settings.get(appWidgetId);
		if(null != settings) {
			selectedCurrencies = settings.currencies;
			period = settings.period;
		}
		
		CurrencyPair currency;
		String key;
		int drawableId;
		boolean isSupported;
		ArrayList<Balance> balances;
		
		balances = application.userSession.getBalances();
		
		for(int i=0; i<to; ++i) {
			currency = supportedCurrencies[i];

			// without balances every currency is offered
			isSupported = balances == null || balances.isEmpty();
			// Otherwise a currency is offered only if some balance's currency equals its wmCode.
			if(!isSupported) {
				for(Balance b : balances)
					if(currency.wmCode.equals(b.currency)) {
						isSupported = true;
						break;
					}
			}
			
			if(!isSupported)
				continue;

			o = new CheckBox(this);
			// The id is the index into WmCurrencies.getPairs(), which saveConfig and onResume depend on.
			o.setId(i);
			
			key = currency.wmCode;
			final String label = currency.currencyCode;
			o.setText(label);
			o.setTag(key);
			
			// A box is checked when the stored list contains its wmCode.
			if(null != selectedCurrencies) {
				for(String s : selectedCurrencies) {
					if(key.equals(s)) {
						o.setChecked(true);
						break;
					}
				}
			}
			
			o.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			
			// The icon is chosen by the last character of the wmCode. Any other last character
			// gets no icon, only the left padding.
			switch(key.charAt(key.length() - 1)) {
			case 'B': drawableId = R.drawable.currency_b; break;
			case 'E': drawableId = R.drawable.currency_e; break;
			case 'R': drawableId = R.drawable.currency_r; break;
			case 'U': drawableId = R.drawable.currency_u; break;
			case 'X': drawableId = R.drawable.currency_x; break;
			case 'Z': drawableId = R.drawable.currency_z; break;
			default:
				drawableId = -1;
			}
			if(-1 != drawableId) {
				o.setCompoundDrawablePadding((int)edgeSize);
				o.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(drawableId), null, null, null);
			}
			ViewStyler.setPaddingPx(o, edgeSize, 0, 0, 0);
			
			currencyChecks.addView(o, currencyCheckLP);
		}

		// Array order is display order and differs from the stored values; for example, position 1
		// holds value 3.
		final PeriodOption periodOptions[] = {
				new PeriodOption(resources.getString(R.string.notify_period_3_hrs), 0),
				new PeriodOption(resources.getString(R.string.notify_period_manually), 3),
				new PeriodOption(resources.getString(R.string.notify_period_12_hrs), 1),
				new PeriodOption(resources.getString(R.string.notify_period_24_hrs), 2)
		};
		
		ArrayAdapter<PeriodOption> adapter = new ArrayAdapter<PeriodOption>(this, R.layout.spinner_option, periodOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner s = (Spinner)currencySetupLayout.findViewById(R.id.spinner);
		s.setAdapter(adapter);

		// Selects the option whose value equals the stored period, e.g. period 1 selects position
		// 2. A value with no match leaves the spinner on its first entry.
		for(int i=0, e=periodOptions.length; i<e; ++i) {
			if(periodOptions[i].value == period) {
				s.setSelection(i);
				break;
			}
		}
		
		// The button bar reports clicks to this activity, so pressing a button runs onClick and
		// saveConfig.
		ButtonBar.addButtonBar(this, setupLayout, R.id.user_port, R.layout.dialog_bar, 1, 2, true, this);
		ButtonBar.findButton(setupLayout, 2).setText(R.string.button_ok);

		final Integer updateTime = queue.updateTime;
		
		final TimePicker picker = (TimePicker)currencySetupLayout.findViewById(R.id.timepicker);
		picker.setAddStatesFromChildren(true);
		
		picker.setIs24HourView(true);
		
		// The stored update time becomes a Date whose hour and minute fill the picker, and the
		// minute step is then set to 10.
		final Date date = TimePickerUtil.toDate(updateTime);
		
		picker.setCurrentHour(date.getHours());
		picker.setCurrentMinute(date.getMinutes());
		
		TimePickerUtil.applyMinuteStep(picker, date, 10);
		
		picker.setTag(updateTime);
		
		// From API level 8 the picker and its two spacer views are hidden, but saveConfig still
		// reads the picker.
		if(Build.VERSION.SDK_INT >= 8) {
			picker.setVisibility(View.GONE);
			currencySetupLayout.findViewById(R.id.dummy_separator).setVisibility(View.GONE);
			currencySetupLayout.findViewById(R.id.dummy_spinner).setVisibility(View.GONE);
		}

		this.setContentView(setupLayout);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 back is handled on its first down event. Later versions handle it in
		// onKeyUp, so one press saves once.
		if(Build.VERSION.SDK_INT < 5) {
			if(KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
				final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				if(appWidgetId != 0) {
					// True is returned even when saveConfig refused the input, so back keeps the
					// screen open until the choice is valid.
					saveConfig(appWidgetId);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// From API level 5 back saves on release, and true keeps the screen if the save was
		// refused. With widget id 0 the key goes to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && Build.VERSION.SDK_INT > 4) {
			final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			if(appWidgetId != 0) {
				saveConfig(appWidgetId);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Moves focus off the time picker onto the currency list. A failure, such as no view with
		// id 0 when the first currency was filtered out, is ignored.
		try {
			findViewById(R.id.timepicker).clearFocus();
			findViewById(R.id.checkGroup).requestFocus();
			// the first currency check box has id 0
			findViewById(0).requestFocus();
		} catch(Throwable t) {
		}
	}
}
