/*
 * Subclass that fills in what the detail screen needs before its onCreate, sets the layout, and
 * moves chosen methods onto the UI thread or a background thread. onCreate registers this activity
 * as a view listener, fetches the PowerManager and copies the intent extras into gcm, openMapTab
 * and incidentUniqueId. Only then does it run the parent onCreate, and the layout is set
 * afterwards. Setting the layout triggers onViewChanged, which binds the banner view and calls
 * onAfterViews. The nested builder creates intents carrying the same three extras and starts the
 * activity.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.incident.MissionModel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IncidentDetailActivity_ extends IncidentDetailActivity implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * These key strings equal the parent's EXTRA_ constants, so intents from
     * newIncidentPreviewIntent and from IntentBuilder_ are read the same way.
     */
    public final static String OPEN_MAP_TAB_EXTRA = "EXTRA_OPEN_MAPTAB";

    public final static String INCIDENT_UNIQUE_ID_EXTRA = "EXTRA_INCIDENT_UNIQUEID";

    public final static String GCM_EXTRA = "EXTRA_GCM";

    /**
     * Receives the view-changed callbacks for listeners registered in init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is installed while init_ and the parent onCreate run, so
        // listeners registered then attach here. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs even when the parent onCreate has already called finish.
        setContentView(R.layout.activity_incidentdetail);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fetched before super.onCreate, whose GCM branch needs it.
        powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the listeners, so onViewChanged runs after any of
        // them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored with putBean.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // bannarView is null before this point, which is why onTabChanged checks it.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys that are present overwrite a field. A missing unique ID leaves it null, and
        // the parent onCreate then finishes.
        if (extras_!= null) {
            if (extras_.containsKey(GCM_EXTRA)) {
                gcm = extras_.getBoolean(GCM_EXTRA);
            }
            if (extras_.containsKey(OPEN_MAP_TAB_EXTRA)) {
                openMapTab = extras_.getBoolean(OPEN_MAP_TAB_EXTRA);
            }
            if (extras_.containsKey(INCIDENT_UNIQUE_ID_EXTRA)) {
                incidentUniqueId = extras_.getString(INCIDENT_UNIQUE_ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; the onCreate logic is not run
        // again here.
        injectExtras_();
    }

    @Override
    public void showShutdownDialog(final int stringId) {
        // These overrides post the parent method to the UI thread with no delay, so callers may
        // use any thread; the call runs later rather than before the override returns.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.showShutdownDialog(stringId);
            }
        }, 0);
    }

    @Override
    public void showAlertDialog(final int stringId) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.showAlertDialog(stringId);
            }
        }, 0);
    }

    @Override
    public void showAlertDialog(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.showAlertDialog(msg);
            }
        }, 0);
    }

    @Override
    public void pushProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.pushProgress();
            }
        }, 0);
    }

    @Override
    public void pushProgressMessage(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.pushProgressMessage(msg);
            }
        }, 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.popProgress();
            }
        }, 0);
    }

    @Override
    public void toast(final String text, final boolean shortTime) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.toast(text, shortTime);
            }
        }, 0);
    }

    @Override
    public void updateMissionData() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.updateMissionData();
            }
        }, 0);
    }

    @Override
    protected void onReceivedMissionData() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                IncidentDetailActivity_.super.onReceivedMissionData();
            }
        }, 0);
    }

    @Override
    void writeDatabase(final MissionModel receiveMission) {
        // Runs the database write and the incident reload on a background thread. Any throwable is
        // handed to the default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    IncidentDetailActivity_.super.writeDatabase(receiveMission);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, IncidentDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as context and keeps the fragment so that results
            // return to it.
            super(fragment.getActivity(), IncidentDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to that fragment. With an Activity context, the
            // last options are passed along. Any other context starts the activity plainly and the
            // request code is unused.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the key that injectExtras_ reads.
         */
        public IntentBuilder_ gcm(boolean gcm) {
            return super.extra(GCM_EXTRA, gcm);
        }

        public IntentBuilder_ openMapTab(boolean openMapTab) {
            return super.extra(OPEN_MAP_TAB_EXTRA, openMapTab);
        }

        public IntentBuilder_ incidentUniqueId(String incidentUniqueId) {
            return super.extra(INCIDENT_UNIQUE_ID_EXTRA, incidentUniqueId);
        }

    }

}
