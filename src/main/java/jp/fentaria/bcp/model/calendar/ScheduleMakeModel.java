/*
 * Pairs the target groupdId with a schedule, and is valid only when groupdId is non-empty and the
 * schedule passes validCreate rather than valid, so the schedule's uniqueId and author are not
 * required.
 */
package jp.fentaria.bcp.model.calendar;

import jp.fentaria.bcp.model.Model;

public class ScheduleMakeModel extends Model {
    public String groupdId;
    public ScheduleModel schedule;

    @Override
    public boolean valid() {
        if(isEmpty(groupdId)) {
            return false;
        }
        if(schedule == null || !schedule.validCreate()) {
            return false;
        }
        return true;
    }
}
