/*
 * Holds a user's contact and profile fields as strings, including isConnect; valid() accepts any
 * state.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;

public class UserConnectInfoModel extends Model {
    public String address;
    public String isConnect;
    public String sex;
    public String tel;
    public String todofuken;
    public String yearOfBirth;
    @Override
    public boolean valid() {
        return true;
    }
}
