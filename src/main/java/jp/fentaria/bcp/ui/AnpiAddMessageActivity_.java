/*
 * Subclass of AnpiAddMessageActivity that binds its views and moves UI calls onto the UI thread.
 * onCreate registers this instance with its own OnViewChangedNotifier, runs the base onCreate,
 * restores the previous notifier and then sets the layout. Every setContentView overload fires the
 * notifier, which calls onViewChanged. That method looks up the banner, completeButton and the
 * message field, attaches a watcher that calls editedMessage after each edit, and runs
 * onAfterViews. Dialog, progress and toast calls are queued through UiThreadExecutor, and
 * IntentBuilder_ starts the screen from a fragment or an activity.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public final class AnpiAddMessageActivity_
        extends AnpiAddMessageActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class for BeanHolder. getBean returns null for a class that was never put,
     * and a later putBean for the same class replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is current only while init_ registers this listener and the base
        // onCreate runs. The previous one is restored afterwards, so the registration lands on
        // this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after super.onCreate, so bannarView and completeButton are still null during
        // the base onCreate. They are bound only when this call triggers onViewChanged.
        setContentView(R.layout.activity_anpiaddmessage);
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

    public static AnpiAddMessageActivity_.IntentBuilder_ intent(Context context) {
        return new AnpiAddMessageActivity_.IntentBuilder_(context);
    }

    public static AnpiAddMessageActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new AnpiAddMessageActivity_.IntentBuilder_(supportFragment);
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
        // A lookup yields null for an id the layout lacks; only the message field is null-checked
        // before use.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        completeButton = hasViews.internalFindViewById(R.id.addmessage);
        View view_message = hasViews.internalFindViewById(R.id.message);
        if (view_message != null) {
            ((TextView) view_message).addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, including text set from code, so the button state
                    // follows the current text.
                    AnpiAddMessageActivity_.this.editedMessage();
                }
            });
        }
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Queued to the UI thread with an empty id and no delay, so it can be called from any
        // thread. The base dialog code may run after this method has returned.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.showShutdownDialog(messageId);
            }
        }, 0L);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.showAlertDialog(messageId);
            }
        }, 0L);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.showAlertDialog(message);
            }
        }, 0L);
    }

    /**
     * Like the dialogs, the push is queued, so the progress indicator may not be showing yet when
     * this returns.
     */
    @Override
    public void pushProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.pushProgress();
            }
        }, 0L);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.pushProgressMessage(message);
            }
        }, 0L);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.popProgress();
            }
        }, 0L);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AnpiAddMessageActivity_.super.toast(message, shortToast);
            }
        }, 0L);
    }


    public static class IntentBuilder_
            extends ActivityIntentBuilder<AnpiAddMessageActivity_.IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AnpiAddMessageActivity_.class);
        }

        /**
         * Uses the fragment's activity as the context and keeps the fragment so that
         * startForResult can route the result to it. A detached fragment gives a null context.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AnpiAddMessageActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A builder made from a fragment starts through that fragment. Otherwise an activity
            // context starts for a result with the stored options, and any other context starts
            // plainly, which drops requestCode and returns no result.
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
