/*
 * Subclass of AnswerReferenceFragment that supplies the fragment_answerreference layout and binds
 * list from android.R.id.list once the view exists. onCreate registers the fragment on its own
 * notifier, and onViewCreated fires it so onViewChanged runs. That call binds list, sends each
 * item click to onUserSelected and calls onAfterViews to attach the adapter. Its updateUsers
 * override defers the real update to the main thread.
 */
package jp.fentaria.bcp.ui.anpi;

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
import jp.fentaria.bcp.model.incident.MissionUserInfomationModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerReferenceFragment_ extends AnswerReferenceFragment implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current so init_ registers this fragment on it, then
        // the previous one is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so list is null whenever no view
        // is held.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_answerreference, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // list is cleared with the view; it is bound again by the next onViewChanged.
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

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The layout must use android.R.id.list; otherwise list stays null and onAfterViews
        // throws.
        list = (ListView) hasViews.internalFindViewById(android.R.id.list);
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // getItem returns persons.get(position), so the cast holds. Rows whose answer
                    // date is null are disabled by the adapter, so ListView sends no clicks for
                    // them.
                    AnswerReferenceFragment_.this.onUserSelected(((MissionUserInfomationModel)parent.getAdapter().getItem(position)));
                }
            });
        }
        // The adapter is attached here once the view exists, and again on each onResume.
        onAfterViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AnswerReferenceFragment> {

        @Override
        public AnswerReferenceFragment build() {
            AnswerReferenceFragment_ fragment_ = new AnswerReferenceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    public void updateUsers(final List<MissionUserInfomationModel> persons) {
        // Posted to the main thread with no delay, so the adapter and persons change only on that
        // thread even when the caller is a background thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The superclass version replaces persons and notifies the adapter.
                AnswerReferenceFragment_.super.updateUsers(persons);
            }
        }, 0L);
    }

}
