/*
 * Subclass that builds the fragment's view and binds it to the base class's fields and handlers.
 * onCreate swaps in this instance's notifier while init_ registers the fragment, so the
 * registration lands on that notifier. onViewCreated then fires it, and onViewChanged looks up the
 * views, fills completeButton and groupselector, and attaches the click and text listeners.
 * onDestroyView clears those references. The load and send entry points are routed through
 * UiThreadExecutor, and FragmentBuilder_ creates instances with their arguments.
 */
package jp.fentaria.bcp.ui.anpi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.RequestSave;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendAnpiCheckFragment_ extends SendAnpiCheckFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listener that init_ registers during onCreate and fires once from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class, so a second putBean for the same class replaces the first bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Null before onCreateView and after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active before; restoring it afterwards
        // limits the swap to this fragment's creation.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so registration happens while this fragment's notifier is
        // active.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when there is no view, so the null checks in onViewChanged skip binding.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class gets the first chance to supply a view; the fallback inflates without
        // attaching, since the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sendanpicheck, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old views be released, and lookups return null until
        // the view is created again.
        contentView_ = null;
        completeButton = null;
        groupselector = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super so the view is complete before onViewChanged looks up ids in it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Returns null for a class that was never stored.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the base class's fields; either one stays null if its id is missing from the
        // layout.
        completeButton = hasViews.internalFindViewById(R.id.sendanpi);
        groupselector = hasViews.internalFindViewById(R.id.group_selector);
        View view_check_kunren = hasViews.internalFindViewById(R.id.check_kunren);
        View view_check_honban = hasViews.internalFindViewById(R.id.check_honban);
        TextView view_message = hasViews.internalFindViewById(R.id.message);

        if (view_check_kunren != null) {
            view_check_kunren.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendAnpiCheckFragment_.this.onCheckKunren(view);
                }
            });
        }
        if (view_check_honban != null) {
            view_check_honban.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendAnpiCheckFragment_.this.onCheckHonban(view);
                }
            });
        }
        if (completeButton != null) {
            completeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SendAnpiCheckFragment_.this.onSendAnpiCheck(view);
                }
            });
        }
        if (view_message != null) {
            // Only afterTextChanged acts, so the button state is checked again after each edit,
            // including text set when the data loads.
            view_message.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    SendAnpiCheckFragment_.this.editedMessage();
                }
            });
        }
    }

    @Override
    public void loadAnpiMessagelData(final RequestSave save) {
        // Hands the base load to UiThreadExecutor to run on the UI thread with no delay, whichever
        // thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SendAnpiCheckFragment_.super.loadAnpiMessagelData(save);
            }
        }, 0L);
    }

    @Override
    public void startSendAnpiCheck(final RequestSave save) {
        // Same UI-thread routing as the load, for the send.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SendAnpiCheckFragment_.super.startSendAnpiCheck(save);
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SendAnpiCheckFragment> {

        @Override
        public SendAnpiCheckFragment build() {
            SendAnpiCheckFragment_ fragment_ = new SendAnpiCheckFragment_();
            // Copies the arguments gathered by the builder onto the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
