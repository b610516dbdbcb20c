/*
 * Holds a user's detail record, validated by a non-empty userId and name. A static helper maps an
 * array of these records to their IDs.
 */
package jp.fentaria.bcp.model.user;

import java.util.Date;

import jp.fentaria.bcp.model.Model;

/**
 * ユーザ詳細情報を管理（サーバ上の個人情報そのまま）
 */
public class UserDetailModel extends Model {

    public String userId;

    public String name;

    public String memberPosition;

    /** 接続可否 */
    public boolean isConnect;

    /** 安否確認フラグ */
    public boolean isSafetyConfirmation;

    /** 作成ユーザフラグ */
    public boolean isCreatedUser;

    /** 応答定義権限 */
    public boolean isAnswerAuth;

    public String roles;

    public String role;

    /** 作成日 */
    public Date created;

    /** 最終更新日 */
    public Date lastHistoriesUpdate;

    @Override
    public boolean valid() {
        return !(isEmpty(userId) || isEmpty(name));
    }

    /**
     * UserDetailModelの配列から、UserIDのみの配列を取得する
     */
    public static String[] toUserIdArray(UserDetailModel[] models) {
        // A null array gives null rather than an empty array. An empty array gives an empty one,
        // and a null element would throw in the loop.
        if (models == null) return null;

        String[] userIds = new String[models.length];
        for(int i=0; i<models.length; i++) {
            userIds[i] = models[i].userId;
        }
        return userIds;
    }
}
