/*
 * Gives GroupDetailFragment its layout and view binding. onCreate makes this instance's notifier
 * current while init_ registers the fragment as a listener. onCreateView inflates
 * fragment_groupdetail, onViewCreated fires the notifier, and onViewChanged then finds the list,
 * wires row clicks to onUserSelected and attaches the adapter. updateUsers is rerouted onto the UI
 * thread, and onDestroyView drops the cached views.
 */
package jp.fentaria.bcp.ui.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.user.UserDetailModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupDetailFragment_ extends GroupDetailFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap must surround init_ so the registration lands on this fragment's
        // notifier and not on whatever was current; the old one is restored afterwards.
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
        return (contentView_==null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // GroupDetailFragment does not override onCreateView, so the inherited call returns null
        // and this layout is used; attachToRoot is false because the fragment manager adds the
        // view to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_groupdetail,
                    container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping list together with contentView_ keeps the fragment from holding the old view
        // tree until the next onViewChanged rebinds it.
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
        // Looked up by the platform id android.R.id.list, so the layout's ListView must carry that
        // id.
        list = (ListView) hasViews.internalFindViewById(android.R.id.list);
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // The item comes from the adapter, which returns users.get(position), so the
                    // cast holds for every row.
                    UserDetailModel userDetailModel = (UserDetailModel) parent
                            .getAdapter().getItem(position);
                    GroupDetailFragment_.this.onUserSelected(userDetailModel);
                }
            });
        }
        onAfterViews();
    }

    public static class FragmentBuilder_ extends
            FragmentBuilder<FragmentBuilder_, GroupDetailFragment> {

        @Override
        public GroupDetailFragment build() {
            GroupDetailFragment_ fragment_ = new GroupDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void updateUsers(final List<UserDetailModel> users) {
        // Posts with an empty id and zero delay; the qualified super call reaches the base
        // implementation, whereas calling updateUsers here would keep reposting itself.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                GroupDetailFragment_.super.updateUsers(users);
            }
        }, 0L);
    }
}
