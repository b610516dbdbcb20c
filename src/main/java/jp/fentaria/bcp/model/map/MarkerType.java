/*
 * Lists the kinds of map marker, and each constant overrides japanese() to return its display
 * label. The constants fall into three groups: facilities such as hydrants and shelters, group
 * members, and fire states.
 */
package jp.fentaria.bcp.model.map;

/**
 * マーカーのタイプ
 */
public enum MarkerType {
    SHOUKASEN{@Override public String japanese(){return "消火栓";}},
    BOUKA_SUISOU{@Override public String japanese(){return "防火水槽";}},
    SHIZEN_SUIRI{@Override public String japanese(){return "自然水利";}},
    AED{@Override public String japanese(){return "AED";}},
    HINAN_JO{@Override public String japanese(){return "避難所";}},
    BOUSAI_SOUKO{@Override public String japanese(){return "防災倉庫";}},
    TUMESHO{@Override public String japanese(){return "詰所";}},

    GROUP_MEMBER{@Override public String japanese(){return "メンバー";}},
    GROUP_KIKAN_IN{@Override public String japanese(){return "機関員";}},

    KASAI_FIRE{@Override public String japanese(){return "火災";}},
    KASAI_KUNREN{@Override public String japanese(){return "訓練火災";}},
    KASAI_FINISHED{@Override public String japanese(){return "鎮火";}},
    ;

    /**
     * This method is abstract, so each new constant must supply its own label body or the enum
     * will not compile.
     */
    public abstract String japanese();
}
