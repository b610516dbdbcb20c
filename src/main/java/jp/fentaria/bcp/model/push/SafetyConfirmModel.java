/*
 * Push payload sent ahead of a safety confirmation. Only id is checked, so company, group, message
 * and training may all be empty.
 */
package jp.fentaria.bcp.model.push;

import jp.fentaria.bcp.model.Model;

/**
 * プッシュ通知フォーマット（安否メッセージ前段プッシュ）
 */
public class SafetyConfirmModel extends Model {

    public String id;

    public String company_code;

    public String group_name;

    public String message;

    public String training;


    @Override
    public boolean valid() {
        return !isEmpty(id);
    }
}
