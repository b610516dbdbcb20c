/*
 * Extends SendAnpiCheckActivity to attach its layout, bind its views and move UI calls onto the
 * main thread. During onCreate, this instance's notifier is current while the base onCreate runs.
 * Afterwards the layout is set, and onViewChanged fills bannarView and groupselector before
 * calling onAfterViews. Each dialog, progress and toast override posts the inherited call to the
 * main thread. IntentBuilder_ starts this class from a Context or a support Fragment.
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

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SendAnpiCheckActivity_ extends SendAnpiCheckActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> ,Object>();

    public void onCreate(Bundle savedInstanceState) {
        // The swap must precede init_, which registers this activity with the notifier that is
        // current at that moment; the old notifier is held for restoring.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting the earlier notifier back confines this activity's notifier to the listener
        // registered during its own setup.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the base onCreate means groupselector and the banner are still
        // null throughout the base onCreate; they are bound by the notification this call
        // triggers.
        setContentView(R.layout.activity_sendanpicheck);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        // The unchecked cast lets callers assign to any View subtype; a wrong type fails with
        // ClassCastException where the result is used, and an unknown id returns null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the base call ensures lookups in onViewChanged search the newly set
        // content.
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
        // Gives null for a type never put; otherwise the value stored under that exact Class key.
        return ((T) beans_.get(type));
    }

    public<T> void putBean(Class<T> type, T bean) {
        // Storing again under the same type overwrites the earlier bean.
        beans_.put(type, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        bannarView = hasViews.internalFindViewById(R.id.ad);
        // Null if activity_sendanpicheck has no R.id.group_selector view; onAfterViews runs either
        // way, after both fields are assigned.
        groupselector = hasViews.internalFindViewById(R.id.group_selector);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Posted to the main thread with no delay; the method returns before the dialog is shown,
        // whatever thread it is called from.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.showShutdownDialog(messageId);
            }
        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.showAlertDialog(messageId);
            }
        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.showAlertDialog(message);
            }
        }
        , 0);
    }

    @Override
    public void pushProgress() {
        // Each progress call is queued separately, so a push and a later pop from the same thread
        // reach the base class in that order.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.pushProgress();
            }
        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.pushProgressMessage(message);
            }
        }
        , 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.popProgress();
            }
        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        // The message and flag are captured as finals so the posted task uses the values given at
        // call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SendAnpiCheckActivity_.super.toast(message, shortToast);
            }
        }
        , 0);
    }

    /**
     * Intents built here name SendAnpiCheckActivity_, so the started screen gets the view binding
     * above.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SendAnpiCheckActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment must already be attached, because its activity is used as the context.
            super(fragment.getActivity(), SendAnpiCheckActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // With a fragment, the result goes to the fragment; with an Activity context, it goes
            // to that activity and lastOptions are applied; with any other Context, the activity
            // is started without a result and requestCode has no effect.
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
