/*
 * Shows a rotating banner ad inside a LinearLayout. onAfterViews, run once bannarView is bound,
 * fetches the ad list through the activity's API; makeAdDatas keeps only ads matching the stored
 * user's shikuchouson id and shuffles them, and nextAdImage requests each banner image in turn
 * through Volley. A received image is scaled to the view width and shown, and the next ad is
 * posted after 3 seconds in debuggable builds or 60 seconds otherwise, while a failed image moves
 * straight to the next ad. The hosting activity must call onActivityPause and onActivityResume so
 * the rotation stops and restarts with it.
 */
package jp.fentaria.bcp.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.eaglesakura.lib.android.game.thread.UIHandler;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.fentaria.bcp.api.BaseAPI;
import jp.fentaria.bcp.api.request.ModelResponseListener;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.model.ad.AdDataModel;
import jp.fentaria.bcp.model.error.ApiErrorModel;
import jp.fentaria.bcp.ui.BaseActivity;
import jp.fentaria.bcp.util.Setting;
import jp.fentaria.bcp.util.Util;

public class BannarView extends LinearLayout {
    /**
     * Image view bound from the layout by a subclass; it is null until then, and setBannarEnable
     * and onAfterViews need it set.
     */
    ImageView bannarView;

    /**
     * Ad currently shown, read by the click listener to open its link.
     */
    AdDataModel adData;

    /**
     * Latest image request; it is cancelled before a new one starts so a late reply cannot replace
     * the newer ad, and onActivityResume treats non-null as an image already requested.
     */
    ImageRequest imageRequest;

    boolean bannarEnable = true;

    /**
     * Filtered and shuffled ads; empty until the first successful load.
     */
    List<AdDataModel> adDatas = new ArrayList<>();

    /**
     * Counts up on every pick and is never reset; only its remainder by the list size chooses the
     * ad.
     */
    int adIndex = 0;

    public BannarView(Context context) {
        super(context);
    }

    public BannarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hiding also removes a pending rotation runner.
     */
    public void setBannarEnable(boolean bannarEnable) {
        this.bannarEnable = bannarEnable;

        if (bannarEnable) {
            bannarView.setVisibility(VISIBLE);
        } else {
            bannarView.setVisibility(GONE);
            UIHandler.getInstance().removeCallbacks(adUpdateRunner);
        }
    }

    synchronized void onAfterViews() {
        LogUtil.log("onAfterViews");
        bannarView.setOnClickListener(clickListener);

        if (bannarEnable) {
            loadAdData();
        }
    }

    /**
     * The context must be a BaseActivity. Errors and completion are ignored, so a failed load
     * keeps the previous list and schedules nothing.
     */
    void loadAdData() {
        ((BaseActivity) getContext()).getAPI().getUserAPI()
                .loadAdData(new ModelResponseListener<AdDataModel[]>() {
                    @Override
                    public void onSuccessResponse(AdDataModel[] response) {
                        makeAdDatas(response);
                    }

                    @Override
                    public void onErrorResponse(ApiErrorModel errorModel, VolleyError volleyError) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
    }

    void makeAdDatas(AdDataModel[] response) {
        // Replaces the list wholesale; adIndex keeps its value, so rotation goes on from the
        // current count.
        adDatas = Util.convert(response);
        List<String> shikuchousonIds = new ArrayList<>();

        Setting setting = new Setting(getContext());
        // The filter gets a one-element list holding the shikuchouson id of the user returned by
        // UserDatabase.loadSelf.
        shikuchousonIds.add(UserDatabase.loadSelf(getContext(), setting).getShikuchousonId());

        int size = adDatas.size();
        AdDataModel.filter(shikuchousonIds, adDatas);
        // Logs the count before and after filtering, for example 10 ads down to 4.
        LogUtil.log(String.format("Ad Filter (%d) -> (%d)", size, adDatas.size()));
        Collections.shuffle(adDatas);

        if (bannarEnable) {
            nextAdImage();
        }
    }

    void nextAdImage() {
        // An empty list ends the rotation, since nothing is rescheduled until new data arrives or
        // a resume posts the runner again.
        if (adDatas.isEmpty()) {
            LogUtil.log("ad is empty");
            return;
        }

        // Same for an inactive activity; onActivityResume posts the runner again.
        if (!((BaseActivity) getContext()).isActiveActivity()) {
            LogUtil.log("activity is not active");
            return;
        }

        try {
            // Example: adIndex 7 with 3 ads picks index 1 and leaves adIndex at 8.
            int index = (adIndex++) % adDatas.size();
            LogUtil.log("nextAdImage[" + index + "]");
            adData = adDatas.get(index);

            if (imageRequest != null) {
                imageRequest.cancel();
            }

            // Width is capped at the view's current width and the height limit is 0, which Volley
            // treats as unbounded, so the image keeps its aspect ratio.
            imageRequest = new ImageRequest(adData.bannar, imageListener, getWidth(), 0, Bitmap.Config.ARGB_8888, errorListener);
            BaseAPI.getOriginalApiRequests().add(imageRequest);
        } catch (Exception e) {
            // error
            // ignore image
            nextAdImage();
        } catch (NoClassDefFoundError e) {
            // 万が一のエラー
        }
    }

    /**
     * Only upscales: a bitmap narrower than the view is stretched to the view width with its
     * height scaled by the same rate, so 360x100 in a 720-wide view becomes 720x200, and the
     * source bitmap is recycled; bitmaps as wide or wider come back unchanged.
     */
    private Bitmap wrap(Bitmap bitmap) {
        if (bitmap.getWidth() < getWidth()) {
            float rate = getWidth();
            rate /= bitmap.getWidth();

            Bitmap result = Bitmap.createScaledBitmap(bitmap, getWidth(), (int)(bitmap.getHeight() * rate), true);
            bitmap.recycle();
            bitmap = result;
        }

        return bitmap;
    }

    void onReceiveBannar(Bitmap response) {
        // The layout itself is made visible only while the banner is enabled.
        if (bannarEnable) {
            setVisibility(VISIBLE);
        }

        try {
            bannarView.setImageBitmap(wrap(response));
        } catch (Exception e) {
            LogUtil.log(e);
        }

        LogUtil.log("request next ad");
        // Any pending runner is removed first so at most one rotation step stays queued.
        UIHandler.getInstance().removeCallbacks(adUpdateRunner);


        if (Util.isDebuggable(getContext())) {
            UIHandler.postDelayedUI(adUpdateRunner, 3000);
        } else {
            UIHandler.postDelayedUI(adUpdateRunner, 60 * 1000);
        }

    }


    private final View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before any ad is loaded, or on an ad that is not valid, do nothing.
            if ((adData != null) && (adData.valid())) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(adData.link));

                try {
                    ((Activity) getContext()).startActivity(intent);
                } catch (Exception e) {
                    // A failed start, such as no app handling the link, is only logged.
                    LogUtil.log(e);
                }
            }
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.log("AdError :: " + error.getMessage());
            nextAdImage();
        }
    };

    private final Response.Listener<Bitmap> imageListener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap response) {
            // A null bitmap is ignored and schedules no next ad.
            if (response != null) {
                LogUtil.log("current ad :: " + adData.link);
                onReceiveBannar(response);
            }
        }
    };

    private Runnable adUpdateRunner = new Runnable() {
        @Override
        public void run() {
            nextAdImage();
        }
    };


    public void onActivityPause() {
        // Stops the rotation while paused; nextAdImage also declines to run while the activity is
        // inactive.
        UIHandler.getInstance().removeCallbacks(adUpdateRunner);
    }

    public void onActivityResume() {
        Setting setting = new Setting(getContext());

        // The stored user's company setting is checked on every resume, so ads can be hidden or
        // shown again without recreating the view.
        if (UserDatabase.loadSelf(getContext(), setting).getCompanyModel().isAdHidden) {
            // hide ad
            setBannarEnable(false);
        } else {
            // An already enabled banner keeps its ads, and only its rotation, which
            // onActivityPause removed, is posted again below.
            if(bannarEnable) {
                // Is Enable
            } else {
                // enable
                setBannarEnable(true);
                // Re-enabling after a hide reloads the ad list as well.
                loadAdData();
            }

            UIHandler.getInstance().removeCallbacks(adUpdateRunner);

            // An existing request means an image was already requested, so the full interval is
            // waited; otherwise one is requested at once.
            if (imageRequest != null) {
                UIHandler.postDelayedUI(adUpdateRunner, 60 * 1000);
            } else {
                UIHandler.postUI(adUpdateRunner);
            }
        }
    }
}
