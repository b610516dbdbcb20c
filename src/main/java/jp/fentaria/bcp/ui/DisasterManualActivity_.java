/*
 * Subclass of DisasterManualActivity that binds its views and builds launch intents. onCreate
 * makes its own view-change notifier current while the parent onCreate runs, restores the previous
 * one, then sets the layout. Each setContentView overload notifies that notifier, so onViewChanged
 * binds the ad view and calls onAfterViews. The dialog, progress, toast and onReceiveManuals
 * methods are handed to UiThreadExecutor, so that the parent version runs on the UI thread.
 * IntentBuilder_ targets this class and starts it from a fragment or activity.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisasterManualActivity_ extends DisasterManualActivity implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier fired after each setContentView; init_ runs while it is current, so this activity's
     * registration lands on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map keyed by class; getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The notifier is current only during init_ and the parent onCreate; the previous one is
        // restored before the layout is set, and setContentView then notifies this activity's own
        // notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_disaster_manual);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with whichever notifier is current, which onCreate has just set
        // to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the layout is installed triggers onViewChanged, so the ad view is bound
        // before onAfterViews. The two overloads below do the same.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points returning a builder aimed at this class, from a context or a support
     * fragment.
     */
    public static DisasterManualActivity_.IntentBuilder_ intent(Context context) {
        return new DisasterManualActivity_.IntentBuilder_(context);
    }

    public static DisasterManualActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new DisasterManualActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast is sound only because putBean stores each bean under its own class key.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Only the ad view is looked up here, null if the layout lacks it. onAfterViews follows.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Hands the parent call to UiThreadExecutor with an empty id and zero delay, so it runs on
        // the UI thread whichever thread calls it. The other dialog, progress and toast overrides
        // below follow the same pattern.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.showShutdownDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.showAlertDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.showAlertDialog(message);
            }

        }
        , 0);
    }

    @Override
    public void pushProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.pushProgress();
            }

        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.pushProgressMessage(message);
            }

        }
        , 0);
    }

    @Override
    public void popProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.popProgress();
            }

        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean isShortToast) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.toast(message, isShortToast);
            }

        }
        , 0);
    }

    @Override
    protected void onReceiveManuals() {
        // The manual push from onResume also goes through UiThreadExecutor, so the fragment update
        // runs on the UI thread.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DisasterManualActivity_.super.onReceiveManuals();
            }

        }
        , 0);
    }

    /**
     * Intent builder whose target class is DisasterManualActivity_ itself.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DisasterManualActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DisasterManualActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's current activity as context and keeps the fragment, so a result
            // can be delivered to it.
            super(fragment.getActivity(), DisasterManualActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter. A fragment, if the builder was made from one, receives the
            // result. Otherwise an Activity context starts with the request code and options. A
            // non-Activity context starts without a result, so the request code is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter is bound to the same context.
            return new PostActivityStarter(context);
        }

    }

}
