/*
 * Describes one schedule entry with its author, title, place, start and end times, extra text and
 * deleted and all-day flags. It has two checks: valid for a complete entry, and validCreate, which
 * needs neither uniqueId nor author.
 */
package jp.fentaria.bcp.model.calendar;

import java.util.Date;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.UserInputValidation;
import jp.fentaria.bcp.model.user.UserDetailModel;

public class ScheduleModel extends Model {

    /**
     * Upper bound given to validLength for the title; the lower bound is 1.
     */
    public static final int TITLE_MAX_LENGTH = 30;

    public String uniqueId;
    public UserDetailModel author;
    public String title;
    public String place;
    /**
     * Both dates start as zeroed DateModels, which fail valid until set, because month and day 0
     * are out of range.
     */
    public DateModel startDate = new DateModel();
    public DateModel endDate = new DateModel();
    public String extra;
    public boolean deleted = false;
    public boolean allDay = false;

    @Override
    public boolean valid() {
        if(isEmpty(uniqueId)) {
            return false;
        } else if(author == null || !author.valid()) {
            return false;
        } else if(!UserInputValidation.validLength(title, 1, TITLE_MAX_LENGTH)) {
            return false;
        } else if(startDate == null || !startDate.valid()) {
            return false;
        } else if(endDate == null || !endDate.valid()) {
            return false;
        }

        return true;
    }

    public boolean validCreate() {
        if(startDate == null || endDate == null) {
            return false;
        }

        // Compares the two instants through Date: equal start and end pass, and only an end
        // earlier than the start fails.
        long start = DateModel.toDate(startDate).getTime();
        long end = DateModel.toDate(endDate).getTime();

        if(end < start) {
            return false;
        }

        // Only emptiness of the title is checked here, not the TITLE_MAX_LENGTH limit that valid
        // applies.
        if(isEmpty(title)) {
            return false;
        }
        if(startDate == null || !startDate.valid()) {
            return false;
        }
        if(endDate == null | !endDate.valid()) {
            return false;
        }

        return true;
    }
}
