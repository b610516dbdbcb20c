/*
 * Login request with ID, password, platform and GCM registration ID. The platform defaults to
 * Android, and valid() rejects any empty or null field. Two static factories build fixed accounts.
 */
package jp.fentaria.bcp.model.user;

import java.util.UUID;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.PlatformType;

public class UserLoginModel extends Model {
    /** ユーザID（企業用識別IDとは一致しない点に注意） */
    public String id;

    /** パスワード */
    public String password;

    /** プラットフォームタイプ */
    public PlatformType platformType = PlatformType.Android;

    /** GCMキー */
    public String gcmRegisterId;

    @Override
    public boolean valid() {
        return !(isEmpty(id) || isEmpty(password) || platformType == null || isEmpty(gcmRegisterId));
    }

    public static UserLoginModel getAliceAccountData() {
        UserLoginModel model = new UserLoginModel();
        model.id = "tgtestuser_alice";
        model.password = "<ALICE_PASSWORD>";
        // The registration ID is a name-based UUID of the password bytes, so the same password
        // always yields the same ID.
        model.gcmRegisterId = UUID.nameUUIDFromBytes(model.password.getBytes()).toString();
        return model;
    }

    public static UserLoginModel getBobAccountData() {
        UserLoginModel model = new UserLoginModel();
        model.id = "tgtestuser_bob";
        model.password = "<BOB_PASSWORD>";
        model.gcmRegisterId = UUID.nameUUIDFromBytes(model.password.getBytes()).toString();
        return model;
    }

}
