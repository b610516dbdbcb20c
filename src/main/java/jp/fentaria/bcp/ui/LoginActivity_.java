/*
 * Extends LoginActivity to wire its layout, view binding and threading around the base behaviour.
 * onCreate installs this instance's view-change notifier while the base onCreate runs, then sets
 * the login layout, which fires onViewChanged to bind the ad banner and call onAfterViews. The
 * dialog, progress and toast overrides post the base call to the main thread. registerGcm runs the
 * base registration on a background executor. IntentBuilder_ builds and starts intents for this
 * class from a Context or a support Fragment.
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
import jp.fentaria.bcp.ui.ad.BannarView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> ,Object>();

    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current one before init_ runs, because init_
        // registers with whichever notifier is current; the returned previous notifier is kept so
        // it can be put back.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring right after the base onCreate means listeners registered later by other
        // components go to the earlier notifier, not to this activity's.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call comes after the restore but still reaches onViewChangedNotifier_ through the
        // override below, so the banner is bound and onAfterViews runs after the base onCreate has
        // finished.
        setContentView(R.layout.activity_login);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The cast to the caller's T is unchecked: a view of another type fails with
        // ClassCastException where the result is used, and an id absent from the layout yields
        // null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the base call so listeners see the new content's views;
        // setting content again re-runs onViewChanged and with it onAfterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    public<T> T getBean(Class<T> type) {
        // Returns null when nothing was stored for the type; the cast is unchecked, so the result
        // is only as correct as the value given to putBean.
        return ((T) beans_.get(type));
    }

    public<T> void putBean(Class<T> type, T bean) {
        // A second put for the same type replaces the first.
        beans_.put(type, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Looks up R.id.ad in the content just set; a layout without that id leaves the field
        // null, and onAfterViews is still called.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Posts the base call to the main thread with no delay and returns at once, so any thread
        // may call it; the dialog appears after the caller's current main-thread work ends, even
        // when called from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showShutdownDialog(messageId);
            }
        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showAlertDialog(messageId);
            }
        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.showAlertDialog(message);
            }
        }
        , 0);
    }

    @Override
    public void pushProgress() {
        // Queued like the dialogs; calls made in order from one thread, such as pushProgress then
        // popProgress, run in that order on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.pushProgress();
            }
        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.pushProgressMessage(message);
            }
        }
        , 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.popProgress();
            }
        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginActivity_.super.toast(message, shortToast);
            }
        }
        , 0);
    }

    @Override
    void registerGcm() {
        // Returns immediately while the base registration runs on a background thread; any
        // Throwable it raises goes to the default uncaught-exception handler, with the worker
        // thread as the failing thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, ""){


            /**
             * 非同期で登録を行う
             */
            public void execute() {
                try {
                    LoginActivity_.super.registerGcm();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        }
        );
    }

    /**
     * Targets LoginActivity_ so that the wiring above runs for the started activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Precondition: the fragment must be attached, since its activity becomes the
            // builder's context.
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment-based builder starts through the fragment, so the result reaches the
            // fragment's onActivityResult; an Activity context starts for result with the stored
            // options; any other Context can only start the activity, and requestCode is ignored.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
