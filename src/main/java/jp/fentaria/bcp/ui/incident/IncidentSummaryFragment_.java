/*
 * Extends IncidentSummaryFragment so that it inflates its layout, binds the list view and its item
 * clicks, and moves two superclass methods onto fixed threads. During onCreate it installs its own
 * OnViewChangedNotifier, so init_ registers this fragment as a listener. Later, onViewCreated
 * fires that notifier, and onViewChanged looks up the list and then calls onAfterViews.
 * setupHistoryUI is posted to the UI thread and loadHistoryData runs on BackgroundExecutor, so the
 * superclass bodies run on those threads whichever thread calls them. Instances come from
 * builder(), whose build attaches the arguments bundle.
 */
package jp.fentaria.bcp.ui.incident;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.incident.Incident;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentSummaryFragment_
        extends IncidentSummaryFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier first makes the static registration in init_ land
        // on it. The previous notifier is put back after super.onCreate so later registrations go
        // to their own owner.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups made at those
        // times find nothing instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; fragment_history_main is inflated only when
        // the superclass returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_history_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping list along with contentView_ keeps the fragment from holding the destroyed view
        // hierarchy.
        list=null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged only now, after onCreateView has set contentView_, so
        // internalFindViewById can find the list.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Per-instance store keyed by class: getBean returns null for a class never put, and a second
     * put for the same class replaces the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T>T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the layout has no android.R.id.list, no click listener is set, but onAfterViews below
        // still runs.
        list = hasViews.internalFindViewById(android.R.id.list);
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter's item at the clicked position is cast to Incident, so the list
                    // adapter must hold Incident objects or the cast throws ClassCastException.
                    onIncidentClicked(((Incident) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        onAfterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_OPEN_INCIDENT results reach resultIncidentDetail; other request codes stop
        // after the superclass call.
        switch (requestCode) {
            case REQUEST_OPEN_INCIDENT:
                resultIncidentDetail(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void setupHistoryUI() {
        // Posts the superclass body to the UI thread with zero delay, so callers on a background
        // thread, such as the loading task, can trigger it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                IncidentSummaryFragment_.super.setupHistoryUI();
            }

        }
        , 0L);
    }

    @Override
    public void loadHistoryData() {
        // The superclass load runs on a background thread. Any Throwable is handed to the default
        // uncaught-exception handler, so failures are reported there and are not lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    IncidentSummaryFragment_.super.loadHistoryData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, IncidentSummaryFragment>
    {


        @Override
        public IncidentSummaryFragment build() {
            // Creates the subclass so that the view binding and thread handling above apply, typed
            // as the base fragment.
            IncidentSummaryFragment fragment_ = new IncidentSummaryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
