/*
 * Carries the fields for changing a user's profile, including email and password, all as strings.
 * valid() accepts any state, even all nulls.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;

public class UserInfomationChangeModel extends Model {
    public String address;
    public String email;
    public String isConnect;
    public String name;
    public String password;
    public String sex;
    public String tel;
    public String todofuken;
    public String yearOfBirth;

    @Override
    public boolean valid() {
        return true;
    }
}
