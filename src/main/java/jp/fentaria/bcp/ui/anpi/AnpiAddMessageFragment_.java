/*
 * Subclass of AnpiAddMessageFragment that plugs it into the org.androidannotations runtime. It
 * inflates fragment_anpiaddmessage, binds the list and the add-message button once the view
 * exists, and moves work onto the right thread. Control runs onViewCreated, then onViewChanged,
 * then onAfterViews, then updateDatas, whose body runs through BackgroundExecutor. updateViews and
 * startAddMessage are posted to the UI thread with UiThreadExecutor, so database loading happens
 * off the UI thread and the list update returns to it. builder creates instances with their
 * arguments attached.
 */
package jp.fentaria.bcp.ui.anpi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.RequestSave;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnpiAddMessageFragment_
    extends AnpiAddMessageFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ runs, so the registration inside
        // init_ lands on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated here only if the superclass did not supply a view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_anpiaddmessage, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing list together with the view stops a stale ListView from being kept. It is bound
        // again on the next onViewChanged.
        list = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the registered listener, this fragment, once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AnpiAddMessageFragment_.FragmentBuilder_ builder() {
        return new AnpiAddMessageFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // android.R.id.list is the ListView that updateViews attaches the adapter to.
        list = hasViews.internalFindViewById(android.R.id.list);
        View view_addmessage = hasViews.internalFindViewById(R.id.addmessage);
        if (view_addmessage!= null) {
            view_addmessage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAddMessage(view);
                }

            }
            );
        }
        // Runs after binding so that updateDatas finds list already set.
        onAfterViews();
    }

    void updateViews() {
        // Posted with zero delay, so updateViews called from the background load runs on the UI
        // thread, where the ListView may be touched.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnpiAddMessageFragment_.super.updateViews();
            }

        }
        , 0L);
    }

    public void startAddMessage(final RequestSave save) {
        // Posted to the UI thread, so the superclass reads the message field and the user from
        // there, whatever thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnpiAddMessageFragment_.super.startAddMessage(save);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AnpiAddMessageFragment_.FragmentBuilder_, AnpiAddMessageFragment>
    {


        @Override
        public AnpiAddMessageFragment build() {
            AnpiAddMessageFragment_ fragment_ = new AnpiAddMessageFragment_();
            // args is the bundle collected by the FragmentBuilder base.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
    public void updateDatas() {
        // The superclass's database read runs on a background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    AnpiAddMessageFragment_.super.updateDatas();
                } catch (Throwable e) {
                    // Any failure is handed to the default uncaught exception handler rather than
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
