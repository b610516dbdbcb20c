/*
 * Login result for the client, holding a token, email, user details, and arrays of groups, areas,
 * white lists and per-area push flags.
 */
package jp.fentaria.bcp.model.user;

import jp.fentaria.bcp.model.Model;
import jp.fentaria.bcp.model.area.AreaSummaryModel;
import jp.fentaria.bcp.model.area.WhiteListModel;
import jp.fentaria.bcp.model.company.CompanySummaryModel;

/**
 * ユーザログイン結果のモデル（Android側などで利用）
 */
public class UserLoginResultModel extends Model {
    /** ログイン結果の認証用トークン */
    public String token;

    /** メールアドレス */
    public String email;

    /** 個人情報詳細 */
    public UserDetailModel user;

    /** 利用グループ */
    public CompanySummaryModel[] companys;

    /** 利用地区 */
    public AreaSummaryModel[] areas;

    /** ホワイトリスト */
    public WhiteListModel[] whiteLists;

    /** 地区の通知有無(ON/OFF)を管理（areasと連動） */
    public boolean[] areaPushEnables;

    @Override
    public boolean valid() {
        // Only token, email and the nested user's ID and name are checked; the arrays may be null.
        return !isEmpty(token) && user != null && user.valid() && !isEmpty(email);
    }
}
