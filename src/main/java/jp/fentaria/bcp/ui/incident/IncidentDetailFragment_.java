/*
 * Extends IncidentDetailFragment to supply its layout, bind its views and click handlers, and move
 * updateDatas to a background thread and updateViews to the UI thread. onCreate registers this
 * fragment on its own notifier. onCreateView inflates fragment_incidentdetail when the base class
 * returns no view, and onViewCreated fires the notifier. That runs onViewChanged, which finds the
 * list and answer buttons and then calls onAfterViews, which loads data in the background and
 * applies it on the UI thread. FragmentBuilder_ creates instances of this subclass with their
 * arguments.
 */
package jp.fentaria.bcp.ui.incident;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentDetailFragment_
        extends IncidentDetailFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private android.view.View contentView_;

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_, so registerOnViewChangedListener attaches
        // this fragment to its own notifier; the previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups give null at
        // those times.
        return (contentView_==null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to fragment_incidentdetail when the base class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_incidentdetail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing list means the next view creation binds a new ListView, and updateViews then
        // attaches the adapter to it again because it has none.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and starts loading.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanType) {
        // Returns null for a type that was never put.
        return (T) beans_.get(beanType);
    }

    @Override
    public <T> void putBean(Class<T> beanType, T bean) {
        beans_.put(beanType, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = hasViews.internalFindViewById(android.R.id.list);
        View view_answer_reference = hasViews.internalFindViewById(R.id.answer_reference);
        View view_answer_input = hasViews.internalFindViewById(R.id.answer_input);
        // The null checks leave a missing button without a handler instead of failing.
        if (view_answer_reference!= null) {
            view_answer_reference.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnswerReference(view);
                }
            });
        }
        if (view_answer_input!= null) {
            view_answer_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnswerInput(view);
                }
            });
        }
        // Runs last, so list is already bound when the data load reaches updateViews.
        onAfterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Matches REQUEST_OPEN_ANPIREPLY, the code used by onAnswerInput.
            case 0 :
                resultIncidentDetail(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void updateViews() {
        // Posted to the UI thread with no delay, so view changes that updateDatas starts on its
        // worker thread run on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                IncidentDetailFragment_.super.updateViews();
            }
        }, 0L);
    }

    @Override
    public void updateDatas() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    IncidentDetailFragment_.super.updateDatas();
                } catch (Throwable e) {
                    // A failure in the load goes to the default uncaught-exception handler rather
                    // than being dropped on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, IncidentDetailFragment> {

        @Override
        public IncidentDetailFragment build() {
            // Returns the subclass so the wiring above applies; the builder's arguments are set
            // before the fragment is used.
            IncidentDetailFragment_ fragment_ = new IncidentDetailFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
