/*
 * Subclass of the group detail activity that binds the banner view and moves a set of inherited
 * calls onto the UI thread. onCreate registers this object as a view-change listener on its own
 * notifier, runs the parent onCreate, then sets R.layout.activity_groupdetail. Every
 * setContentView overload fires that notifier, so onViewChanged binds bannarView and calls
 * onAfterViews. The dialog, progress, toast, load and receive overrides each wrap the parent
 * method in a Runnable handed to UiThreadExecutor. A nested builder starts this class from a
 * Context or a support Fragment, and a class-keyed map backs getBean and putBean.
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

public final class GroupDetailActivity_
    extends GroupDetailActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier, made current only while init_ and the parent onCreate run, so a
     * listener registered in that window attaches here and not to whichever notifier was current
     * before.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class, at most one per class; a second putBean for the same class replaces
     * the earlier instance.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current until now, kept so it can be
        // restored once the parent onCreate has finished.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after registration, so this call notifies this activity and runs
        // onViewChanged; setting it before init_ would leave bannarView unbound and onAfterViews
        // never called.
        setContentView(R.layout.activity_groupdetail);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast where the caller's target type picks T, so a mismatch only fails where
        // the result is assigned; an id missing from the layout gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the parent call lets listeners see the new view hierarchy; the other two
        // overloads do the same, so any way of setting content rebinds the views.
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

    public static GroupDetailActivity_.IntentBuilder_ intent(Context context) {
        return new GroupDetailActivity_.IntentBuilder_(context);
    }

    public static GroupDetailActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new GroupDetailActivity_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> beanClass) {
        // Gives null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The assignment fails if R.id.ad in the layout is not a BannarView, and the field is
        // null if the id is absent.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // The parent call is wrapped in a Runnable and handed to UiThreadExecutor with zero delay,
        // so callers on any thread can show UI; each override below follows this pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The qualified super reaches the parent implementation from inside the anonymous
                // class; an unqualified call would re-enter this override and post again without
                // end.
                GroupDetailActivity_ .super.showShutdownDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.showAlertDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.showAlertDialog(message);
            }

        }
        , 0);
    }

    @Override
    public void pushProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.pushProgress();
            }

        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.pushProgressMessage(message);
            }

        }
        , 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.popProgress();
            }

        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.toast(message, shortToast);
            }

        }
        , 0);
    }

    @Override
    public void loadGroupDetailData(final RequestSave save) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.loadGroupDetailData(save);
            }

        }
        , 0);
    }

    @Override
    protected void onReceiveDetail(final GroupDetailModel model) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                GroupDetailActivity_ .super.onReceiveDetail(model);
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GroupDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host Activity becomes the context; getActivity() is null for a
            // fragment not attached to an activity.
            super(fragment.getActivity(), GroupDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first so the result returns to its onActivityResult, then an
            // Activity context with the stored options; otherwise a plain start drops requestCode,
            // because a non-Activity context cannot receive results.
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
            // Returned for any of the three paths, so callers can chain follow-up work on the same
            // context.
            return new PostActivityStarter(context);
        }

    }

}
