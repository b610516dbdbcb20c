/*
 * Request to create a user, with account, profile, contact and post type fields.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.UserInputValidation;

/** ユーザ作成用モデル */
public class UserMakeRequestModel extends Model {

    /** 新しく使用するユーザID（重複が無いか確認が必要） */
    public String id;

    /** パスワード */
    public String password;

    /** メールアドレス */
    public String email;

    public String name;
    public String sex;
    public String yearOfBirth;

    public String isConnect;

    public String shikuchousonId;

    public String address;
    public String todofuken;
    public String tel;

    /** 職種 */
    public UserPostType postType;

    @Override
    public boolean valid() {
        // Only id, password and name go through UserInputValidation. Email, shikuchousonId,
        // postType and the rest are not checked, so a request with no email still passes.
        return !(UserInputValidation.validUserId(id) == false
                || UserInputValidation.validUserPassword(password) == false
                || UserInputValidation.validUserName(name) == false);
    }

}
