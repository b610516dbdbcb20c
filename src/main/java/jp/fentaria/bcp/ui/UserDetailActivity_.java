/*
 * Connects UserDetailActivity to the AndroidAnnotations runtime. During onCreate it registers
 * itself with a private view-change notifier and then sets the layout, which triggers
 * onViewChanged to bind the banner and call onAfterViews. Dialog, progress, toast and the two
 * network methods are posted to the UI thread through UiThreadExecutor. updateGcmToken runs on a
 * background thread through BackgroundExecutor. The nested IntentBuilder_ starts the activity from
 * a Context or a support Fragment.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.RequestSave;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDetailActivity_ extends UserDetailActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered while it is the current notifier; init_ puts this activity
     * into it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    /**
     * Keyed by class, so putBean for a class already present replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ =
            new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this notifier in so that init_ registers with it, and restores the previous one
        // after super.onCreate so that the caller's notifier is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate builds the tabs and starts updateGcmToken before any layout is set;
        // onAfterViews and the history sync only run once setContentView below notifies.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_userdetail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so any later call binds the banner again and
        // runs onAfterViews, and with it the history request, once more.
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

    public static UserDetailActivity_.IntentBuilder_ intent(Context context) {
        return new UserDetailActivity_.IntentBuilder_(context);
    }

    public static UserDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new UserDetailActivity_.IntentBuilder_(fragment);
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // The cast is unchecked; a class with no bean registered yields null.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // bannarView stays null if the layout has no R.id.ad view, which is why the tab listeners
        // test it.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Posts the superclass call to the UI thread so that callers on other threads can show the
        // dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.showShutdownDialog(messageId);
            }
        }, 0L);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.showAlertDialog(messageId);
            }
        }, 0L);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.showAlertDialog(message);
            }
        }, 0L);
    }

    @Override
    public void pushProgress() {
        // pushProgress and popProgress are both posted to the UI thread, so the calls from the
        // background thread in updateGcmToken reach the progress UI in the order they were made.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.pushProgress();
            }
        }, 0L);
    }

    @Override
    public void pushProgressMessage(final String text) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.pushProgressMessage(text);
            }
        }, 0L);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.popProgress();
            }
        }, 0L);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.toast(message, shortToast);
            }
        }, 0L);
    }

    @Override
    void sendNewGcmRegisterId(final RequestSave request) {
        // Called from the Firebase completion listener and from the retry callback, and posted to
        // the UI thread before the request is built.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.sendNewGcmRegisterId(request);
            }
        }, 0L);
    }

    @Override
    void connectIncidentHistory() {
        // onAfterViews reaches this from onViewChanged, and the history request is posted to the
        // UI thread rather than made inside that callback.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserDetailActivity_.super.connectIncidentHistory();
            }
        }, 0L);
    }

    @Override
    void updateGcmToken() {
        // Runs the token fetch off the UI thread; a Throwable is passed to the default
        // uncaught-exception handler, so it is reported in the same way as a crash on any other
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserDetailActivity_.super.updateGcmToken();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<UserDetailActivity_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when it is set, startForResult sends the result to
         * that fragment.
         */
        private Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, UserDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached when
            // the builder is created.
            super(fragment.getActivity(), UserDetailActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the fragment receives the result; with an Activity context,
            // ActivityCompat applies lastOptions; any other context uses plain startActivity, and
            // requestCode is not used.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
