/*
 * Stores each user as one JSON-encoded Extra keyed by user id in the _users table of users.db.
 * Every write goes through update(User); the batch and server-model variants wrap calls to it in a
 * transaction. loadSelf and loadSelfModel take the logged-in user's id from Setting, open a
 * read-only store, load the record and dispose the store. Each instance method except the
 * constructor holds one private lock.
 */
package jp.fentaria.bcp.db;

import android.content.Context;

import com.eaglesakura.lib.android.db.DBType;
import com.eaglesakura.lib.android.db.TextKeyValueStore;
import com.eaglesakura.lib.android.game.util.JsonModel;

import java.io.File;
import java.util.Date;

import jp.fentaria.bcp.db.user.User;
import jp.fentaria.bcp.model.company.CompanySummaryModel;
import jp.fentaria.bcp.model.user.UserDetailModel;
import jp.fentaria.bcp.util.JSON;
import jp.fentaria.bcp.util.Setting;
import jp.fentaria.bcp.util.Util;

import junit.framework.Assert;

/**
 * ユーザ情報を取り扱う
 */
public class UserDatabase {
    /** データベースのバージョン */
    private static final int DATABASE_VERSION = 1;

    /** テーブル定義 */
    static final String TABLE_NAME = "_users";

    private final TextKeyValueStore db;

    private final Context context;

    /**
     * Java monitors are reentrant, so the batch updates can call update(User) while already
     * holding this lock.
     */
    private final Object lock = new Object();

    /**
     * セーブデータ
     */
    static public class Extra extends JsonModel
    {
        /** 名前 */
        public String name = "Unknown";

        /**
         * 最終のヒストリ取得日時
         */
        public Date lastHistoriesUpdate;

        /**
         * 確定後のユーザ情報か否か
         */
        public boolean isConnect;

        /**
         * 所属企業
         */
        public CompanySummaryModel company;

        /**
         * アクセス制限が有効か
         */
        public boolean isAnswerAuth;

        /** ユーザ作成者フラグ */
        public boolean isCreatedUser;

        /** 作成日 */
        public Date created;

        /** 安否確認を有効にする */
        public boolean isSafetyConfirmation;


    }

    public UserDatabase(Context context, DBType type) {
        this.context = context.getApplicationContext();
        db = new TextKeyValueStore(getDatabaseFile(this.context),
                this.context, TABLE_NAME, type, DATABASE_VERSION);
    }

    public User load(String userId) {
        synchronized (lock) {
            // A User is built even when the stored text does not decode, with a null Extra in that
            // case.
            Extra extra = JSON.decodeOrNull(db.get(userId).getText(), Extra.class);
            return new User(userId, extra);
        }
    }

    /**
     * ユーザ情報を更新する
     * @param user
     */
    public void update(User user) {
        synchronized (lock) {
            // The whole Extra is re-encoded, so every field stored for this id is replaced at
            // once.
            db.insertOrUpdate(user.getUniqueId(), JSON.encodeOrNull(user.getExtra()));
        }
    }

    /**
     * ユーザ情報を更新する
     * @param users
     */
    public void update(User[] users) {
        synchronized (lock) {
            try {
                db.beginTransaction();
                for (User user : users) {
                    update(user);
                }
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * ユーザ情報をセットアップする
     *
     * @param users
     * @param company
     */
    public void update(UserDetailModel[] users, CompanySummaryModel[] company) {
        synchronized (lock) {
            try {
                db.beginTransaction();
                for (UserDetailModel user : users) {
                    // Every user is paired with company[0], so company must hold at least one
                    // entry or an ArrayIndexOutOfBoundsException is thrown.
                    update(new User(user, company[0]));
                }
            } finally {
                db.endTransaction();
            }
        }
    }

    public void update(UserDetailModel user, CompanySummaryModel company) {
        synchronized (lock) {
            try {
                db.beginTransaction();
                update(new User(user, company));
            } finally {
                db.endTransaction();
            }
        }
    }

    public void dispose() {
        synchronized (lock) {
            db.dispose();
        }
    }

    static public File getDatabaseFile(Context context) {
        return Util.getDatabaseFile(context, "users.db");
    }

    /**
     * ログインしているユーザ情報を読み込む
     */
    public static User loadSelf(Context context, Setting setting) {
        // Returns null when nobody is logged in; update(IncidentModel[]) uses the result without
        // checking for null.
        if (!setting.isLogin()) {
            return null;
        }

        UserDatabase db = new UserDatabase(context, DBType.Read);
        // The store is disposed right after the single read.
        User user = db.load(setting.getUserPref().userId().get());
        db.dispose();
        // Throws junit's AssertionFailedError when no user comes back.
        Assert.assertNotNull(user);
        return user;
    }

    /**
     * ログインしているユーザ情報を読み込む
     */
    public static UserDetailModel loadSelfModel(Context context, Setting setting) {
        if (!setting.isLogin()) {
            return null;
        }

        UserDatabase db = new UserDatabase(context, DBType.Read);
        User user = db.load(setting.getUserPref().userId().get());
        db.dispose();

        Assert.assertNotNull(user);
        // Only the name and user id are filled in; all other fields of the model keep their
        // defaults.
        UserDetailModel self = new UserDetailModel();
        self.name = user.getName();
        self.userId = user.getUniqueId();
        return self;
    }
}
