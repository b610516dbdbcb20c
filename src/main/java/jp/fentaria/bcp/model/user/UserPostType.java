/*
 * Lists the creator's post types. Each constant returns its display label from japanese(), which
 * every new constant must override.
 */
package jp.fentaria.bcp.model.user;

/**
 * 作成者の職種を記録するタイプ
 */
public enum UserPostType {
    SHOUBOUDAN{@Override public String japanese(){return "消防団員";}},
    COMMUNITY_STAFF{@Override public String japanese(){return "自治体職員";}},
    VARIOUS_STAFF{@Override public String japanese(){return "各種団体";}},
    FIRESTATION_STAFF{@Override public String japanese(){return "消防職員";}},
    OTHER{@Override public String japanese(){return "その他(個人)";}},
    ;

    public abstract String japanese();
}
