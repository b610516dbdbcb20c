/*
 * Base of the models: each says whether it is usable, and isEmpty treats null and "" alike.
 */
package jp.fentaria.bcp.model;

/**
 * モデルの基底クラス
 */
public abstract class Model {

    public abstract boolean valid();

    protected static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
