// Stand-in for spinnerdatepicker (com.tsongkha, not served here): day/month/year spinners, no later than a max date.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {

    private final Calendar maxDate;
    private final NumberPicker daySpinner;
    private final NumberPicker monthSpinner;
    private final NumberPicker yearSpinner;

    DatePicker(Context context, Calendar maxDate) {
        super(context);
        this.maxDate = maxDate;
        daySpinner = spinner(1);
        monthSpinner = spinner(0);
        monthSpinner.setDisplayedValues(new DateFormatSymbols().getShortMonths());
        yearSpinner = spinner(1900);
    }

    private NumberPicker spinner(int minValue) {
        NumberPicker spinner = new NumberPicker(getContext());
        spinner.setMinValue(minValue);
        spinner.setOnValueChangedListener((picker, oldVal, newVal) ->
                updateDate(yearSpinner.getValue(), monthSpinner.getValue(), daySpinner.getValue()));
        addView(spinner);
        return spinner;
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        Calendar date = new GregorianCalendar(year, month, 1);
        date.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (date.after(maxDate)) {
            date = (Calendar) maxDate.clone();
        }
        boolean lastYear = date.get(Calendar.YEAR) == maxDate.get(Calendar.YEAR);
        boolean lastMonth = lastYear && date.get(Calendar.MONTH) == maxDate.get(Calendar.MONTH);
        yearSpinner.setMaxValue(maxDate.get(Calendar.YEAR));
        yearSpinner.setValue(date.get(Calendar.YEAR));
        monthSpinner.setMaxValue(lastYear ? maxDate.get(Calendar.MONTH) : 11);
        monthSpinner.setValue(date.get(Calendar.MONTH));
        daySpinner.setMaxValue(lastMonth ? maxDate.get(Calendar.DAY_OF_MONTH) : date.getActualMaximum(Calendar.DAY_OF_MONTH));
        daySpinner.setValue(date.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return yearSpinner.getValue();
    }

    public int getMonth() {
        return monthSpinner.getValue();
    }

    public int getDayOfMonth() {
        return daySpinner.getValue();
    }
}
