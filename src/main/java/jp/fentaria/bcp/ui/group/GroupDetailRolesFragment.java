/*
 * Shows a list of role names as plain card rows that cannot be clicked. The list field is bound by
 * GroupDetailRolesFragment_, onResume reattaches the adapter, and updateRoles swaps the strings
 * the adapter reads.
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
import jp.fentaria.bcp.ui.frag.BaseFragment;

public class GroupDetailRolesFragment extends BaseFragment {

    public static final String TAG = GroupDetailRolesFragment.class.getSimpleName();

    ListView list;

    List<String> roles = new ArrayList<String>();

    @Override
    public void onResume() {
        super.onResume();
        onAfterViews();
    }

    void onAfterViews() {
        list.setAdapter(roleAdapter);
    }

    private final BaseAdapter roleAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.card_name, null);
            }

            String name = roles.get(position);

            AQuery aq = new AQuery(convertView);

            // Formatting with %s turns a null entry into the text null instead of throwing.
            name = String.format("%s", name);
            aq.id(R.id.name).text(name);
            // Marker and background are set on every call so recycled rows never keep another
            // row's look.
            aq.id(R.id.nextmark).gone();
            aq.id(R.id.card_item_root).background(R.drawable.card_bg_custom);

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so the list delivers no clicks and the subclass sets no click
            // listener.
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    };

    /**
     * Keeps the given list itself and tells the list its rows changed.
     */
    public void updateRoles(List<String> roles) {
        this.roles = roles;
        roleAdapter.notifyDataSetChanged();
    }
}
