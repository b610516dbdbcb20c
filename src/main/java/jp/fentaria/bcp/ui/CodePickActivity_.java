/*
 * Subclass of CodePickActivity that binds views, wires list clicks and builds launch intents.
 * onCreate makes its own view-change notifier current while the parent onCreate runs, then sets
 * the layout. Each setContentView overload notifies that notifier, which calls onViewChanged.
 * onViewChanged looks up the banner and list views, attaches the item-click handler and finally
 * calls onAfterViews. The dialog, progress and toast methods are handed to UiThreadExecutor so
 * that the parent version runs on the UI thread. IntentBuilder_ targets this class and starts it
 * for a result from either a fragment or an activity.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.MapCodeModel;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CodePickActivity_ extends CodePickActivity implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier fired after each setContentView; init_ runs while it is current, so this activity's
     * registration lands on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean map keyed by class; getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // Order matters: the notifier is current only during init_ and the parent onCreate, and
        // the previous one is restored afterwards. setContentView still runs even when the parent
        // onCreate has called finish for missing or bad codes, so onViewChanged and onAfterViews
        // run with codes possibly null.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_codepick);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with whichever notifier is current, which onCreate has just set
        // to onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Notifying after the layout is installed triggers onViewChanged, so fields are bound
        // before onAfterViews uses them. The two overloads below do the same.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Static entry points returning a builder aimed at this class, from a context or a support
     * fragment.
     */
    public static CodePickActivity_.IntentBuilder_ intent(Context context) {
        return new CodePickActivity_.IntentBuilder_(context);
    }

    public static CodePickActivity_.IntentBuilder_ intent(Fragment supportFragment) {
        return new CodePickActivity_.IntentBuilder_(supportFragment);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Unchecked cast is sound only because putBean stores each bean under its own class key.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Looks up the ad view and the list by id; either one is null if the layout does not
        // contain it.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        list = hasViews.internalFindViewById(android.R.id.list);
        // The click handler is attached only when the list exists. It passes the tapped adapter
        // item, a MapCodeModel from codes, to codeSelected, which sets the result and finishes.
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CodePickActivity_.this.codeSelected(((MapCodeModel) parent.getAdapter().getItem(position)));
                }

            }
            );
        }
        // Runs last, so onAfterViews sees list already bound and can attach the adapter.
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Hands the parent call to UiThreadExecutor with an empty id and zero delay, so it runs on
        // the UI thread whichever thread calls it. The other dialog, progress and toast overrides
        // below follow the same pattern.
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.showShutdownDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.showAlertDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.showAlertDialog(message);
            }

        }
        , 0);
    }

    @Override
    public void pushProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.pushProgress();
            }

        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.pushProgressMessage(message);
            }

        }
        , 0);
    }

    @Override
    public void popProgress() {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.popProgress();
            }

        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean isShortToast) {
        org.androidannotations.api.UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                CodePickActivity_.super.toast(message, isShortToast);
            }

        }
        , 0);
    }

    /**
     * Intent builder whose target class is CodePickActivity_ itself.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<CodePickActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CodePickActivity_.class);
        }

        /**
         * Uses the fragment's current activity as context and keeps the fragment, so a result can
         * be delivered to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CodePickActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter. A fragment, if the builder was made from one, receives the
            // result. Otherwise an Activity context starts with the request code and options. A
            // non-Activity context can only start without a result, so the request code is
            // dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter is bound to the same context.
            return new PostActivityStarter(context);
        }

    }

}
