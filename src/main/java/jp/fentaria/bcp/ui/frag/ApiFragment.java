/*
 * Lazily builds one client per API class from the host activity and its Setting, then returns that
 * same instance on later calls from this fragment. Each getter checks only its own field, so the
 * first call must come while the fragment is attached, because getActivity and getSetting rely on
 * the host.
 */
package jp.fentaria.bcp.ui.frag;

import jp.fentaria.bcp.api.AnpiAPI;
import jp.fentaria.bcp.api.GroupAPI;
import jp.fentaria.bcp.api.IncidentAPI;
import jp.fentaria.bcp.api.UserAPI;

public class ApiFragment extends BaseFragment {

    public static final String TAG = ApiFragment.class.getSimpleName();

    /**
     * Null until the matching getter first runs, and never reset afterwards.
     */
    private UserAPI userAPI = null;
    private GroupAPI groupAPI = null;
    private IncidentAPI incidentAPI = null;
    private AnpiAPI anpiAPI = null;

    synchronized public UserAPI getUserAPI() {
        if (userAPI == null) {
            userAPI = new UserAPI(getActivity(), getSetting());
        }
        return userAPI;
    }

    synchronized public GroupAPI getGroupAPI() {
        if (groupAPI == null) {
            groupAPI = new GroupAPI(getActivity(), getSetting());
        }
        return groupAPI;
    }

    public IncidentAPI getIncidentAPI() {
        if (incidentAPI == null) {
            incidentAPI = new IncidentAPI(getActivity(), getSetting());
        }
        return incidentAPI;
    }

    public AnpiAPI getAnpiAPI() {
        if (anpiAPI == null) {
            anpiAPI = new AnpiAPI(getActivity(), getSetting());
        }
        return anpiAPI;
    }
}
