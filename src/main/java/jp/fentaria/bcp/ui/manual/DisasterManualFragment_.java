/*
 * Binds DisasterManualFragment to its layout and views. onCreate installs a private notifier while
 * init_ registers this fragment as its view listener, then restores the previous notifier. Once
 * the view exists, onViewCreated fires onViewChanged, which looks up the list, routes item clicks
 * to onManualSelected and runs onAfterViews. updateManuals is rerouted to the UI thread, and
 * FragmentBuilder_ creates instances carrying arguments.
 */
package jp.fentaria.bcp.ui.manual;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.manual.ManualListModel;
import jp.fentaria.bcp.model.manual.ManualModel;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DisasterManualFragment_
		extends DisasterManualFragment
		implements BeanHolder, HasViews, OnViewChangedListener {


	private View contentView_;

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must wrap init_, since the listener is registered with the notifier current at
		// that moment. This places the fragment on its own notifier, and restoring the previous
		// notifier afterwards leaves other components' notifiers as they were.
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
		// Returns null before onCreateView and after onDestroyView, when contentView_ is unset.
		View view = contentView_;
		if (view == null) {
			return null;
		}
		return (T) view.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if (contentView_ == null) {
			// Inflates fragment_disaster_manual only when the superclass supplies no view of its
			// own.
			contentView_ = inflater.inflate(R.layout.fragment_disaster_manual, container, false);
		}
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentView_ = null;
		// Drops the reference to the destroyed view's ListView. onViewChanged assigns it again for
		// the next view.
		list = null;
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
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
		return ((T) beans_.get(beanClass));
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Looks for the platform id android.R.id.list. If it is absent, no click handler is
		// attached, but onAfterViews still runs.
		list = hasViews.internalFindViewById(android.R.id.list);
		if (list != null) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Takes the ManualModel from the adapter by position, so the tapped row and
					// the downloaded manual come from the same list the adapter is showing.
					DisasterManualFragment_.this.onManualSelected(((ManualModel) adapterView.getAdapter().getItem(position)));
				}

			});
		}
		onAfterViews();
	}

	public void updateManuals(final ManualListModel manuals) {
		// Runs the base update on the UI thread with an empty id and no delay. This lets callers
		// on other threads hand in new data while the adapter is still notified on the UI thread.
		UiThreadExecutor.runTask("", new Runnable() {


			@Override
			public void run() {
				DisasterManualFragment_.super.updateManuals(manuals);
			}

		}, 0L);
	}

	public static class FragmentBuilder_
			extends FragmentBuilder<FragmentBuilder_, DisasterManualFragment> {


		@Override
		public DisasterManualFragment build() {
			// Builds the subclass so the view handling above is active, and passes along any
			// arguments set on the builder.
			DisasterManualFragment_ fragment_ = new DisasterManualFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
