/*
 * Carries codes and names for a company and its parent company, a shikuchouson id and name, and
 * two flags. valid requires only a non-empty companyCode, so every other field may be unset.
 */
package jp.fentaria.bcp.model.company;

import jp.fentaria.bcp.model.Model;

public class CompanySummaryModel extends Model {
    public String companyCode;
    public String companyName;
    public String parentCompanyCode;
    public String parentCompanyName;
    public String shikuchousonId;
    public String shikuchousonName;
    public boolean isAnswerCommon;
    public boolean isAdHidden;

    @Override
    public boolean valid() {
        if(isEmpty(companyCode)) {
            return false;
        }
        return true;
    }
}
