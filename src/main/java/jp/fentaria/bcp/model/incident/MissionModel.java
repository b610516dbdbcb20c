/*
 * Describes one mission: its status, the users involved, location names, alert circles and the
 * response prompt that was pushed. valid checks each alert circle and any pushed response before
 * the plain fields. findUser locates a user entry by id in persons, and makeReply turns that
 * user's chosen message back into a MissionReplyModel by matching it against the pushed answers.
 */
package jp.fentaria.bcp.model.incident;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.fentaria.bcp.model.Model;

public class MissionModel extends Model {
    public String uniqueId;
    /**
     * Set to the creation time, so valid's null check only fails if it is cleared.
     */
    public Date updatedDate = new Date();
    public IncidentStatus status;
    public List<MissionUserInfomationModel> persons;

    public String percentOfResponses;
    public String parsedLocationName;
    public String fullLocationName;
    /**
     * Each instance gets its own two-circle list from getFireAlertArea, so editing one mission's
     * circles leaves others untouched.
     */
    public List<AlertCircleModel> alertArea = getFireAlertArea();

    public IncidentResponseModel pushedResponse;

    @Override
    public boolean valid() {
        if (alertArea == null) {
            return false;
        }
        // A null element in alertArea would throw NullPointerException here instead of returning
        // false.
        for (AlertCircleModel alert : alertArea) {
            if (!alert.valid()) {
                return false;
            }
        }
        // pushedResponse is optional, but when present it must carry a message and at least one
        // answer.
        if (pushedResponse != null && !pushedResponse.valid()) {
            return false;
        }
        return !isEmpty(uniqueId) &&
                updatedDate != null &&
                status != null &&
                persons != null;
    }

    /**
     * Returns null when mission, its persons or a matching user is missing; userId must be
     * non-null because equals is called on it.
     */
    public static MissionUserInfomationModel findUser(MissionModel mission, String userId) {
        if (mission != null && mission.persons != null) {
            for (MissionUserInfomationModel mui : mission.persons) {
                if (userId.equals(mui.userId)) {
                    return mui;
                }
            }
        }
        return null;
    }

    public static MissionReplyModel makeReply(MissionModel mission, MissionUserInfomationModel mui) {
        if (mission.pushedResponse != null && mui != null) {
            IncidentResponseModel.IncidentAnswerModel answer = null;
            // The loop does not stop at the first hit, so with duplicate answer texts the last
            // match is kept; a null user message never matches.
            for (IncidentResponseModel.IncidentAnswerModel a : mission.pushedResponse.requests) {
                if (a.answer.equals(mui.message)) {
                    answer = a;
                }
            }
            // A message that matches none of the pushed answers yields null rather than a reply.
            if (answer == null) {
                return null;
            }
            MissionReplyModel reply = new MissionReplyModel();
            reply.uniqueId = mission.uniqueId;
            reply.answer = answer;
            // userId and key stay unset; uniqueId, answer and location come from the mission and
            // the user entry.
            reply.selfLocation = mui.loc;
            return reply;
        }
        return null;
    }

    /**
     * Builds a fresh list of two circles, radii 100 and 200, with identical component values; both
     * pass AlertCircleModel.valid.
     */
    public static List<AlertCircleModel> getFireAlertArea() {
        List<AlertCircleModel> list = new ArrayList<>();
        AlertCircleModel m = new AlertCircleModel();
        m.radius = 100d;
        m.a = 0x40;
        m.r = 0xFF;
        m.g = 0;
        m.b = 0;
        list.add(m);
        m = new AlertCircleModel();
        m.radius = 200d;
        m.a = 0x40;
        m.r = 0xFF;
        m.g = 0;
        m.b = 0;
        list.add(m);
        return list;
    }


    @Deprecated
    public static MissionModel getDummy() {
        MissionModel model = new MissionModel();
        model.parsedLocationName = "東京都文京区本郷 春日通り付近";
        model.status = IncidentStatus.UNSOLVED;
        model.uniqueId = UUID.randomUUID().toString();
        model.persons = MissionUserInfomationModel.getTestUsers();
        return model;
    }
}
