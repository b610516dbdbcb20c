/*
 * Shows one user's safety-confirmation answer in detail. onCreate reads the incident id from the
 * hosting AnswerReferenceDetailActivity and builds a MissionHelper for it. Each onResume calls
 * updateView, which finds the user in the helper's cached person list by the activity's user id.
 * It fills the shared card fields through AnswerReferenceFragment.updateView with compact false,
 * then writes the detail fields from the status codes.
 */
package jp.fentaria.bcp.ui.anpi;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;

import com.androidquery.AQuery;

import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.incident.MissionHelper;
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;
import jp.fentaria.bcp.ui.AnswerReferenceDetailActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;

public class AnswerReferenceDetailFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance and overwritten by each onCreate.
     */
    static String incidentUniqueId;
    MissionHelper missionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Activityからincidentイベントidを取得する
        incidentUniqueId = ((AnswerReferenceDetailActivity) getActivity()).getIncidentUniqueId();

        // onResume relies on this helper, so onCreate must run first, as the fragment lifecycle
        // ensures.
        missionHelper = new MissionHelper(getBaseActivity(), getSetting(), incidentUniqueId);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    void updateView() {
        List<MissionUserInfomationModel> persons = missionHelper.getMissionCache().persons;

        //Activityから表示するユーザのidを取得する
        String userId = ((AnswerReferenceDetailActivity) getActivity()).getPersonsUserId();
        MissionUserInfomationModel person = null;
        // Linear search in which the first entry with an equal userId wins; when none matches,
        // person stays null.
        for (int i = 0; i < persons.size(); i++) {
            if (persons.get(i).userId.equals(userId)) {
                person = persons.get(i);
                break;
            }
        }
        // compact is false here, while the list rows pass true.
        AnswerReferenceFragment.updateView(AnswerReferenceDetailFragment.this, (ViewGroup) getView(), person, false);
        // Built on the activity, so ids are looked up across the activity's whole view tree, not
        // only this fragment's view.
        AQuery aq = new AQuery(getBaseActivity());
        // A null code counts the same as "0". A code with no branch, such as "2", leaves the text
        // and colour as they were.
        if(person.selfState == null || person.selfState.equals("0")){
            aq.id(R.id.ans_detail_jishin).text("無傷");
            aq.id(R.id.ans_detail_jishin).textColor(Color.WHITE);
        }else if (person.selfState.equals("1")){
            aq.id(R.id.ans_detail_jishin).text("負傷");
            aq.id(R.id.ans_detail_jishin).textColor(Color.RED);
        }
        // Unlike the other fields, the family field sets text only and never changes the colour.
        if(person.familyState == null || person.familyState.equals("0")){
            aq.id(R.id.ans_detail_kazoku).text("無傷");
        }else if (person.familyState.equals("1")){
            aq.id(R.id.ans_detail_kazoku).text("負傷");
        }else if (person.familyState.equals("2")){
            aq.id(R.id.ans_detail_kazoku).text("未確認");
        }
        if(person.gotoOffice == null || person.gotoOffice .equals("0")){
            aq.id(R.id.ans_detail_syussya).text("可能");
            aq.id(R.id.ans_detail_syussya).textColor(Color.WHITE);
        }else if (person.gotoOffice.equals("1")){
            aq.id(R.id.ans_detail_syussya).text("不可");
            aq.id(R.id.ans_detail_syussya).textColor(Color.RED);
        }
        // homeState runs from "0" to "4", with null treated as "0"; any other code leaves the
        // field unchanged.
        if(person.homeState == null ||  person.homeState.equals("0")){
            aq.id(R.id.ans_detail_kaoku).text("無し");
        }else if (person.homeState.equals("1")){
            aq.id(R.id.ans_detail_kaoku).text("軽微");
        }else if (person.homeState.equals("2")){
            aq.id(R.id.ans_detail_kaoku).text("損壊");
        }else if (person.homeState.equals("3")){
            aq.id(R.id.ans_detail_kaoku).text("全壊");
        }else if (person.homeState.equals("4")){
            aq.id(R.id.ans_detail_kaoku).text("未確認");
        }

        // Unlike the list card, the detail view always writes the message text, whether or not it
        // is empty.
        aq.id(R.id.ans_detail_comment).text(person.message);
    }
}
