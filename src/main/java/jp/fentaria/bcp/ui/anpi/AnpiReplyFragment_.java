/*
 * Subclass of AnpiReplyFragment that supplies its layout, finds its views once they exist and
 * connects each clickable view to a handler in the superclass. onCreate makes this fragment's own
 * notifier current while init_ registers the fragment as its listener. onCreateView keeps the root
 * view, inflating fragment_anpireply only when the superclass returns none. onViewCreated then
 * fires the notifier, which calls onViewChanged to bind sw, attach the click listeners and finally
 * run onAfterViews. onDestroyView drops the view references, and the static builder creates
 * instances of this subclass with their arguments.
 */
package jp.fentaria.bcp.ui.anpi;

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

public final class AnpiReplyFragment_ extends AnpiReplyFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Root view from onCreateView until onDestroyView; internalFindViewById searches only inside
     * it.
     */
    private View contentView_;
    /**
     * Owned by this fragment; a listener registered while it is the current notifier is called
     * once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Objects keyed by their class; a second putBean with the same class replaces the first, and
     * getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the previous
        // one, so the registration in init_ lands on onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the previous notifier back, so registrations made later by other components do not
        // land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, which is why onViewChanged
        // checks every view it looks up.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass gets the first chance to build the view. attachToRoot is false on the
        // line below because the fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_anpireply, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both references are cleared so the destroyed view tree is not held; sw is bound again by
        // the next onViewChanged.
        contentView_ = null;
        sw = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass has handled onViewCreated, and calls onViewChanged on each
        // listener registered with this notifier, here this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        // Unchecked cast; the type is right only if the bean was stored through putBean under the
        // same class.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // sw is assigned without a check, so it becomes null when the layout has no gps_switch.
        sw = hasViews.internalFindViewById(R.id.gps_switch);
        View view_jishin_mukizu = hasViews.internalFindViewById(R.id.jishin_mukizu);
        View view_jishin_fusyou = hasViews.internalFindViewById(R.id.jishin_fusyou);
        View view_kazoku_mukizu = hasViews.internalFindViewById(R.id.kazoku_mukizu);
        View view_kazoku_fusyou = hasViews.internalFindViewById(R.id.kazoku_fusyou);
        View view_kazoku_mikakunin = hasViews.internalFindViewById(R.id.kazoku_mikakunin);
        View view_kanou = hasViews.internalFindViewById(R.id.kanou);
        View view_fuka = hasViews.internalFindViewById(R.id.fuka);
        View view_nashi = hasViews.internalFindViewById(R.id.nashi);
        View view_keibi = hasViews.internalFindViewById(R.id.keibi);
        View view_sonkai = hasViews.internalFindViewById(R.id.sonkai);
        View view_zenkai = hasViews.internalFindViewById(R.id.zenkai);
        View view_home_mikakunin = hasViews.internalFindViewById(R.id.home_mikakunin);
        View view_answer = hasViews.internalFindViewById(R.id.answer);
        // A view whose id is absent from the layout simply gets no listener; no error is raised.
        if (view_jishin_mukizu!= null) {
            view_jishin_mukizu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onJishinMukizu(view);
                }
            });
        }
        if (view_jishin_fusyou!= null) {
            view_jishin_fusyou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onJishinFusyou(view);
                }
            });
        }
        if (view_kazoku_mukizu!= null) {
            view_kazoku_mukizu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKazokuMukizu(view);
                }
            });
        }
        if (view_kazoku_fusyou!= null) {
            view_kazoku_fusyou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKazokuFusyou(view);
                }
            });
        }
        if (view_kazoku_mikakunin!= null) {
            view_kazoku_mikakunin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKazokuMikakunin(view);
                }
            });
        }
        if (view_kanou!= null) {
            view_kanou.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKanou(view);
                }
            });
        }
        // Each id is tied to one superclass handler in this method, so renaming a handler in
        // AnpiReplyFragment means changing the matching call here.
        if (view_fuka!= null) {
            view_fuka.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onFukanou(view);
                }
            });
        }
        if (view_nashi!= null) {
            view_nashi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKaokuNashi(view);
                }
            });
        }
        if (view_keibi!= null) {
            view_keibi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKaokuKeibi(view);
                }
            });
        }
        if (view_sonkai!= null) {
            view_sonkai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKaokuSonkai(view);
                }
            });
        }
        if (view_zenkai!= null) {
            view_zenkai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKaokuZenkai(view);
                }
            });
        }
        if (view_home_mikakunin!= null) {
            view_home_mikakunin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onKaokuMikakunin(view);
                }
            });
        }
        if (view_answer!= null) {
            view_answer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnpiReplyFragment_.this.onAnswer(view);
                }
            });
        }
        // Called last, after sw and every listener are set, so the superclass can rely on them
        // there.
        onAfterViews();
    }

    /**
     * FragmentBuilder collects the arguments in args; build attaches them to a new instance of
     * this subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AnpiReplyFragment> {

        @Override
        public AnpiReplyFragment build() {
            // The subclass must be the one created, since only it inflates the layout and wires
            // the views above.
            AnpiReplyFragment_ fragment_ = new AnpiReplyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
