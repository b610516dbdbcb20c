/*
 * Subclass of UserDetailFragment that adds its lifecycle wiring. It inflates fragment_userdetail
 * when the parent returns no view, binds the grouplist and manual clicks once the view exists, and
 * moves three methods onto threads. onCreate installs this instance's OnViewChangedNotifier while
 * init_ registers the fragment, then restores the previous notifier; onViewCreated later fires it,
 * which calls onViewChanged. loadSelfDetail runs through BackgroundExecutor, while
 * updateUserDetailUI and loadManualData are posted to the UI thread.
 */
package jp.fentaria.bcp.ui.usr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.api.RequestSave;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDetailFragment_ extends UserDetailFragment implements BeanHolder, HasViews, OnViewChangedListener {

	private View contentView_;
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping the static notifier makes the registration in init_ attach to this instance's
		// notifier. Restoring it afterwards puts the previous one back in place.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
        // Returns null before onCreateView and after onDestroyView; the null checks in
        // onViewChanged depend on this.
        return (view == null) ? null : ((T) view.findViewById(id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(jp.fentaria.bcp.R.layout.fragment_userdetail, container, false);
        }
        return contentView_;
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the reference stops lookups from reaching a destroyed view.
		contentView_ = null;
	}

	private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fired only after the view exists, so onViewChanged can find the button views.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public <T> T getBean(Class<T> beanClass) {
    	// This is an unchecked cast, and a class that was never stored gives null.
    	return ((T) beans_.get(beanClass));
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
        View view_grouplist = hasViews.internalFindViewById(R.id.grouplist);
        View view_manual = hasViews.internalFindViewById(R.id.manual);
        // A layout without the view simply gets no listener.
        if (view_grouplist != null) {
            view_grouplist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailFragment_.this.onGroupList(view);
                }
            });
        }
        if (view_manual != null) {
            view_manual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserDetailFragment_.this.onManual(view);
                }
            });
        }
	}

	public static class FragmentBuilder_
		extends FragmentBuilder<FragmentBuilder_, UserDetailFragment> {

		@Override
		public UserDetailFragment build() {
			// Builds this subclass so the wiring above applies, and attaches the arguments
			// collected by the builder.
			UserDetailFragment_ fragment_ = new UserDetailFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

	@Override
	void updateUserDetailUI() {
        
		// Posted with zero delay, so the UI work runs on the main thread even when it is reached
		// from the background task in loadSelfDetail.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				UserDetailFragment_.super.updateUserDetailUI();
			}

		}, 0L);
        
	}

	@Override
	public void loadManualData(final RequestSave retrySave) {
        
		// Clicks and retries both reach the parent's request code through this UI-thread task.
		UiThreadExecutor.runTask("", new Runnable() {

			@Override
			public void run() {
				UserDetailFragment_.super.loadManualData(retrySave);
			}

		}, 0L);
        
	}

	@Override
	void loadSelfDetail() {
        
		// Runs the parent's load off the main thread; its call to updateUserDetailUI then hops
		// back through the override above.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

			@Override
			public void execute() {
				try {
					UserDetailFragment_.super.loadSelfDetail();
				} catch (Throwable e) {
					// Any failure in the background load goes to the default uncaught handler
					// instead of ending silently on the executor thread.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}

		});
        
	}

}
