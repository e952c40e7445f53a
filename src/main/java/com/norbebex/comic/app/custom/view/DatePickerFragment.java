/*
 * Shows a date-of-birth picker dialog and reports the chosen year, month and day to a listener.
 * newInstance stores the starting Date in the fragment arguments, onCreateDialog reads it to set
 * up the DatePicker, each change is saved back into the fields and the arguments, and the OK
 * button passes the fields to the listener.
 */
package com.norbebex.comic.app.custom.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.norbebex.comic.app.R;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment
{
	public interface OnDateSelectedListener
	{
		public void onDateSelected(int year, int monthOfYear, int dayOfMonth);
	}

	private static final String	EXTRA_DATE				= "extra.DATE";

	private int					mYear;
	private int					mMonthOfYear;
	private int					mDayOfMonth;
	private Date				mDate;
	private OnDateSelectedListener	mOnDateSelectedListener	= null;

	/**
	 * The date must not be null, because onCreateDialog hands it straight to Calendar.setTime.
	 */
	public static DatePickerFragment newInstance(Date date)
	{
		DatePickerFragment frag = new DatePickerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_DATE, date);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Get the date passed in the arguments.
		Date date = (Date) getArguments().getSerializable(EXTRA_DATE);
		mDate = date;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March is 2, and the listener receives months in the
		// same 0 to 11 range.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		mYear = year; mMonthOfYear = month; mDayOfMonth = day;

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_date_of_birth, null);

		DatePicker datePicker = (DatePicker) v.findViewById(R.id.dialog_date_datePicker);
		datePicker.init(year, month, day, new DatePicker.OnDateChangedListener()
			{
				@Override
				public void onDateChanged(DatePicker datePicker, int year, int month, int day)
				{
					// The listener receives the values last reported here, or the opening date.
					mYear = year;
					mMonthOfYear = month;
					mDayOfMonth = day;

					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month, day);
					mDate = calendar.getTime();
					// Saving the pick into the arguments lets a dialog recreated after a
					// configuration change reopen at the last chosen date.
					getArguments().putSerializable(EXTRA_DATE, mDate);
				}
			});

		// Cancel has no handler, so it closes the dialog without notifying the listener.
		return new AlertDialog.Builder(getActivity()).setTitle("Select Date of Birth").setView(v)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							sendResult();
						}
					}).setNegativeButton(android.R.string.cancel, null).create();
	}

	private void sendResult()
	{
		// The listener is held only in a field, so after the fragment is recreated it is null
		// until set again, and OK then reports nothing.
		if (mOnDateSelectedListener != null)
		{
			mOnDateSelectedListener.onDateSelected(mYear, mMonthOfYear, mDayOfMonth);
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener)
	{
		mOnDateSelectedListener = listener;
	}
}
