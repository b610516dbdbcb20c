/*
 * Subclass of UserDetailSettingFragment that adds its lifecycle wiring. It inflates
 * fragment_userdetailsetting when the parent returns no view, binds the change, logout and license
 * buttons after the view is created, and moves the license steps onto threads. onCreate installs
 * this instance's OnViewChangedNotifier while init_ registers the fragment, then restores the
 * previous one; onViewCreated fires it, which calls onViewChanged. loadLisenceText runs through
 * BackgroundExecutor, and showLisenceDialog is posted back to the UI thread.
 */
package jp.fentaria.bcp.ui.usr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDetailSettingFragment_ extends UserDetailSettingFragment implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping the static notifier makes the registration in init_ land on this instance's
		// notifier. Restoring it afterwards puts the previous notifier back.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
        // Gives null while no view exists, either before onCreateView or after onDestroyView.
        return (view == null) ? null : ((T) view.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent's onCreateView returns null. attachToRoot is false because
            // the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(jp.fentaria.bcp.R.layout.fragment_userdetailsetting, container, false);
        }
        return contentView_;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the reference keeps lookups from reaching a destroyed view.
		contentView_ = null;
	}

	private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fired after the view exists, so onViewChanged can look up the three buttons.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public <T> T getBean(Class<T> beanClass) {
    	// This is an unchecked cast; a class that was never stored gives null.
    	return ((T) beans_.get(beanClass));
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
        View view_usersetting_change = hasViews.internalFindViewById(R.id.usersetting_change);
        View view_usersetting_logout = hasViews.internalFindViewById(R.id.usersetting_logout);
        View view_usersetting_lisence = hasViews.internalFindViewById(R.id.usersetting_lisence);
        // Each button is bound only if the layout contains it; a missing id just leaves that
        // action without a listener.
        if (view_usersetting_change != null) {
            view_usersetting_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailSettingFragment_.this.clickUserinfoChange(view);
                }
            });
        }
        if (view_usersetting_logout != null) {
            view_usersetting_logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailSettingFragment_.this.clickLogoutButton(view);
                }
            });
        }
        if (view_usersetting_lisence != null) {
            view_usersetting_lisence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailSettingFragment_.this.clickLisenceButton(view);
                }
            });
        }
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<FragmentBuilder_, UserDetailSettingFragment> {

		@Override
		public UserDetailSettingFragment build() {
			// Builds this subclass so the wiring applies, and attaches the arguments collected by
			// the builder.
			UserDetailSettingFragment_ fragment_ = new UserDetailSettingFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

	@Override
	void showLisenceDialog(final String lisence) {
        
		// Posted with zero delay because the call comes from the background task in
		// loadLisenceText, and the dialog has to be created on the main thread.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				UserDetailSettingFragment_.super.showLisenceDialog(lisence);
			}

		}, 0L);
        
	}

	@Override
	void loadLisenceText() {
        
		// Runs the parent's resource read off the main thread; the progress push and pop inside it
		// also run on this background thread.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

			@Override
			public void execute() {
				try {
					UserDetailSettingFragment_.super.loadLisenceText();
				} catch (Throwable e) {
					// Any failure, including one that escapes the parent's own handling, goes to
					// the default uncaught handler instead of being lost on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
        
	}

}
