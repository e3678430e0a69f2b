/*
 * Orders dialogs by the time of their last message, oldest first. It parses each time string with
 * the day.month.year hour:minute:second pattern below and compares the resulting dates.
 */
package com.nordelix.freeonlinedating;

import com.nordelix.freeonlinedating.models.DialogModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

//класс для сортировки массива диалогов по времени последнего сообщения
public class SortByTime implements Comparator<DialogModel> {
    Date listParsedInDate1, listParsedInDate2;

    @Override
    public int compare(DialogModel o1, DialogModel o2) {
        // A new formatter is created per call, because SimpleDateFormat keeps mutable parsing
        // state.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        try {
            listParsedInDate1 = format.parse(o1.getLastMessage().getTime());
            listParsedInDate2 = format.parse(o2.getLastMessage().getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return listParsedInDate1.compareTo(listParsedInDate2);
    }
}
