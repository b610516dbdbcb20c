/*
 * Lists the push notification kinds, plus two string constants named as GCM keys for the push type
 * and the model.
 */
package jp.fentaria.bcp.model.push;

public enum PushType {

    /** 災害発生を通知するためのタイプ */
    INCIDENT,

    /** 災害変更を通知するためのタイプ */
    UPDATE_INCIDENT,

    /** メッセージが送られてきた際のタイプ */
    MESSAGE,
    ;

    public static final String GCMKEY_PUSHTYPE = "GCMKEY_PUSHTYPE";

    public static final String GCMKEY_MODEL = "GCMKEY_MODEL";

}
