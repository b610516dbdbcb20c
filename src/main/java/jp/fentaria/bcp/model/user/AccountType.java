package jp.fentaria.bcp.model.user;

/**
 * アカウントタイプ(アプリ利用側で使う用途のみ)
 */
public enum AccountType {
    SHOUBOUDAN,         //消防団用
    OTHER,              //それ以外用
}
