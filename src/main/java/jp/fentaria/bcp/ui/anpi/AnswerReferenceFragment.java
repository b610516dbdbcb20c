/*
 * Lists each user's safety-confirmation answer for an incident as cards. The adapter reads
 * persons, which updateUsers replaces and then refreshes the list. Each row is filled by the
 * static updateView, which AnswerReferenceDetailFragment also uses for its single card. onResume
 * attaches the adapter to list, which must already be bound when that happens. onUserSelected
 * opens AnswerReferenceDetailActivity with ids taken from the hosting AnswerReferenceActivity.
 */
package jp.fentaria.bcp.ui.anpi;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;
import jp.fentaria.bcp.ui.AnswerReferenceActivity;
import jp.fentaria.bcp.ui.AnswerReferenceDetailActivity;
import jp.fentaria.bcp.ui.frag.BaseFragment;

public class AnswerReferenceFragment extends BaseFragment {

    public static final String TAG = AnswerReferenceFragment.class.getSimpleName();

    /**
     * Not set in this class; onAfterViews dereferences it, so it must be bound before onResume.
     */
    ListView list;

    /**
     * updateUsers replaces this with the caller's list; the adapter reads it directly on each
     * call.
     */
    public List<MissionUserInfomationModel> persons = new ArrayList<>();

    private final BaseAdapter userAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled, so a reused convertView keeps its old content until
                // updateView writes the new person's fields.
                convertView = View.inflate(getActivity(), R.layout.card_answerreference, null);
            }

            updateView(AnswerReferenceFragment.this, (ViewGroup) convertView, persons.get(position), true);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // 回答していないユーザは選択できないようにする
            return persons.get(position).modifiedAnswerDate != null;
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so ids follow list order rather than the user.
            return position;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        onAfterViews();
    }

    void onAfterViews() {
        // Runs on every resume, and setting the adapter again rebinds all visible rows.
        list.setAdapter(userAdapter);
    }

    public void updateUsers(List<MissionUserInfomationModel> persons) {
        this.persons = persons;
        // Tells the list its rows changed, so it takes the new count and rebinds the rows.
        userAdapter.notifyDataSetChanged();
    }

    public void onUserSelected(MissionUserInfomationModel model) {
        // 回答詳細画面へと遷移する
        startActivity(AnswerReferenceDetailActivity.newIntent(getActivity(),
                ((AnswerReferenceActivity)getActivity()).getIncidentUniqueId(), model.userId,
                ((AnswerReferenceActivity)getActivity()).isIncidentFinished()));
    }

    /**
     * ユーザー情報内容を安否確認回答状況欄に反映する
     *
     * @param f       現在表示されているスクリーンのFragment
     * @param root    カードの最上位ViewGroup
     * @param person  ユーザーの安否情報
     * @param compact 一覧か詳細かの判断
     */
    public static void updateView(Fragment f, ViewGroup root, MissionUserInfomationModel person, boolean compact) {
        // AQuery is scoped to root, so the ids are looked up inside this card only.
        AQuery aq = new AQuery(root);
        // 未回答かどうかで表示内容を変更
        if (person.modifiedAnswerDate == null) {
            aq.id(R.id.reference_date).text("未回答");
            aq.id(R.id.reference_status_group).gone();
            aq.id(R.id.nextmark).gone();
        } else {
            // toLocaleString formats the date in the device's locale.
            aq.id(R.id.reference_date).text(person.modifiedAnswerDate.toLocaleString());
            aq.id(R.id.reference_status_group).visible();
            aq.id(R.id.nextmark).visible();

            // A null code counts as "0" and shows white; "1" shows red. Any other code leaves the
            // text and colour untouched, so a recycled row keeps its previous value.
            if(person.selfState == null || person.selfState.equals("0")){
                aq.id(R.id.reference_status_in).text("無傷");
                aq.id(R.id.reference_status_in).textColor(Color.WHITE);
            }else if (person.selfState.equals("1")){
                aq.id(R.id.reference_status_in).text("負傷");
                aq.id(R.id.reference_status_in).textColor(Color.RED);
            }

            if(person.gotoOffice == null || person.gotoOffice .equals("0")){
                aq.id(R.id.reference_attend_in).text("可能");
                aq.id(R.id.reference_attend_in).textColor(Color.WHITE);
            }else if (person.gotoOffice.equals("1")){
                aq.id(R.id.reference_attend_in).text("不可");
                aq.id(R.id.reference_attend_in).textColor(Color.RED);
            }

            // Only visibility is decided here; this method never sets the comment text.
            if (person.message == null || person.message.isEmpty()) {
                aq.id(R.id.reference_comment).gone();
            } else {
                aq.id(R.id.reference_comment).visible();
            }
        }

        // The name is set in both branches, including for users who have not answered.
        aq.id(R.id.reference_name).text(person.name);
    }
}
