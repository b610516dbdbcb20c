/*
 * Supplies GroupDetailRolesFragment's layout and list binding through the same notifier sequence
 * as the member screen, but without a click listener. onCreate registers this fragment on its own
 * notifier, and onCreateView inflates fragment_groupdetail_roles. onViewCreated then fires the
 * notifier so onViewChanged can bind the list and attach the adapter before the first onResume.
 * onDestroyView drops those references again.
 */
package jp.fentaria.bcp.ui.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.fentaria.bcp.R;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass used in place of GroupDetailRolesFragment. It binds the list view and runs updateRoles
 * on the UI thread.
 */
public final class GroupDetailRolesFragment_ extends GroupDetailRolesFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the current notifier around init_ makes the registration attach to this
        // fragment only; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_==null)?null :((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The parent class inflates nothing, so super returns null and this layout is used;
        // attachToRoot is false because the fragment manager attaches the view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_groupdetail_roles, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Cleared so a stale ListView is not kept after its view is destroyed; onViewChanged binds
        // a new one.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
            "unchecked"
    })
    public <T extends Object> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T extends Object> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Needs a ListView with the platform id android.R.id.list in the layout.
        list = (ListView) hasViews.internalFindViewById(android.R.id.list);
        onAfterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, GroupDetailRolesFragment> {

        @Override
        public GroupDetailRolesFragment build() {
            GroupDetailRolesFragment_ fragment_ = new GroupDetailRolesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void updateRoles(final List<String> roles) {
        // Runs on the UI thread with zero delay; the qualified super call avoids re-entering this
        // override, which would repost forever.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GroupDetailRolesFragment_.super.updateRoles(roles);
            }
        }, 0L);
    }

}
