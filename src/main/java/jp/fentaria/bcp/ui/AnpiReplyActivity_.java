/*
 * Subclass of AnpiReplyActivity that binds the banner view and moves UI calls onto the UI thread.
 * onCreate makes its own OnViewChangedNotifier current, registers itself, runs the base onCreate,
 * restores the previous notifier and sets the layout. Any setContentView overload then fires
 * onViewChanged, which binds bannarView and runs onAfterViews. Dialog, progress and toast calls
 * are queued through UiThreadExecutor, and IntentBuilder_ launches the screen.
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

public final class AnpiReplyActivity_
        extends AnpiReplyActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class. A class never put gives null, and a repeated put for the same class
     * replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register while this notifier is current, and the base onCreate also runs
        // under it. Restoring afterwards puts the previous notifier back as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate, so bannarView is still null while the base onCreate runs.
        setContentView(R.layout.activity_anpireply);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies, so replacing the content rebinds bannarView to the new layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static AnpiReplyActivity_.IntentBuilder_ intent(Context context) {
        return new AnpiReplyActivity_.IntentBuilder_(context);
    }

    public static AnpiReplyActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AnpiReplyActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no ad view; onAfterViews runs only after this assignment.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Queued to the UI thread with no delay, so it can be called from background threads; the
        // dialog may appear after this returns.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.showShutdownDialog(messageId);
            }
        }, 0L);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.showAlertDialog(messageId);
            }
        }, 0L);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.showAlertDialog(message);
            }
        }, 0L);
    }

    /**
     * Push, message and pop calls are each queued, so code right after a call cannot rely on the
     * indicator having changed yet.
     */
    @Override
    public void pushProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.pushProgress();
            }
        }, 0L);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.pushProgressMessage(message);
            }
        }, 0L);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.popProgress();
            }
        }, 0L);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiReplyActivity_.super.toast(message, shortToast);
            }
        }, 0L);
    }


    /**
     * Builder returned by the static intent methods. The fragment constructor sets
     * fragmentSupport_, which switches startForResult to the fragment path.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<AnpiReplyActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AnpiReplyActivity_.class);
        }

        /**
         * Keeps the fragment so the result goes back to it; the fragment's activity is the context
         * and is null if the fragment is detached.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AnpiReplyActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment path is tried first, then an activity context with the stored options.
            // Any other context starts without a result and ignores requestCode.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }
}
