/*
 * Subclass of AnpiConnectFragment that plugs it into the org.androidannotations runtime. It
 * inflates fragment_anpiconnect, binds the answer button to onAnswer and calls onAfterViews once
 * the view exists. loadConnectData and onReceiveConnectInfo are posted to the UI thread, so the
 * connect fields are written there. The load started from onCreate therefore runs after onCreate
 * returns. Instances come from builder, which attaches the arguments.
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
import jp.fentaria.bcp.model.user.UserConnectInfoModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnpiConnectFragment_
    extends AnpiConnectFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only for init_, so the listener registration
        // lands on it, then restores the previous notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no content view is held, that is, before onCreateView or after
        // onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returned no view.
            contentView_ = inflater.inflate(R.layout.fragment_anpiconnect, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment now that its views can be looked up.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AnpiConnectFragment_.FragmentBuilder_ builder() {
        return new AnpiConnectFragment_.FragmentBuilder_();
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
        View view_answer = hasViews.internalFindViewById(R.id.answer);
        // The click listener is set only when the layout has an answer view.
        if (view_answer!= null) {
            view_answer.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAnswer(view);
                }

            }
            );
        }
        // Runs after the button binding, when getView is available to onAfterViews.
        onAfterViews();
    }

    @Override
    public void loadConnectData(final RequestSave save) {
        // Zero-delay post to the UI thread. Retries from the request listener also go through
        // here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnpiConnectFragment_.super.loadConnectData(save);
            }

        }
        , 0L);
    }

    @Override
    protected void onReceiveConnectInfo(final UserConnectInfoModel info) {
        // Reply handling also moves to the UI thread, so the connect fields are written only
        // there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnpiConnectFragment_.super.onReceiveConnectInfo(info);
            }

        }
        , 0L);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AnpiConnectFragment_.FragmentBuilder_, AnpiConnectFragment>
    {


        @Override
        public AnpiConnectFragment build() {
            AnpiConnectFragment_ fragment_ = new AnpiConnectFragment_();
            // args is the bundle gathered by the FragmentBuilder base.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
