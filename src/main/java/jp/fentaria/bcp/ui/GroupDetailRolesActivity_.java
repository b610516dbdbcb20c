/*
 * Subclass of the member roles activity that binds the banner view and runs a set of inherited
 * calls on the UI thread. onCreate registers this object on its own view-change notifier, runs the
 * parent onCreate, which queues the roles fragment, and then sets
 * R.layout.activity_groupdetail_roles. Each setContentView overload fires the notifier, so
 * onViewChanged binds bannarView and calls onAfterViews. The dialog, progress, toast, load and
 * receive overrides pass the parent method to UiThreadExecutor. The nested builder starts this
 * class from a Context or support Fragment, and a class-keyed map backs getBean and putBean.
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
import jp.fentaria.bcp.model.group.GroupDetailModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GroupDetailRolesActivity_
    extends GroupDetailRolesActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Current notifier only during init_ and the parent onCreate, so a listener registered in that
     * span binds to this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * One bean per class; putting a second bean for the same class overwrites the first.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be put back once the parent onCreate has
        // run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The parent onCreate only queued its fragment transaction; commit() runs it later on the
        // main thread, by which time this layout supplies the R.id.content container. Setting the
        // layout here, after registration, also triggers onViewChanged.
        setContentView(R.layout.activity_groupdetail_roles);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type; a wrong type fails at the assignment and an absent
        // id yields null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call means listeners see the views just set; all three
        // overloads do this.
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

    public static GroupDetailRolesActivity_.IntentBuilder_ intent(Context context) {
        return new GroupDetailRolesActivity_.IntentBuilder_(context);
    }

    public static GroupDetailRolesActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new GroupDetailRolesActivity_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> beanClass) {
        // Null when nothing was put for that class.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The assignment fails if R.id.ad is not a BannarView, and the field is null when the id
        // is missing from the layout.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int resId) {
        // Wraps the parent call in a Runnable given to UiThreadExecutor with no delay so it runs
        // on the UI thread; the later overrides repeat this.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Qualified super calls the parent from within the anonymous class; an unqualified
                // call would hit this override again and repost forever.
                GroupDetailRolesActivity_ .super.showShutdownDialog(resId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int resId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailRolesActivity_ .super.showAlertDialog(resId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailRolesActivity_ .super.showAlertDialog(message);
            }

        }
        , 0);
    }

    @Override
    public void pushProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailRolesActivity_ .super.pushProgress();
            }

        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailRolesActivity_ .super.pushProgressMessage(message);
            }

        }
        , 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailRolesActivity_ .super.popProgress();
            }

        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailRolesActivity_ .super.toast(message, shortToast);
            }

        }
        , 0);
    }

    @Override
    public void loadGroupDetailData(final RequestSave save) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // onRetryStart in the parent calls loadGroupDetailData on the activity, which
                // resolves to this override, so each retry is also posted to the UI thread.
                GroupDetailRolesActivity_ .super.loadGroupDetailData(save);
            }

        }
        , 0);
    }

    @Override
    protected void onReceiveDetail(final GroupDetailModel model) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parent's success callback calls onReceiveDetail through
                // GroupDetailRolesActivity.this, which dispatches here, so the fragment update
                // runs on the UI thread whichever thread delivered the response.
                GroupDetailRolesActivity_ .super.onReceiveDetail(model);
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupDetailRolesActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host Activity as the context, which is null if the fragment is
            // not attached.
            super(fragment.getActivity(), GroupDetailRolesActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Fragment first so the result reaches it, then an Activity context with lastOptions;
            // any other context starts the activity without a result and ignores requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // Wraps the same context for every branch so callers can chain follow-up calls.
            return new PostActivityStarter(context);
        }

    }

}
