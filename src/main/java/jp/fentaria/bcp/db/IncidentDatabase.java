/*
 * Keeps incident records in a multi-column table in incidents.db and mission JSON in a separate
 * text key-value store in mission.db; the constructor opens both and dispose releases both. Server
 * models come in through update(IncidentModel[]), which keeps only incidents created after the
 * logged-in user and filters company-wide mails for that user. It stores the summary fields in
 * columns and the rest as JSON in an Extra record and a mails array. Reads rebuild Incident
 * objects through makeIncident or decode the stored mail JSON. Each public instance method holds
 * one per-instance lock.
 */
package jp.fentaria.bcp.db;

import android.content.Context;

import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.db.DBValueType;
import com.eaglesakura.lib.android.db.MultiValueDatabase;
import com.eaglesakura.lib.android.db.MultiValueDatabase.Column;
import com.eaglesakura.lib.android.db.MultiValueDatabase.Data;
import com.eaglesakura.lib.android.db.MultiValueDatabase.SelectionType;
import com.eaglesakura.lib.android.db.MultiValueDatabase.ValueList;
import com.eaglesakura.lib.android.db.TextKeyValueStore;
import com.eaglesakura.lib.android.game.util.JsonModel;
import com.eaglesakura.lib.android.game.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.fentaria.bcp.db.incident.Incident;
import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.model.incident.CompanyMailModel;
import jp.fentaria.bcp.model.incident.IncidentModel;
import jp.fentaria.bcp.model.incident.IncidentStatus;
import jp.fentaria.bcp.model.incident.IncidentType;
import jp.fentaria.bcp.model.incident.MailModel;
import jp.fentaria.bcp.model.incident.MissionModel;
import jp.fentaria.bcp.util.JSON;
import jp.fentaria.bcp.util.Setting;
import jp.fentaria.bcp.util.Util;

import junit.framework.Assert;

public class IncidentDatabase {
    /** データベースのバージョン */
    private static final int DATABASE_VERSION = 1;

    /** テーブル名 */
    static final String TABLE_NAME = "_histories";

    /** uniqueIdのバリューテーブル */
    static final Column KEY_UNIQUEID = new Column(DBValueType.Text, "_uid");

    /** 更新日時のバリューテーブル */
    static final Column COLUMN_MODIFIED = new Column(DBValueType.Integer, "_modify");

    /** インシデント種別のバリューテーブル */
    static final Column COLUMN_TYPE = new Column(DBValueType.Text, "_type");

    /** インシデント状態のバリューテーブル */
    static final Column COLUMN_STATUS = new Column(DBValueType.Text, "_status");

    /** 状態フラグ のバリューテーブル */
    static final Column COLUMN_FLAGS = new Column(DBValueType.Integer, "_flags");

    /** メールについてのバリューテーブル */
    static final Column COLUMN_MAILS = new Column(DBValueType.Text, "_mails");

    /** 添付位置情報のバリューテーブル */
    static final Column COLUMN_LOCATION = new Column(DBValueType.Text, "_loc");

    /** 回答率のバリューテーブル */
    static final Column COLUMN_PERCENTOFRESPONSES = new Column(DBValueType.Text, "_percent");

    /** インシデントの作成日 のバリューテーブル */
    static final Column COLUMN_CREATED = new Column(DBValueType.Integer, "_created");

    /** その他情報 */
    static final Column COLUMN_EXTRA = new Column(DBValueType.Text, "_extra");

    /** リスト文 */
    private static final ValueList VALUE_LIST = new ValueList(TABLE_NAME);

    /** ミッションデータベース */
    private final TextKeyValueStore missionDb;

    /**
     * Primary key is _uid, so every value map passed to insertOrUpdate carries _uid to pick the
     * row to create or overwrite.
     */
    final MultiValueDatabase incidentDb;

    /**
     * Guards both incidentDb and missionDb, so one instance can be shared across threads; a
     * separate instance has its own lock.
     */
    private final Object lock = new Object();

    /**
     * The application context is kept so the instance does not hold on to the caller's context,
     * such as an Activity.
     */
    private final Context context;

    static {
        // Builds the shared incident table schema once per class load, before any constructor
        // passes VALUE_LIST to MultiValueDatabase.
        VALUE_LIST.setDbVersion(DATABASE_VERSION);
        VALUE_LIST.setPrimary(KEY_UNIQUEID);
        VALUE_LIST.addColmn(COLUMN_MODIFIED);
        VALUE_LIST.addColmn(COLUMN_TYPE);
        VALUE_LIST.addColmn(COLUMN_STATUS);
        VALUE_LIST.addColmn(COLUMN_FLAGS);
        VALUE_LIST.addColmn(COLUMN_MAILS);
        VALUE_LIST.addColmn(COLUMN_LOCATION);
        VALUE_LIST.addColmn(COLUMN_PERCENTOFRESPONSES);
        VALUE_LIST.addColmn(COLUMN_CREATED);
        VALUE_LIST.addColmn(COLUMN_EXTRA);
    }

    /** レコード更新日を基準にした順番比較関数(A to Z). */
    public static final Comparator<Incident> COMPARATOR_AtoZ = new Comparator<Incident>() {
        @Override
        public int compare(Incident lhs, Incident rhs) {
            // Oldest modification first; makeIncident always sets modified, falling back to the
            // current time, so the dates compared are not null.
            return lhs.getModified().compareTo(rhs.getModified());
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }
    };

    /** レコード更新日を基準にした順番比較関数(Z to A). */
    public static final Comparator<Incident> COMPARATOR_ZtoA = new Comparator<Incident>() {
        @Override
        public int compare(Incident lhs, Incident rhs) {
            // Newest modification first, the order listIncidentsSummary returns.
            return rhs.getModified().compareTo(lhs.getModified());
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }
    };

    /**
     * インシデント用データベースを取得する
     * @param context
     * @param type
     */
    public IncidentDatabase(Context context, DBType type) {
        this.context = context.getApplicationContext();
        synchronized (lock) {
            File file = getIncidentHistoryDatabaseFile(context);
            // Both stores are opened in the same access mode, so a Read instance can only read
            // missions as well.
            incidentDb = new MultiValueDatabase(this.context, file, type, VALUE_LIST);
            File missionFile = getMissionDatabaseFile(context);
            // Missions live in table missionTbl at store version 1, separate from the incident
            // table.
            missionDb = new TextKeyValueStore(missionFile, this.context, "missionTbl", type, 1);
        }
    }

    /**
     * Cursorの中身からレコードを取得する
     * @param data
     * @return
     */
    Incident makeIncident(final Data data)
    {
        // Works on full rows and on the column subset from getSummaryDBColumns, since it reads
        // only those columns.
        String uniqueId = data.getText(KEY_UNIQUEID.getName(), null);
        // A missing _modify or _created value falls back to the current time, not to zero.
        Date modified = new Date(data.getLong(COLUMN_MODIFIED.getName(), System.currentTimeMillis()));

        // A row without a status yields null; listIncidentsSummary skips such rows and
        // loadIncidentDetail passes the null on.
        if(data.getText(COLUMN_STATUS.getName(), null) == null) {
            return null;
        }
        // Enum.valueOf throws IllegalArgumentException for an unknown name and
        // NullPointerException if _type is missing.
        IncidentStatus status = IncidentStatus.valueOf(data.getText(COLUMN_STATUS.getName(), null));
        IncidentType type = IncidentType.valueOf(data.getText(COLUMN_TYPE.getName(), null));
        int flags = data.getInteger(COLUMN_FLAGS.getName(), 0);
        String percentOfResponses = data.getText(COLUMN_PERCENTOFRESPONSES.getName(), null);
        Date created = new Date(data.getLong(COLUMN_CREATED.getName(), System.currentTimeMillis()));
        // A missing _extra decodes from "{}", so fields keep their Extra defaults, such as the
        // overview text.
        Extra extra = JSON.decodeOrNull(
                data.getText(COLUMN_EXTRA.getName(), "{}"),
                Extra.class
        );
        return new Incident(uniqueId, type, status, modified, flags, percentOfResponses, created, extra);
    }

    /**
     * メール一覧を読み込む
     */
    public MailModel[] loadMails(String id) {
        synchronized (lock) {
            try {
                // Only the mails column is fetched, since the summary methods leave this
                // potentially large JSON out.
                List<Data> list = incidentDb.list(
                        KEY_UNIQUEID.getName(), id,
                        SelectionType.Equal,
                        new String[]{COLUMN_MAILS.getName()}
                );
                // Exactly one match is required; zero or several rows, or any exception in the
                // query or the decode, give an empty array.
                if (list.size() == 1) {
                    return JSON.decode(
                            list.get(0).getText(COLUMN_MAILS.getName(), null),
                            MailModel[].class
                    );
                }
            } catch (Exception e) {
                LogUtil.log(e);
            }

            return new MailModel[0];
        }
    }

    /** 最終更新日を取得する */
    public Date getIncidentLastModifiedDate() {
        synchronized (lock) {
            // Takes the row with the greatest _modify; an empty table gives epoch zero rather than
            // null.
            Data data = incidentDb.maxData(
                    COLUMN_MODIFIED.getName(),
                    new String[]{COLUMN_MODIFIED.getName()}
            );

            if (data == null) {
                return new Date(0);
            }

            return new Date(data.getLong(COLUMN_MODIFIED.getName(), 0));
        }
    }

    /**
     * インシデントのサマリ取得に使用するカラムを取得する
     * @return
     */
    private String[] getSummaryDBColumns() {
        // Leaves out _mails and _loc, which makeIncident does not read, so summaries skip the
        // stored mail JSON.
        return new String[] {
                KEY_UNIQUEID.getName(),
                COLUMN_FLAGS.getName(),
                COLUMN_EXTRA.getName(),
                COLUMN_MODIFIED.getName(),
                COLUMN_STATUS.getName(),
                COLUMN_TYPE.getName(),
                COLUMN_PERCENTOFRESPONSES.getName(),
                COLUMN_CREATED.getName()
        };
    }

    /**
     * Incidentを取得する。
     * @param id
     * @return
     */
    public Incident loadIncidentDetail(String id) {
        synchronized (lock) {
            // Fetches the full row for this id; no row gives null and more than one throws, since
            // _uid is meant to be unique.
            List<Data> list = incidentDb.list(KEY_UNIQUEID.getName(), id);
            if (list.isEmpty()) {
                return null;
            }

            if (list.size() > 1) {
                throw new IllegalStateException("list.size() > 1");
            }

            return makeIncident(list.get(0));
        }
    }

    /** 最後に更新されたレコードのuniqueIdを取得する **/
    public String lastuniqueId() {
        synchronized (lock) {
            // Same max-_modify lookup as getIncidentLastModifiedDate but returns the _uid; null
            // when the table is empty.
            Data data = incidentDb.maxData(
                    COLUMN_MODIFIED.getName(),
                    new String[]{KEY_UNIQUEID.getName()}
            );

            if (data == null) {
                return null;
            }

            return data.getText(KEY_UNIQUEID.getName(), null);
        }
    }

    /**
     * インシデントのサマリ一覧を取得する。
     * mailsを除く最低限のデータを取得する
     */
    public List<Incident> listIncidentsSummary() {
        List<Incident> result = new ArrayList<Incident>();
        synchronized (lock) {
            // NotEqual against "" selects every row with a non-empty _uid, that is, all stored
            // incidents.
            for(Data data : incidentDb.list(
                    KEY_UNIQUEID.getName(), "", SelectionType.NotEqual, getSummaryDBColumns())) {
                Incident incident = makeIncident(data);
                if (incident == null) {
                    continue;
                }
                result.add(incident);
            }
        }
        // Sorted outside the lock because result is a local list that no other thread can see.
        Collections.sort(result, COMPARATOR_ZtoA);
        return result;
    }

    /**
     * インシデントステータスを追加する
     * @param flag
     * @param incident
     */
    public void addFlags(int flag, Incident incident) {
        synchronized (lock) {
            try {
                incidentDb.beginTransaction();
                // Bits are OR-ed into the flags held by the passed Incident, not into the stored
                // value. For example, 0b0100 with existing 0b0001 gives 0b0101, and a bit already
                // set stays set.
                flag |= incident.getStatusFlags();
                Map<String, Object> values = new HashMap<String, Object>();
                values.put(KEY_UNIQUEID.getName(), incident.getUniqueId());
                values.put(COLUMN_FLAGS.getName(), flag);
                // Only _uid and _flags are written, so the other columns of an existing row are
                // left as they are.
                incidentDb.insertOrUpdate(values);
                // Set after the write so the caller's object matches what was stored.
                incident.setStatusFlags(flag);  // アイテム反映
            } finally {
                incidentDb.endTransaction();
            }
        }
    }

    /**
     * ミッションを読み込む
     */
    public MissionModel loadMission(String missionId) {
        synchronized (lock) {
            // Reads the JSON stored under the mission id, the same key update(MissionModel) writes
            // with mission.uniqueId.
            return JSON.decodeOrNull(missionDb.getOrNull(missionId), MissionModel.class);
        }
    }

    /**
     * ミッションを更新する
     */
    public void update(MissionModel mission) {
        synchronized (lock) {
            try {
                missionDb.beginTransaction();
                // The whole mission is re-encoded and replaces any earlier entry for that
                // uniqueId.
                missionDb.insertOrUpdate(mission.uniqueId, JSON.encodeOrNull(mission));
            } finally {
                missionDb.endTransaction();
            }
        }
    }

    /**
     * Writes a batch of incidents in one transaction. Only incidents created strictly after the
     * logged-in user are kept, and their company mails are filtered for that user.
     */
    public void update(IncidentModel[] models) {
        synchronized (lock) {
            try {
                incidentDb.beginTransaction();
                // 作成日の比較のためにログインユーザの情報を取得
                Setting setting = new Setting(this.context);
                // Loaded once per batch; the creation date and company code from this user drive
                // every filter below.
                User user = UserDatabase.loadSelf(this.context, setting);
                for (IncidentModel model : models) {
                    // 作成日がユーザ登録日より前のインシデントは表示しない
                    if (model.created.compareTo(user.getCreated()) > 0) {
                        List<CompanyMailModel> result = new ArrayList<>();

                        // 全社宛メールが存在した場合
                        if (!model.companyMails.isEmpty()) {
                            // Company mails with an empty company code are kept for any user.
                            // Those for the user's own company are kept only when auto safety is
                            // on, and that turns the incident into an Anpi incident. Mails for
                            // other companies are dropped.
                            for (int i = 0; i < model.companyMails.size(); i++) {
                                // companycodeが空の場合
                                if (model.companyMails.get(i).companycode.isEmpty()) {
                                    // ユーザに関係なく表示する
                                    result.add(model.companyMails.get(i));
                                } else {
                                    // その配信先のユーザが登録された企業のもの
                                    if (model.companyMails.get(i).companycode.equals(user.getCompanyCode())) {
                                        // 企業の全社安否確認が有効であった場合
                                        if (model.companyMails.get(i).isAutoSafety) {
                                            // 安否確認モードに変更
                                            model.type = IncidentType.Anpi;
                                            // 自動安否確認オン
                                            result.add(model.companyMails.get(i));
                                        }
                                    }
                                }
                            }
                        }
                        // Checked after the type may have switched to Anpi, so validity is judged
                        // on the type that gets stored.
                        Assert.assertTrue(model.valid());

                        Map<String, Object> values = new HashMap<String, Object>();
                        values.put(KEY_UNIQUEID.getName(), model.uniqueId);
                        values.put(COLUMN_MODIFIED.getName(), model.modified.getTime());
                        values.put(COLUMN_TYPE.getName(), model.type.toString());
                        values.put(COLUMN_STATUS.getName(), model.status.toString());

                        // The response rate is written only for Anpi incidents; for other types
                        // the column is left out of this write.
                        if (model.type.equals(IncidentType.Anpi)) {
                            values.put(COLUMN_PERCENTOFRESPONSES.getName(), model.percentOfResponses);
                        }

                        // The created column takes the date of the last mail, not model.created,
                        // so mails must not be empty.
                        values.put(COLUMN_CREATED.getName(), model.mails.get(model.mails.size() - 1).date.getTime());

                        Extra extra = new Extra();
                        extra.overview = getPreviewTitle(model, result);
                        // 対象の全社宛メールがない場合は通常のメール数
                        if (result.isEmpty()) {
                            // Example: three mails and two company mails, one with an empty code
                            // and one for another company. The result then holds one mail,
                            // num_mails is 1 and overview is that mail's title. With no matching
                            // company mails, num_mails would be 3.
                            extra.num_mails = model.mails.size();
                        } else {
                            extra.num_mails = result.size();
                        }
                        extra.sender = model.address;
                        extra.parsedAddress = model.parsedAddress;
                        // 訓練フラグ
                        extra.training = model.training;
                        values.put(COLUMN_EXTRA.getName(), JSON.encodeOrNull(extra));

                        // The stored mails are the filtered company mails when any survive,
                        // otherwise all of the incident's mails; loadMails returns this array.
                        String mailsJson = (result.isEmpty()) ? JSON.encodeOrNull(model.mails) : JSON.encodeOrNull(result);

                        values.put(COLUMN_MAILS.getName(), mailsJson);

                        incidentDb.insertOrUpdate(values);
                    }
                }
            } finally {
                incidentDb.endTransaction();
            }
        }
    }

    public void dispose() {
        synchronized (lock) {
            // Each store is closed in its own try, so an error closing incidents still lets
            // missions close; mission errors are not logged.
            try {
                if (incidentDb != null) {
                    incidentDb.dispose();
                }
            } catch (Exception e) {
                LogUtil.log(e);
            }

            try {
                if (missionDb != null) {
                    missionDb.dispose();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 通知のプレビュー用の表示を生成する
     */
    public static String getPreviewTitle(IncidentModel incident, List<CompanyMailModel> result) {
        // The preview comes from the last filtered company mail if any, otherwise from the
        // incident's last mail.
        if (result.isEmpty()) {
            return incident.mails.get(incident.mails.size() - 1).title;
        } else {
            return result.get(result.size()-1).title;
        }
    }

    /** 保存ファイル名の取得 */
    public static File getIncidentHistoryDatabaseFile(Context context) {
        return Util.getDatabaseFile(context, "incidents.db");
    }

    /** ミッションを保存するデータベースファイル */
    public static File getMissionDatabaseFile(Context context) {
        return Util.getDatabaseFile(context, "mission.db");
    }

    /**
     * One-shot read: opens a read-only instance, loads one full record and always disposes it,
     * even when the load throws.
     */
    public static Incident loadIncident(Context context, String uniqueId) {
        IncidentDatabase incidentDatabase = new IncidentDatabase(context, DBType.Read);
        try {
            return incidentDatabase.loadIncidentDetail(uniqueId);
        } finally {
            incidentDatabase.dispose();
        }
    }

    /**
     * インシデントの追加データ
     */
    public static class Extra extends JsonModel
    {
        /** メール数 */
        public int num_mails;

        /** プレビュータイトル */
        public String overview = "通知がありました";

        /** 解析後の住所 */
        public String parsedAddress;

        public String pureparsedAddress;

        /** 送り主情報 */
        public MapCodeModel sender;

        /** 訓練の情報 */
        public boolean training = false;
    }
}
