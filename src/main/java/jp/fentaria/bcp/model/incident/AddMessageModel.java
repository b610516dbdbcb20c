/*
 * Carries a message posted under a uniqueId and company_code; valid requires only those two
 * fields, so message may be empty.
 */
package jp.fentaria.bcp.model.incident;

import jp.fentaria.bcp.model.Model;

public class AddMessageModel extends Model {
    public String uniqueId;
    public String message;
    public String company_code;

    public String id;

    public String anpiType;
    public String company_name;

    @Override
    public boolean valid() {
        return !isEmpty(uniqueId) && !isEmpty(company_code);
    }
}
