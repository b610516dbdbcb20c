/*
 * Extends UserInfomationChangeActivity with the view binding, listeners and thread hops its base
 * code relies on, using the AndroidAnnotations runtime. onCreate registers the activity with its
 * own view notifier, runs the base onCreate, then sets the layout. Every setContentView call fires
 * onViewChanged, which looks up the views, attaches click, selection and text listeners that call
 * back into the base class, and finally runs onAfterViews. Dialog, progress, toast, connect-data
 * and selector methods are re-posted to the main thread before the base code runs, while
 * writeLoginDatabase runs on a background thread. A nested builder creates the Intent that starts
 * this activity, with or without a result.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.RequestSave;
import jp.fentaria.bcp.model.user.UserConnectInfoModel;
import jp.fentaria.bcp.model.user.UserLoginResultModel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserInfomationChangeActivity_
    extends UserInfomationChangeActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity; it holds the listener registered in init_ and is fired by
     * every setContentView overload, so the views are bound again each time the content is
     * replaced.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean instances keyed by their class, one per class; putBean with a class already present
     * replaces the earlier instance, and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this activity's own while init_ and the base onCreate
        // run, so the registration in init_ lands in onViewChangedNotifier_; the previous one is
        // put back right after, leaving other objects' notifiers as they were.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, so the view fields are still null while the
        // base onCreate runs; this call fires onViewChanged, which binds them.
        setContentView(R.layout.activity_userinfomationchange);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to whatever type the caller assigns the result to; an id absent from the
        // layout gives null, which onViewChanged checks before attaching listeners.
        return ((T)findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has set to
        // onViewChangedNotifier_; the Bundle is not used here.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // super runs first so the new views exist before the listener looks them up by id; the
        // same order holds in the other two overloads.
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
     * Entry point for starting this activity from any Context; startForResult on the returned
     * builder picks how the result is delivered.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * With a fragment, a result started through the builder goes back to that fragment rather than
     * to its activity.
     */
    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are assigned from the current content view; any id missing from the layout leaves
        // its field null.
        bannarView = hasViews.internalFindViewById(R.id.ad);
        userIDTextView = hasViews.internalFindViewById(R.id.userID_text);
        connectSwitch = hasViews.internalFindViewById(R.id.connect_switch);
        genderSelector = hasViews.internalFindViewById(R.id.gender_selector);
        completeButton = hasViews.internalFindViewById(R.id.userinfomationchange_complete);
        // These views are needed only for their click handlers, so they are kept in locals rather
        // than fields.
        View view_pickarea_todoufuken = hasViews.internalFindViewById(R.id.pickarea_todoufuken);
        View view_pick_birthyear = hasViews.internalFindViewById(R.id.pick_birthyear);
        View view_connect_personfinder_label = hasViews.internalFindViewById(R.id.connect_personfinder_label);
        View view_connect_janpi_label = hasViews.internalFindViewById(R.id.connect_janpi_label);
        // Each listener is attached only when its view was found, so a layout without one of these
        // ids still loads.
        if (connectSwitch!= null) {
            connectSwitch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfomationChangeActivity_.this.clickConnectSwitch();
                }

            }
            );
        }
        if (view_pickarea_todoufuken!= null) {
            view_pickarea_todoufuken.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfomationChangeActivity_.this.clickTodoufukenButton();
                }

            }
            );
        }
        if (view_pick_birthyear!= null) {
            view_pick_birthyear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfomationChangeActivity_.this.clickBirthYearButton();
                }

            }
            );
        }
        if (completeButton!= null) {
            completeButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfomationChangeActivity_.this.clickCompleteButton(view);
                }

            }
            );
        }
        if (view_connect_personfinder_label!= null) {
            view_connect_personfinder_label.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfomationChangeActivity_.this.clickPersonfinderLink(view);
                }

            }
            );
        }
        if (view_connect_janpi_label!= null) {
            view_connect_janpi_label.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UserInfomationChangeActivity_.this.clickJanpiLink(view);
                }

            }
            );
        }
        if (genderSelector!= null) {
            // onItemSelected reports true whatever position was picked, and onNothingSelected, as
            // when the selection disappears, reports false.
            genderSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    UserInfomationChangeActivity_.this.genderSelected(false);
                }

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    UserInfomationChangeActivity_.this.genderSelected(true);
                }

            }
            );
        }
        // Same id as userIDTextView above, looked up again as a TextView so the watcher can be
        // attached.
        TextView view_userID_text = hasViews.internalFindViewById(R.id.userID_text);
        if (view_userID_text!= null) {
            view_userID_text.addTextChangedListener(new TextWatcher() {


                // Only afterTextChanged does work, so editedID runs once per change with the text
                // already updated; the other two callbacks are left empty.
                @Override
                public void afterTextChanged(Editable s) {
                    UserInfomationChangeActivity_.this.editedID();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // The remaining text fields follow the same pattern, each watcher calling its own edited
        // method after every change.
        TextView view_username_text = hasViews.internalFindViewById(R.id.username_text);
        if (view_username_text!= null) {
            view_username_text.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    UserInfomationChangeActivity_.this.editedName();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        TextView view_password_text = hasViews.internalFindViewById(R.id.password_text);
        if (view_password_text!= null) {
            view_password_text.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    UserInfomationChangeActivity_.this.editedPassword();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        TextView view_address_text = hasViews.internalFindViewById(R.id.address_text);
        if (view_address_text!= null) {
            view_address_text.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    UserInfomationChangeActivity_.this.editedAddress();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        TextView view_telnumber_text = hasViews.internalFindViewById(R.id.telnumber_text);
        if (view_telnumber_text!= null) {
            view_telnumber_text.addTextChangedListener(new TextWatcher() {


                @Override
                public void afterTextChanged(Editable s) {
                    UserInfomationChangeActivity_.this.editedTel();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            }
            );
        }
        // Runs last, once every field and listener above is in place.
        onAfterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so base-class handling is kept. Only REQUEST_SELECT_TODOUFUKEN is routed
        // to resultTodoufukenSelected, and every other code is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_TODOUFUKEN:
                resultTodoufukenSelected(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void showShutdownDialog(final int messageId) {
        // Queued on the main thread with no delay, so the base method runs there even when this is
        // called from a background thread, and this call returns before the dialog appears.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.showShutdownDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final int messageId) {
        // Same queuing for both alert overloads; the message is captured as a final value for the
        // later run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.showAlertDialog(messageId);
            }

        }
        , 0);
    }

    @Override
    public void showAlertDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.showAlertDialog(message);
            }

        }
        , 0);
    }

    @Override
    public void pushProgress() {
        // Push and pop are queued on the same main thread, so calls made from one thread keep
        // their order when they run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.pushProgress();
            }

        }
        , 0);
    }

    @Override
    public void pushProgressMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.pushProgressMessage(message);
            }

        }
        , 0);
    }

    @Override
    public void popProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.popProgress();
            }

        }
        , 0);
    }

    @Override
    public void toast(final String txt, final boolean shortToast) {
        // The toast is shown from the main thread, so background code can call this directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.toast(txt, shortToast);
            }

        }
        , 0);
    }

    @Override
    public void loadConnectData(final RequestSave save) {
        // loadConnectData and onReceiveConnectInfo run their base code on the main thread, so
        // callers on any thread can use them.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.loadConnectData(save);
            }

        }
        , 0);
    }

    @Override
    protected void onReceiveConnectInfo(final UserConnectInfoModel connectInfo) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.onReceiveConnectInfo(connectInfo);
            }

        }
        , 0);
    }

    @Override
    void updateSelectorsUI() {
        // Selector updates touch views, so they too are moved to the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UserInfomationChangeActivity_.super.updateSelectorsUI();
            }

        }
        , 0);
    }

    @Override
    void writeLoginDatabase(final UserLoginResultModel resultModel) {
        // Runs the base database write on a background thread and returns at once; the caller gets
        // no signal when it finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UserInfomationChangeActivity_.super.writeLoginDatabase(resultModel);
                } catch (Throwable e) {
                    // Any Throwable from the write is passed to the default uncaught exception
                    // handler instead of being dropped by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        /**
         * Set only by the Fragment constructor; when present, results are routed to this fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserInfomationChangeActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the context, so the fragment should be attached
            // when the builder is made.
            super(fragment.getActivity(), UserInfomationChangeActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Three cases: a fragment receives the result in its own onActivityResult; an Activity
            // context starts through ActivityCompat with the options last set on the builder; any
            // other context cannot take a result, so the activity is started plainly and
            // requestCode is not used.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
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

}
