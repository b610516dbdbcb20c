/*
 * Pairs a prompt message with the answers a user may choose; the static builders return ready-made
 * answer sets for fire and safety prompts. MissionModel.makeReply later matches a user's message
 * against these answer strings with equals, so the answer text also acts as the lookup key and
 * must stay exact.
 */
package jp.fentaria.bcp.model.incident;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.model.Model;

public class IncidentResponseModel extends Model {
    public String message;
    public List<IncidentAnswerModel> requests = new ArrayList<>();

    @Override
    public boolean valid() {
        // Individual answers are not validated here, so an answer with null text still passes this
        // check.
        return !isEmpty(message) &&
                requests != null &&
                !requests.isEmpty();
    }

    // 返信理由定例
    public static final IncidentResponseModel getFireResponse() {
        // A new instance per call, so callers can edit its list without affecting other results.
        IncidentResponseModel model = new IncidentResponseModel();
        model.message = "出場しますか？";
        model.requests.add(new IncidentAnswerModel("火点へ向かいます", true, true, 0));//知りたい
        model.requests.add(new IncidentAnswerModel("詰所へ向かいます", true, true, 0));//知りたい
        model.requests.add(new IncidentAnswerModel("機関員", true, true, 1));//知りたい
        // The only answer here with sendGps false and the only negative priority (-1); the others
        // use 0 or 1.
        model.requests.add(new IncidentAnswerModel("出場できません", false, true, -1));//NG
        return model;
    }

    public static class IncidentAnswerModel extends Model {
        public String answer;
        public boolean sendGps;
        public boolean shareMembers = false;
        public int priority = 0;

        /**
         * Leaves answer null, so valid fails until it is set; sendGps and shareMembers stay false
         * and priority stays 0.
         */
        public IncidentAnswerModel(){}

        public IncidentAnswerModel(String answer, boolean sendGps, boolean shareMembers, int priority) {
            this.answer = answer;
            this.sendGps = sendGps;
            this.shareMembers = shareMembers;
            this.priority = priority;
        }

        @Override
        public boolean valid() {
            return !isEmpty(answer);
        }
    }

    @Deprecated
    public static final IncidentResponseModel getSafetyValidationResponse() {
        IncidentResponseModel model = new IncidentResponseModel();
        model.message = "大丈夫ですか!?";
        model.requests.add(new IncidentAnswerModel("無事です", true, true, 0));
        model.requests.add(new IncidentAnswerModel("たすけて！", true, true, 1));
        return model;
    }
}
