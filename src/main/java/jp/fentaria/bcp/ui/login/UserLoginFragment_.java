/*
 * Extends UserLoginFragment so that it inflates fragment_login, binds the two input fields and the
 * login and create-user buttons, and controls the threads on which login completes. onCreate
 * installs this fragment's OnViewChangedNotifier so that init_ registers it, and onViewCreated
 * fires it so that onViewChanged can bind views. After a successful response, writeLoginDatabase
 * moves the save to a background thread. The superclass save then calls onLoginSuccess, which this
 * class posts back to the UI thread before LoginActivity is told. Instances come from builder(),
 * whose build attaches the arguments bundle.
 */
package jp.fentaria.bcp.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.user.UserLoginResultModel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserLoginFragment_
        extends UserLoginFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes the static registration in init_ target this fragment's notifier, then restores
        // the previous notifier once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView; lookups made then return null and
        // leave the fields unbound.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view takes precedence; fragment_login is inflated only when none is
        // returned.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the input fields with the view means code reaching them after onDestroyView,
        // such as onResume before a new view exists, sees null.
        editUserId = null;
        editPassword = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs after contentView_ is set, so the field and button lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Per-instance beans keyed by class; getBean returns null for an unregistered class, and put
     * replaces an existing entry.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T>T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T>void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned even when not found, so a layout missing them leaves them null
        // for connectLogin and onResume.
        editUserId = hasViews.internalFindViewById(R.id.login_inputuserid);
        editPassword = hasViews.internalFindViewById(R.id.login_inputpassword);
        View view_login_start = hasViews.internalFindViewById(R.id.login_start);
        View view_create_user = hasViews.internalFindViewById(R.id.create_user);
        // Buttons are wired only if present; each forwards the clicked view to the superclass
        // handler.
        if (view_login_start!= null) {
            view_login_start.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onStartLogin(view);
                }

            }
            );
        }
        if (view_create_user!= null) {
            view_create_user.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onStartCreateUser(view);
                }

            }
            );
        }
    }

    @Override
    void onLoginSuccess() {
        // Posting to the UI thread matters because the superclass writeLoginDatabase calls this
        // method from the background task below, and the activity callback must run on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                UserLoginFragment_.super.onLoginSuccess();
            }

        }
        , 0L);
    }

    @Override
    void writeLoginDatabase(final UserLoginResultModel response) {
        // Runs the settings save off the UI thread. The superclass body pairs pushProgress and
        // popProgress around it, and success continues through the UI-thread onLoginSuccess above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserLoginFragment_.super.writeLoginDatabase(response);
                } catch (Throwable e) {
                    // Failures in the save go to the default uncaught-exception handler, so they
                    // surface instead of vanishing inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, UserLoginFragment>
    {


        @Override
        public UserLoginFragment build() {
            // Builds the subclass so that view binding and thread dispatch apply.
            UserLoginFragment fragment_ = new UserLoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
