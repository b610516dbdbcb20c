/*
 * Extends TermsOfUseActivity to set its layout, bind the ad banner and move UI-facing calls onto
 * the main thread. onCreate makes this instance's view-change notifier current while the base
 * onCreate runs, restores the previous one, and then sets activity_terms_of_use, which fires
 * onViewChanged and then onAfterViews. The dialog, progress, toast and initializationCompletion
 * overrides each post their inherited call to the main thread. IntentBuilder_ creates and starts
 * intents for this class.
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

public final class TermsOfUseActivity_ extends TermsOfUseActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> ,Object>();

    public void onCreate(Bundle savedInstanceState) {
        // init_ registers with the current notifier, so this instance's notifier is made current
        // first and the earlier one is saved.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored straight after the base onCreate, so listeners registered afterwards do not
        // land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers the notification that binds bannarView; until this line runs, including during
        // the base onCreate, the banner field is unset.
        setContentView(R.layout.activity_terms_of_use);
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's type: a mismatch surfaces as ClassCastException where the
        // result is used, and a missing id gives null.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying only after the base call lets onViewChanged find views in the content just
        // set; setting content again re-binds and calls onAfterViews again.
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
        // Null when no bean of that type was stored.
        return ((T) beans_.get(type));
    }

    public<T> void putBean(Class<T> type, T bean) {
        // Replaces any bean already stored for the type.
        beans_.put(type, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        bannarView = hasViews.internalFindViewById(R.id.ad);
        // Runs even if R.id.ad is absent and bannarView is null.
        onAfterViews();
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Queued on the main thread with zero delay; the caller returns before the dialog is
        // shown.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.showShutdownDialog(messageId);
            }
        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.showAlertDialog(messageId);
            }
        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.showAlertDialog(message);
            }
        }
        , 0);
    }

    @Override
    public void pushProgress() {
        // Progress calls are queued in call order, so a pop issued after a push from one thread is
        // handled after it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.pushProgress();
            }
        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.pushProgressMessage(message);
            }
        }
        , 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.popProgress();
            }
        }
        , 0);
    }

    @Override
    public void toast(final String message, final boolean shortToast) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.toast(message, shortToast);
            }
        }
        , 0);
    }

    @Override
    public void initializationCompletion() {
        // The base method posts again through UIHandler, so marking initialization and navigating
        // happen two main-thread turns after this call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                TermsOfUseActivity_.super.initializationCompletion();
            }
        }
        , 0);
    }

    /**
     * Builds intents naming TermsOfUseActivity_ so the started screen runs the wiring above.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, TermsOfUseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Requires an attached fragment, because its activity supplies the context.
            super(fragment.getActivity(), TermsOfUseActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment builder delivers the result to the fragment; an Activity context starts
            // for result with lastOptions; a plain Context just starts the activity, ignoring
            // requestCode.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            // The returned starter wraps the same context that started the intent.
            return new PostActivityStarter(context);
        }

    }

}
