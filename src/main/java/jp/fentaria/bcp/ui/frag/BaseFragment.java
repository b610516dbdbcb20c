/*
 * Gives subclasses shortcuts to the host activity, cast to BaseActivity, for settings, the
 * ApiFragment the host returns, toasts and progress display; only the progress helpers tolerate a
 * missing host.
 */
package jp.fentaria.bcp.ui.frag;

import android.app.Fragment;

import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.util.Setting;

public class BaseFragment extends Fragment {

    public BaseActivity getBaseActivity() {
        // The cast throws ClassCastException if the host does not extend BaseActivity; a null host
        // passes through as null.
        return (BaseActivity) getActivity();
    }

    public Setting getSetting() {
        return getBaseActivity().getSetting();
    }

    public ApiFragment getAPI() {
        return getBaseActivity().getAPI();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void toast(String message, boolean isShort) {
        getBaseActivity().toast(message, isShort);
    }

    /**
     * True only when a host exists, reports itself as existing, and this fragment is not detached;
     * the null check comes first so activity.isExist is never called on null.
     */
    public boolean isExist() {
        BaseActivity activity = getBaseActivity();
        if (activity == null) {
            return false;
        } else if (!activity.isExist()) {
            return false;
        } else if (isDetached()) {
            return false;
        } else {
            return true;
        }
    }

    protected void pushProgress() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.pushProgress();
        }
    }

    protected void pushProgressMessage(String message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.pushProgressMessage(message);
        }
    }

    protected void popProgress() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.popProgress();
        }
    }
}
