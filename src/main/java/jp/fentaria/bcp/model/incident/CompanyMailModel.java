/*
 * A mail tied to a company code, starting with a placeholder title and an empty message.
 */
package jp.fentaria.bcp.model.incident;

import java.util.Date;

import jp.fentaria.bcp.model.Model;

public class CompanyMailModel extends Model {
    public String title = "無題";
    public String message = "";
    public Date date;
    public String companycode;
    public boolean isAutoSafety;

    @Override
    public boolean valid() {
        // Accepts any content, unlike MailModel, whose valid rejects the same empty default
        // message.
        return true;
    }
}
