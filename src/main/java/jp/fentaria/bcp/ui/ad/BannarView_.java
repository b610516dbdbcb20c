/*
 * Subclass of BannarView that inflates view_ad into itself, binds the ad_image view and then runs
 * onAfterViews, using the AndroidAnnotations runtime. The build factories construct it in code and
 * call onFinishInflate themselves, as an inflater would. loadAdData, nextAdImage and
 * onReceiveBannar are re-posted to the main thread, while makeAdDatas runs on a background thread
 * and returns to the main thread through nextAdImage.
 */
package jp.fentaria.bcp.ui.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.ad.AdDataModel;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BannarView_ extends BannarView implements HasViews, OnViewChangedListener {

    /**
     * Keeps the layout from being inflated twice if onFinishInflate is called more than once.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BannarView_(Context context) {
        super(context);
        init_();
    }

    public BannarView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BannarView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static BannarView build(Context context) {
        BannarView_ instance = new BannarView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.view_ad, this);
            // Fires onViewChanged, which binds bannarView and starts the ad load.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes into this view's own notifier, and the previous static notifier is put
        // back so other objects are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BannarView build(Context context, AttributeSet attrs) {
        BannarView_ instance = new BannarView_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BannarView build(Context context, AttributeSet attrs, int defStyle) {
        BannarView_ instance = new BannarView_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Bound before onAfterViews, which sets its click listener.
        bannarView = hasViews.internalFindViewById(R.id.ad_image);
        onAfterViews();
    }

    @Override
    void loadAdData() {
        // Queued on the main thread, so the base method runs there whoever calls it; nextAdImage
        // and onReceiveBannar below work the same way.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannarView_.super.loadAdData();
            }

        }
                , 0);
    }

    @Override
    void nextAdImage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannarView_.super.nextAdImage();
            }

        }
                , 0);
    }

    @Override
    void onReceiveBannar(final Bitmap response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                BannarView_.super.onReceiveBannar(response);
            }

        }
                , 0);
    }

    @Override
    void makeAdDatas(final AdDataModel[] response) {
        // Runs on a background thread, keeping the stored-user lookup and filtering off the main
        // thread; any Throwable goes to the default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BannarView_.super.makeAdDatas(response);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
