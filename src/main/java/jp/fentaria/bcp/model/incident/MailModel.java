/*
 * One mail with a title, message and date; all three are required, so a default instance fails
 * because message starts empty and date null.
 */
package jp.fentaria.bcp.model.incident;

import java.util.Date;

import jp.fentaria.bcp.model.Model;

public class MailModel extends Model {
    public String title = "無題";
    public String message = "";
    public Date date;

    @Override
    public boolean valid() {
        return !isEmpty(title) &&
                !isEmpty(message) &&
                date != null;
    }
}
