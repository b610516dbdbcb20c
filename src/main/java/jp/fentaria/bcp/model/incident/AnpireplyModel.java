/*
 * Carries one user's anpi reply: the ids it answers, four free-text state fields and an optional
 * location.
 */
package jp.fentaria.bcp.model.incident;

import jp.fentaria.bcp.model.LocationModel;
import jp.fentaria.bcp.model.Model;

public class AnpireplyModel extends Model {
    public String id;
    public String uniqueId;
    public String message;
    public String company_code;
    public String anpiType;

//    selfState:自分の安否

//    homeState:自宅について

//    gotoOffice:出社状況

//    familyState:家族

    public String selfState;
    public String gotoOffice;
    public String homeState;
    public String familyState;

    public LocationModel selfLocation;

    @Override
    public boolean valid() {
        // Only the three identifiers are required; message, anpiType, the state fields and
        // selfLocation may be unset, and selfLocation is not validated here.
        return !isEmpty(id) && !isEmpty(uniqueId) && !isEmpty(company_code);
    }
}
