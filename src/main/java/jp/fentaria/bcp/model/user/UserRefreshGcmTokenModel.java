/*
 * Carries one GCM registration ID; it extends no Model and has no valid() check.
 */
package jp.fentaria.bcp.model.user;

/**
 * GCMトークンを更新するサーバ送信用のモデルデータ
 */
public class UserRefreshGcmTokenModel {
    public String gcmRegisterId;
}
