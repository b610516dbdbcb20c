/*
 * Extends AnswerReferenceActivity with the view wiring, intent building and thread dispatch it
 * relies on. onCreate makes this instance's OnViewChangedNotifier current while it registers
 * itself and runs the parent onCreate, then sets the layout. Each setContentView overload fires
 * the notifier, which calls onViewChanged to bind the banner and three click handlers and then run
 * onAfterViews. Dialog, progress, toast and view-update calls are re-posted to the UI thread, so
 * any thread may call them, and writeDatabase is moved to a background thread. The nested
 * IntentBuilder_ and the static intent factories start this subclass rather than its parent.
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
import jp.fentaria.bcp.model.incident.MissionModel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AnswerReferenceActivity_ extends AnswerReferenceActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects this activity as a listener in init_ and later calls
     * onViewChanged whenever a layout is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ target this instance's notifier;
        // the previous notifier is put back once the parent onCreate has run, so the global
        // current notifier is restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, so views, banner and click handlers exist only after the parent
        // onCreate has returned, and bannarView is still null inside it; this call ends in
        // onViewChanged and onAfterViews.
        setContentView(R.layout.activity_answerreference);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked and follows the caller's target type, so a view of another class
        // throws ClassCastException at the assignment, and an absent id returns null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification must follow the parent call so lookups in onViewChanged find the newly
        // inflated views; every overload keeps this pairing.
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

    /**
     * IntentBuilder for the {@link AnswerReferenceActivity} activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, the result is routed back to that
         * fragment instead of its activity.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AnswerReferenceActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AnswerReferenceActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // There are three routes. A fragment starts the activity for its own result. An
            // Activity context starts it for result with any options given. Any other Context
            // cannot receive a result, so it starts plainly and requestCode is dropped.
            Fragment fragmentSupport = fragmentSupport_;
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

    /**
     * Callers use intent(context).start() or startForResult(code) so that this subclass, with the
     * wiring above, is launched.
     */
    public static jp.fentaria.bcp.ui.AnswerReferenceActivity_.IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static jp.fentaria.bcp.ui.AnswerReferenceActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Beans registered through putBean, keyed by class; there is one bean per class, and a later
     * put replaces the earlier one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The R.id.ad view must be a BannarView or this assignment throws. If the layout lacks
        // it, bannarView becomes null and the base class skips the banner calls.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        // Each handler is attached only if its view exists, so a layout without one of these ids
        // silently loses that action.
        View referenceAllView = hasViews.internalFindViewById(R.id.reference_all);
        View referenceAlreadyView = hasViews.internalFindViewById(R.id.reference_already);
        View referenceUnansweredView = hasViews.internalFindViewById(R.id.reference_unanswered);
        if (referenceAllView!= null) {
            referenceAllView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Forwards the clicked view to the parent's handler.
                    AnswerReferenceActivity_.this.onReferenceAll(view);
                }

            }
            );
        }
        if (referenceAlreadyView!= null) {
            referenceAlreadyView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnswerReferenceActivity_.this.onReferenceAlready(view);
                }

            }
            );
        }
        if (referenceUnansweredView!= null) {
            referenceUnansweredView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AnswerReferenceActivity_.this.onReferenceUnanswered(view);
                }

            }
            );
        }
        // Runs after all bindings, so the shared post-view steps in BaseActivity (settings load
        // and Play services check) see a wired screen.
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Posted to the main thread's queue with no delay. The caller returns at once, and the
        // parent dialog is built on the UI thread even when a worker calls this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceActivity_.super.showShutdownDialog(messageId);
            }

        }
        , 0L);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parent's int version calls showAlertDialog(String) by virtual dispatch. That
                // lands in the override below, so the message is posted to the UI thread a second
                // time before the dialog appears.
                AnswerReferenceActivity_.super.showAlertDialog(messageId);
            }

        }
        , 0L);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceActivity_.super.showAlertDialog(message);
            }

        }
        , 0L);
    }

    @Override
    public void pushProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The progress count in BaseActivity changes inside the posted task, so push and
                // pop calls take effect in the order they reach the UI queue, not when they are
                // called.
                AnswerReferenceActivity_.super.pushProgress();
            }

        }
        , 0L);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceActivity_.super.pushProgressMessage(message);
            }

        }
        , 0L);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceActivity_.super.popProgress();
            }

        }
        , 0L);
    }

    @Override
    public void toast(final String text, final boolean isShort) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceActivity_.super.toast(text, isShort);
            }

        }
        , 0L);
    }

    @Override
    public void updateMissionData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Runs the parent's update on the UI thread, like the other wrappers here.
                AnswerReferenceActivity_.super.updateMissionData();
            }

        }
        , 0L);
    }

    @Override
    void updateView() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceActivity_.super.updateView();
            }

        }
        , 0L);
    }

    @Override
    void writeDatabase(final MissionModel receiveMission) {
        // Runs the parent write on a BackgroundExecutor thread, off the UI thread; the caller does
        // not wait for it to finish.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    AnswerReferenceActivity_.super.writeDatabase(receiveMission);
                } catch (Throwable e) {
                    // Any failure, including an Error, is handed to the process's default
                    // uncaught-exception handler, as if it had escaped the thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
