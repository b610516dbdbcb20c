/*
 * Lists a group's members as card rows and opens a member's role screen when a row is picked. The
 * list field is bound by GroupDetailFragment_ once the view exists; each resume reattaches the
 * adapter and shows the safety-confirmation button only for a stored self user whose flag is set.
 * updateUsers swaps the backing list that the adapter reads on every call.
 */
package jp.fentaria.bcp.ui.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.ui.GroupDetailRolesActivity;
import jp.fentaria.bcp.ui.anpi.AnpiButtonAction;
import jp.fentaria.bcp.ui.frag.BaseFragment;

public class GroupDetailFragment extends BaseFragment {

    public static final String TAG = GroupDetailFragment.class.getSimpleName();

    /**
     * Set in GroupDetailFragment_.onViewChanged and cleared in its onDestroyView.
     */
    ListView list;

    List<UserDetailModel> users = new ArrayList<UserDetailModel>();

    @Override
    public void onResume() {
        super.onResume();
        onAfterViews();
        User user = UserDatabase.loadSelf(getActivity(), getSetting());
        // With no stored self user the button keeps whatever visibility the layout gives it.
        if (user != null) {
            AQuery aq = new AQuery(getView());
            if (user.getSafetyConfirmation()) {
                aq.id(R.id.anpi_button).visible();
                aq.id(R.id.v_anpi_button).clicked(new AnpiButtonAction());
            } else {
                aq.id(R.id.anpi_button).gone();
            }
        }
    }

    void onAfterViews() {
        list.setAdapter(userAdapter);
    }

    /**
     * Reads the current users field on each call, so a list swapped in by updateUsers is picked up
     * on the next redraw.
     */
    private final BaseAdapter userAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so both branches below reset the name, marker and background;
            // skipping one would leave a previous row's look on a reused view.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.card_name, null);
            }

            UserDetailModel user = users.get(position);
            String name;

            AQuery aq = new AQuery(convertView);

            // Strips brackets, braces and quotes, then shows the second comma-separated field
            // without its first five characters. For example, [{"p":1,"abcd:Lead"}] becomes
            // p:1,abcd:Lead; field 1 is abcd:Lead, shown as Lead. Without a second field of at
            // least five characters only the name is shown.
            if (user.roles != null && user.roles.length() >= 3) {
                String[] roles = user.roles.replace("[", "").replace("]", "").replace("{", "").replace("}", "").replace("\"", "").split(",");
                name = roles.length > 1 && roles[1].length() >= 5 ? String.format("%s：%s", user.name, roles[1].substring(5)) : user.name;
                aq.id(R.id.name).text(name);
                aq.id(R.id.nextmark).visible();
                aq.id(R.id.card_item_root).background(0);
            } else {
                name = String.format("%s", user.name);
                aq.id(R.id.name).text(name);
                aq.id(R.id.nextmark).gone();
                aq.id(R.id.card_item_root).background(R.drawable.card_bg_custom);
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public boolean isEnabled(int position) {
            UserDetailModel user = users.get(position);
            // Uses the same test as getView, so only rows showing the marker accept clicks. Roles
            // "[]" has length 2 and is disabled, while "[{}]" passes and is clickable even though
            // getView then shows only the name.
            if (user.roles != null && user.roles.length() >= 3) {
                return true;
            }
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    };

    /**
     * Replaces the list reference instead of copying it, then tells the list its rows changed.
     */
    public void updateUsers(List<UserDetailModel> users) {
        this.users = users;
        userAdapter.notifyDataSetChanged();
    }

    /**
     * Called from the row-click listener set in GroupDetailFragment_, which fires only for rows
     * that isEnabled allows.
     */
    public void onUserSelected(UserDetailModel user) {
        startActivity(GroupDetailRolesActivity.newIntent(
                getActivity(),
                user.userId, user.name));
    }
}
