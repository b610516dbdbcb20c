/*
 * Adds view tracking, bean storage and a builder to MapInterfaceFragment, and moves update onto
 * the UI thread. onCreate installs a private notifier around init_ and then restores the previous
 * one. Because init_ registers nothing, notifyViewChanged in onViewCreated reaches no listener
 * here. contentView_ holds the superclass's view for internalFindViewById.
 */
package jp.fentaria.bcp.ui.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.model.incident.MissionModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapInterfaceFragment_
		extends MapInterfaceFragment
		implements BeanHolder, HasViews {


	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swaps in this fragment's notifier only for the span of init_ and super.onCreate, then
		// puts the previous one back.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@SuppressWarnings({
		"unchecked",
		"TypeParameterUnusedInFormals"
	})
	public <T extends View> T internalFindViewById(int id) {
		View view = contentView_;
		if (view == null) {
			return null;
		}
		return (T) view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps whatever the superclass returns, including null; no fallback layout is inflated.
		return contentView_ = super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@SuppressWarnings({
		"unchecked",
		"TypeParameterUnusedInFormals"
	})
	@Override
	public <T> T getBean(Class<T> beanClass) {
		// Returns a bean stored under a class as that type through an unchecked cast; an unknown
		// class gives null.
		return ((T) beans_.get(beanClass));
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void update(final Incident incident, final MissionModel missionModel) {
		// Posts the base update to the UI thread with no delay, so update can be called from any
		// thread while members and the map are touched on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				MapInterfaceFragment_.super.update(incident, missionModel);
			}

		}, 0L);
	}

	private void init_(Bundle savedInstanceState) {}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, MapInterfaceFragment> {


		@Override
		public MapInterfaceFragment build() {
			// Creates the subclass so update goes through the UI thread, and sets the builder's
			// arguments in place of the empty Bundle from the constructor.
			MapInterfaceFragment_ fragment_ = new MapInterfaceFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
