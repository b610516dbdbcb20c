/*
 * Adds to AnswerReferenceDetailActivity the layout setup, banner binding, intent builder and
 * UI-thread dispatch. onCreate makes this instance's OnViewChangedNotifier current while it
 * registers itself and runs the parent onCreate, then restores the old notifier and sets the
 * layout. Any setContentView overload then calls onViewChanged, which binds bannarView and runs
 * onAfterViews. Dialog, progress and toast calls are re-posted to the UI thread so workers may
 * call them. Unlike the list screen, no click handlers are bound here.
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

/**
 * 回答参照/詳細
 */
public final class AnswerReferenceDetailActivity_
    extends AnswerReferenceDetailActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects this activity as a listener in init_ and triggers onViewChanged after each
     * setContentView.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is current; otherwise the listener would register on
        // whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent onCreate, so bannarView is null there but is bound by
        // the time the parent's onResume reads it.
        setContentView(R.layout.activity_answerreference_detail);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a wrong target type throws at the assignment, and an absent id
        // yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call lets onViewChanged find the views of the new layout.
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
     * IntentBuilder for the {@link AnswerReferenceDetailActivity} activity.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Non-null only when the builder was made from a fragment, which then receives the result.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AnswerReferenceDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), AnswerReferenceDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment gets its own result, and an Activity context starts for result with the
            // last options. Other contexts cannot receive results, so requestCode is ignored for
            // them.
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
     * Launches this subclass, not AnswerReferenceDetailActivity itself, so the wiring here runs.
     */
    public static jp.fentaria.bcp.ui.AnswerReferenceDetailActivity_.IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static jp.fentaria.bcp.ui.AnswerReferenceDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    /**
     * Beans keyed by class; putBean overwrites an earlier bean of the same class, and getBean
     * returns null for an unknown one.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // R.id.ad must be a BannarView or the assignment throws. If it is absent, bannarView stays
        // null.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        // Runs the shared post-view steps in BaseActivity once the banner is bound.
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Queued on the main thread with zero delay; the method returns before the dialog is
        // shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceDetailActivity_.super.showShutdownDialog(messageId);
            }

        }
        , 0L);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parent's int version calls showAlertDialog(String), which resolves to the
                // override below and posts once more.
                AnswerReferenceDetailActivity_.super.showAlertDialog(messageId);
            }

        }
        , 0L);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceDetailActivity_.super.showAlertDialog(message);
            }

        }
        , 0L);
    }

    @Override
    public void pushProgress() {
        // Queued like the other wrappers, so the progress count in BaseActivity changes in queue
        // order on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceDetailActivity_.super.pushProgress();
            }

        }
        , 0L);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceDetailActivity_.super.pushProgressMessage(message);
            }

        }
        , 0L);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AnswerReferenceDetailActivity_.super.popProgress();
            }

        }
        , 0L);
    }

    @Override
    public void toast(final String text, final boolean isShort) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The toast is made on the UI thread even when a worker requests it.
                AnswerReferenceDetailActivity_.super.toast(text, isShort);
            }

        }
        , 0L);
    }

}
