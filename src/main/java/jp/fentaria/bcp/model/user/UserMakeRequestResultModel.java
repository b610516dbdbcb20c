/*
 * Result of a user creation request; validity depends only on a non-empty token, not on isSuccess.
 */
package jp.fentaria.bcp.model.user;

import java.util.UUID;

import jp.fentaria.bcp.model.Model;

/**
 * ユーザ作成リクエスト後のリザルトモデル
 */
public class UserMakeRequestResultModel extends Model {
    /**
     * リクエストが正常に処理されたか？
     */
    public boolean isSuccess;

    /**
     * トークン
     */
    public String token;

    @Deprecated
    public static UserMakeRequestResultModel sampleSuccess() {
        // Sets a random token but leaves isSuccess at false; valid() still passes.
        UserMakeRequestResultModel model = new UserMakeRequestResultModel();
        model.token = UUID.randomUUID().toString();
        return model;
    }

    @Override
    public boolean valid() {
        return !isEmpty(token);
    }
}
