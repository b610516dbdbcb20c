/*
 * Extends TermsOfUseFragment so that it inflates fragment_terms_of_use and wires four buttons to
 * the superclass click handlers. onCreate temporarily installs this fragment's
 * OnViewChangedNotifier so that init_ registers the fragment as a listener. onViewCreated then
 * fires it, and onViewChanged attaches a click listener to each button that exists in the layout.
 * Instances come from builder(), whose build attaches the arguments bundle.
 */
package jp.fentaria.bcp.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.fentaria.bcp.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TermsOfUseFragment_
        extends TermsOfUseFragment
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static registration in init_ goes to whichever notifier is current, so this
        // fragment's notifier is installed before it and the previous one is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null outside the view lifetime, so any lookup done then yields no views and binds
        // nothing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if it supplies one and inflates the default layout only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the destroyed view; later internalFindViewById calls return null until a new
        // view is created.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here rather than in onCreate, because contentView_ exists only after
        // onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Holds beans by class for this instance only; an unknown class yields null and a repeated put
     * overwrites.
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
        // All four views are looked up first. Each is then bound independently, so a button
        // missing from the layout is skipped without affecting the others.
        View view_terms_of_use = hasViews.internalFindViewById(R.id.terms_of_use);
        View view_privacy_policy = hasViews.internalFindViewById(R.id.privacy_policy);
        View view_google_privacy_policy = hasViews.internalFindViewById(R.id.google_privacy_policy);
        View view_next = hasViews.internalFindViewById(R.id.next);
        // Each listener passes the clicked view on to the matching superclass handler, which opens
        // a URL or, for next, calls into the activity.
        if (view_terms_of_use!= null) {
            view_terms_of_use.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onTermsOfUse(view);
                }

            }
            );
        }
        if (view_privacy_policy!= null) {
            view_privacy_policy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onPrivacyPolicy(view);
                }

            }
            );
        }
        if (view_google_privacy_policy!= null) {
            view_google_privacy_policy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onGooglePrivacyPolicy(view);
                }

            }
            );
        }
        if (view_next!= null) {
            view_next.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onNext(view);
                }

            }
            );
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, TermsOfUseFragment>
    {


        @Override
        public TermsOfUseFragment build() {
            // Builds the subclass, not TermsOfUseFragment itself, so that the buttons get wired.
            TermsOfUseFragment fragment_ = new TermsOfUseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
