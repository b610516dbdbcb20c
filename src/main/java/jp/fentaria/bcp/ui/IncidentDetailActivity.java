/*
 * Shows one incident, picked by its unique ID extra, as action-bar tabs: a summary tab and, for
 * permitted users, a map tab. onCreate loads the incident, marks it read, sets the title and
 * builds the tabs. On each resume, updateMissionData asks MissionHelper for fresh mission data,
 * writeDatabase stores it and reloads the incident, and onReceivedMissionData pushes the result
 * into the fragments, the action bar and the updated-time text. The fields gcm, openMapTab,
 * incidentUniqueId and powerManager must be filled before onCreate runs, which the subclass does
 * from the intent. A launch flagged as GCM also wakes the screen and shows it over the lock
 * screen.
 */
package jp.fentaria.bcp.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.game.util.LogUtil;
import com.google.android.gms.maps.MapFragment;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.db.IncidentDatabase;
import jp.fentaria.bcp.db.UserDatabase;
import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.db.incident.MissionHelper;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.ui.incident.IncidentDetailFragment;
import jp.fentaria.bcp.ui.map.MapInterfaceFragment;
import jp.fentaria.bcp.ui.map.MapSettingFragment;
import jp.fentaria.bcp.util.Util;

/**
 * 災害情報
 */
public class IncidentDetailActivity extends BaseActivity {
    /**
     * Key for the incident unique ID; without it the activity finishes in onCreate.
     */
    static final String EXTRA_INCIDENT_UNIQUEID = "EXTRA_INCIDENT_UNIQUEID";

    /**
     * Key for the boolean that makes onCreate wake the screen and show over the keyguard.
     */
    static final String EXTRA_GCM = "EXTRA_GCM";

    /**
     * Key for the boolean that selects the map tab once the tabs are built.
     */
    static final String EXTRA_OPEN_MAPTAB = "EXTRA_OPEN_MAPTAB";

    /**
     * Created on first selection of the summary tab and afterwards only detached and reattached.
     */
    IncidentDetailFragment detailFragment;

    /**
     * Null until the map tab is first selected; getCurrentLocation and onReceivedMissionData skip
     * map work while these are null.
     */
    MapFragment mapFragment;

    MapInterfaceFragment mapInterfaceFragment;

    /**
     * Stays null when the user may not see the map, so comparisons with it then never match.
     */
    ActionBar.Tab mapTab;

    /**
     * 現在持っている情報
     */
    private volatile Incident incident = null;

    /**
     * GCM経由の場合はWakeLockを行う。
     */
    boolean gcm = false;

    /**
     * マップタブを開いた状態で起動するか
     */
    boolean openMapTab = false;

    /**
     * インシデントユニークID
     */
    String incidentUniqueId = null;

    /**
     * スリープ無効
     */
    PowerManager.WakeLock wakeLock = null;

    /**
     * Must be set before onCreate, because the GCM branch uses it there.
     */
    PowerManager powerManager;

    /**
     * Created in onCreate only after the unique ID check passes; holds the cached mission and the
     * update count.
     */
    MissionHelper missionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wake lock releases itself after 10 000 ms. onResume and onStop only drop the
        // reference and clear the show-when-locked flag once it is no longer held. The
        // dismiss-keyguard flag is left set.
        if (gcm) {
            // GCM経由の場合、WakeLockを行う
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "tag" + hashCode());
            wakeLock.acquire(10 * 1000);

            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // 命令は初回のみ
            gcm = false;
        }
        if (incidentUniqueId == null) {
            // ユニークIDが存在しない場合はこのページを開くことができない
            onCreateError();
            return;
        }
        missionHelper = new MissionHelper(this, getSetting(), incidentUniqueId);

        // Opened read-write because the read bit is written below; it is disposed on both the
        // failure path and the success path.
        IncidentDatabase db = new IncidentDatabase(this, DBType.ReadWrite);
        incident = db.loadIncidentDetail(incidentUniqueId);
        if (incident == null) {
            db.dispose();
            // インシデントが存在しない場合このページを開けない。
            onCreateError();
            return;
        }
        db.addFlags(Incident.STATUS_READED_BIT, incident);
        db.dispose();

        // アクションバーの更新
        updateActionbar();

        // Tab creation reads incident, so it must follow the load. Adding the first tab selects
        // it, which calls onTabChanged before the subclass has set the layout.
        initializeIncidentMapTabs();
    }

    /**
     * 情報からActionbarを更新する。
     */
    void updateActionbar() {
        setActionbarTitle(incident.getIncidentDrawableId(), incident.getActionbarTitle(), true);
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();

        AQuery q = new AQuery(this);
        // 初期はGone
        q.id(R.id.incident_addressroot).gone();

        // When openMapTab is true, the map tab was already selected in onCreate, before the views
        // and the banner existed. Its visibility setup is therefore run again now that they exist.
        if (mapTab != null && getActionBar().getSelectedTab() == mapTab) {
            onTabChanged(mapTab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        /**
         * WakeLockを解除する
         */
        if (wakeLock != null) {
            if (wakeLock.isHeld() == false) {
                wakeLock = null;
                // フラグは解除する
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }

        // Refreshed on every resume because writeDatabase may have replaced incident while the
        // screen was away.
        updateActionbar();
        bannerSet();

        // Repeats on each resume; updateMissionData stops early once a mission is cached for a
        // finished incident.
        updateMissionData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (wakeLock != null) {
            if (wakeLock.isHeld() == false) {
                wakeLock = null;
                // フラグは解除する
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 現在の位置情報を取得する
     * 無い場合は取得自体を行わない
     */
    Location getCurrentLocation() {

        // Null until the map tab has been opened at least once, and MissionHelper then gets no
        // location.
        if (mapInterfaceFragment != null) {
            return mapInterfaceFragment.getLastLocationDirect();
        }

        return null;
    }

    public void updateMissionData() {
        // Example: a finished incident with a cached mission skips the request. A finished
        // incident with nothing cached still fetches once, and an incident without a mission never
        // fetches.
        if (missionHelper.getMissionCache() != null
                && incident.isFinished()) {
            // 取得ずみかつ、災害が終了している場合ミッションは取得しない
            LogUtil.log(String.format("finished mission :: %s", incidentUniqueId));
            return;
        }

        if (!incident.isMission()) {
            // ミッションIDが無い場合は取得できない
            return;
        }


        // ミッションを更新
        missionHelper.requestUpdate(new MissionHelper.MissionListener() {
            @Override
            public void onMissionUpdated(MissionHelper helper, MissionModel mission) {
                writeDatabase(mission);
            }

            @Override
            public boolean isDialogShowing() {
                // The two answers are always opposite. With an update count of 0 a dialog is shown
                // and there is no auto retry; with any higher count, updates retry without a
                // dialog.
                return missionHelper.getUpdateNum() == 0;
            }

            @Override
            public boolean isAutoRetry() {
                return missionHelper.getUpdateNum() > 0;
            }
        }, getCurrentLocation());

    }

    /**
     * The subclass runs this off the UI thread, which is why incident is volatile. It also posts
     * onReceivedMissionData back to the UI thread.
     */
    void writeDatabase(MissionModel mission) {
        missionHelper.writeDatabase(mission);

        // The incident is reloaded after the mission write, and the response percentage is set on
        // the fresh object before it replaces the shown one.
        Incident loaded = IncidentDatabase.loadIncident(this, incidentUniqueId);
        loaded.setPercentOfResponses(mission.percentOfResponses);
        incident = loaded;

        onReceivedMissionData();
    }

    protected void onReceivedMissionData() {
        // Reads the cache rather than taking a mission argument, so onTabChanged can call it too.
        // It does nothing until a mission is cached.
        MissionModel mission = missionHelper.getMissionCache();

        if (mission == null) {
            return;
        }

        LogUtil.log("onReceivedMissionData");
        // The map overlay is only updated while both map fragments exist, that is, after the map
        // tab has been opened.
        if (mapInterfaceFragment != null && mapFragment != null) {
            mapInterfaceFragment.update(getIncident(), mission);
        }

        if (detailFragment != null) {
            detailFragment.updateDatas();
        }

        // アクションバーの状況を更新
        updateActionbar();

        AQuery q = new AQuery(this);
        // Each id call moves the selection, so only the updated-time view receives the text set
        // below.
        q.id(R.id.incident_map_address)
                .id(R.id.incident_updatedtime)
        ;

        q.text(Util.toString(mission.updatedDate));
    }

    /**
     * The address root is shown only for the map tab, with the parsed-address part inside it
     * hidden. bannarView is null until the layout is set, hence the checks. Ends by refreshing
     * every view from the cached mission.
     */
    private void onTabChanged(ActionBar.Tab tab) {
        AQuery q = new AQuery(this);

        q.id(R.id.incident_addressroot);

        if (tab == mapTab) {
            // Map
            q.visibility(View.VISIBLE);
            q.id(R.id.incident_map_parsedaddress_root)
                    .gone();

            if (bannarView != null) {
                bannerSet();
            }

        } else {
            // Other
            q.visibility(View.GONE);

            if (bannarView != null) {
                bannerSet();
            }

        }

        onReceivedMissionData();
    }

    /**
     * Called when the ID or the incident is missing; onCreate returns right after, leaving the
     * tabs unbuilt.
     */
    private void onCreateError() {
        finish();
    }

    public Incident getIncident() {
        return incident;
    }

    public MissionModel getMission() {
        return missionHelper.getMissionCache();
    }

    /**
     * 情報Fragmentを生成する
     */
    private IncidentDetailFragment newDetailFragment() {
        // Takes the ID from the intent extra directly rather than from incidentUniqueId; both come
        // from the same extra.
        IncidentDetailFragment fragmentInfo = Util.newFragment(IncidentDetailFragment.class);
        Bundle args = IncidentDetailFragment.createInstanceArgment(
                getIntent().getStringExtra(EXTRA_INCIDENT_UNIQUEID)
        );
        fragmentInfo.setArguments(args);

        return fragmentInfo;
    }


    /**
     * 災害タブの初期化を行う
     */
    private void initializeIncidentMapTabs() {
        // Index 0 is the summary tab icon and index 1 the map tab icon.
        int icons[] =
                {
                        R.drawable.tab_incidentdetail,
                        R.drawable.tab_saigaimap,
                };

        // Actionbarの基礎初期化
        final ActionBar actionbar = getActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // ----------------------------------
        // 情報
        {
            ActionBar.Tab infoTab = actionbar.newTab()
                    .setIcon(icons[0])
                    .setText("概要")
                    .setTabListener(new ActionBar.TabListener() {
                        @Override
                        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                            // Detaching keeps the fragment instance, so onTabSelected can reattach
                            // it instead of creating a new one.
                            if (detailFragment != null) {
                                ft.detach(detailFragment);
                            }
                        }

                        @Override
                        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                            if (detailFragment == null) {
                                detailFragment = newDetailFragment();
                                ft.replace(R.id.content, detailFragment,
                                        IncidentDetailFragment.TAG
                                );
                            } else {
                                ft.attach(detailFragment);
                            }
                            onTabChanged(tab);
                        }

                        @Override
                        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                        }
                    });

            actionbar.addTab(setupCustomTab(infoTab));
        }


        /**
         * 災害情報マップが編集可能な場合のみ追加する
         */
        User self = UserDatabase.loadSelf(this, getSetting());
        // The map tab appears when the incident requests a map and the user may answer, or
        // whenever the user is a created user; otherwise mapTab stays null.
        if ((incident.isRequestMap() && self.getAnswerAuth())
                || self.getCreatedUser()) {
            // ----------------------------------
            // マップ
            mapTab = actionbar.newTab()
                    .setIcon(icons[1])
                    .setText("マップ")
                    .setTabListener(new ActionBar.TabListener() {
                        @Override
                        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                            if (mapFragment != null) {
                                ft.detach(mapFragment);
                            }
                            if (mapInterfaceFragment != null) {
                                ft.detach(mapInterfaceFragment);
                            }
                        }

                        @Override
                        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                            if (mapFragment == null) {
                                mapFragment = MapSettingFragment.newMapFragment(getSelf());
                                ft.replace(R.id.content, mapFragment,
                                        MapSettingFragment.MAP_TAG
                                );
                            } else {
                                ft.attach(mapFragment);
                            }

                            // The overlay is added without a container, alongside the map fragment
                            // placed in R.id.content.
                            if (mapInterfaceFragment == null) {
                                mapInterfaceFragment = Util.newFragment(MapInterfaceFragment.class);
                                ft.add(mapInterfaceFragment, MapInterfaceFragment.TAG);
                            } else {
                                ft.attach(mapInterfaceFragment);
                            }
                            onTabChanged(tab);
                        }

                        @Override
                        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                        }
                    });

            actionbar.addTab(setupCustomTab(mapTab));

            // 指定したマップを開始する
            if (openMapTab) {
                // Selecting the tab fires onTabSelected, which creates the map fragments.
                getActionBar().selectTab(mapTab);
            }
        }
    }

    public static Intent newIncidentPreviewIntent(
            Context context, Incident incident,
            boolean openMapTab, boolean gcm) {
        // Writes the three extras that are read back into incidentUniqueId, openMapTab and gcm
        // before onCreate.
        Intent intent = new Intent(context, Util.annotation(IncidentDetailActivity.class));
        intent.putExtra(EXTRA_INCIDENT_UNIQUEID, incident.getUniqueId());
        intent.putExtra(EXTRA_OPEN_MAPTAB, openMapTab);
        intent.putExtra(EXTRA_GCM, gcm);
        return intent;
    }

    /**
     * バナーの表示設定をする。
     */
    private void bannerSet() {
        User user = UserDatabase.loadSelf(this, getSetting());
        // 企業向けメニューでバナーを消す設定がされていたら広告を出さない。
        if (user.getCompanyModel().isAdHidden) return;
        // A finished incident enables the banner and an ongoing one disables it. When ads are
        // hidden, the early return leaves the banner state unchanged.
        if (incident.isFinished()) {
            // 終了した災害の場合。
            bannarView.setBannarEnable(true);
        } else {
            // それ以外の場合。
            bannarView.setBannarEnable(false);
        }
    }


    /**
     * Returns this activity itself.
     */
    protected Activity getView() {
        return this;
    }
}
