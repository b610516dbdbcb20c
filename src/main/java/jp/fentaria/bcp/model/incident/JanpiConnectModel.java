package jp.fentaria.bcp.model.incident;

import java.util.Date;

import jp.fentaria.bcp.model.Model;

public class JanpiConnectModel extends Model {
    public String name;
    public String sex;
    public Date date;
    public int age;
    public String todofuken;
    public String address;
    public String tel;
    public boolean isConnect;

    /**
     * Only name is required, so an age of 0 and a null date still pass.
     */
    @Override
    public boolean valid() {
        return !isEmpty(name);
    }
}
