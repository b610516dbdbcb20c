/*
 * Holds a calendar date and time of day as plain integer fields with a 1-based month, and converts
 * it to and from java.util.Date through the deprecated local-time accessors. The factory methods
 * for the current day's first and last minute and for the following day all go through a Date.
 * format renders the fields as compact text.
 */
package jp.fentaria.bcp.model.calendar;

import java.util.Date;

import jp.fentaria.bcp.model.Model;

public class DateModel extends Model {
    public int year = 0;
    public int month = 0;
    public int day = 0;
    public int hour;
    public int minute;

    public DateModel() { }

    /**
     * Copies all five int fields, so later changes to either model do not affect the other.
     */
    public DateModel(DateModel origin) {
        this.year = origin.year;
        this.month = origin.month;
        this.day = origin.day;
        this.hour = origin.hour;
        this.minute = origin.minute;
    }

    @Override
    public boolean valid() {
        if(month < 1 || month > 12) {
            return false;
        }
        if(day < 1 || day > 31) {
            return false;
        }
        if(hour < 0 || hour > 23) {
            return false;
        }
        if(minute < 0 || minute > 59) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static DateModel create(Date date) {
        DateModel model = new DateModel();
        // Date counts years from 1900 and months from 0, so both are shifted back: Date month 0
        // becomes month 1 here.
        model.year = date.getYear() + 1900;
        model.month = date.getMonth() + 1;
        model.day = date.getDate();
        model.hour = date.getHours();
        model.minute = date.getMinutes();
        return model;
    }

    public static DateModel nextDay(DateModel origin) {
        Date date = toDate(origin);
        // Adds 86,400,000 ms (one 24-hour span) and re-reads the fields, so month and year
        // rollover come from Date; the time is then reset to 00:00.
        long nextDay = date.getTime() + (1000 * 60 * 60 * 24);
        DateModel next = create(new Date(nextDay));
        next.hour = 0;
        next.minute = 0;
        return next;
    }

    public static DateModel createTodayStart() {
        DateModel model = create(new Date());
        model.minute = 0;
        model.hour = 0;
        return model;
    }

    public static DateModel createTodayLast() {
        DateModel model = create(new Date());
        model.hour = 23;
        model.minute = 59;
        return model;
    }

    @SuppressWarnings("deprecation")
    public static Date toDate(DateModel model) {
        // Reverses the shifts in create; Date normalizes out-of-range fields, so day 32 rolls into
        // the next month.
        return new Date(model.year - 1900, model.month - 1, model.day, model.hour, model.minute);
    }

    public static String format(DateModel dateModel) {
        // Year is unpadded and the rest are zero-padded to two digits: month 3, day 7, 9:05 gives
        // the year followed by 0307 09:05.
        return String.format("%d%02d%02d %02d:%02d", dateModel.year, dateModel.month, dateModel.day, dateModel.hour, dateModel.minute);
    }
}
