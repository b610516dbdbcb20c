/*
 * Push payload carrying a text message, valid only when the message is non-empty.
 */
package jp.fentaria.bcp.model.push;

import jp.fentaria.bcp.model.Model;

/**
 * プッシュ通知フォーマット（メッセージ）
 */
public class MessagePushModel extends Model {

    public String message;

    @Override
    public boolean valid() {
        return !isEmpty(message);
    }
}
