/*
 * Region code model that pairs an id with a name, plus static builders. getTodoufukenCodes turns
 * the fixed 47-entry name table into models whose ids are the 1-based index padded to two digits.
 * toTodoufukenCode cuts a municipality id down to its two-digit prefecture prefix, and getOumeCode
 * builds one fixed municipality.
 */
package jp.fentaria.bcp.model;

/**
 * 地域コード(都道府県・市区町村)と名前
 */
public class MapCodeModel extends Model {
    public String id;
    public String name;

    /**
     * 都道府県名。JIS X 0401の順(添字 = コード - 1)
     */
    private static final String[] TODOUFUKEN_NAMES = {
            "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県", "福島県",
            "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県", "東京都", "神奈川県",
            "新潟県", "富山県", "石川県", "福井県", "山梨県", "長野県", "岐阜県",
            "静岡県", "愛知県", "三重県", "滋賀県", "京都府", "大阪府", "兵庫県",
            "奈良県", "和歌山県", "鳥取県", "島根県", "岡山県", "広島県", "山口県",
            "徳島県", "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県",
            "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県",
    };

    private static MapCodeModel newCode(String id, String name) {
        MapCodeModel model = new MapCodeModel();
        model.id = id;
        model.name = name;
        return model;
    }

    /**
     * 都道府県コード("01"〜"47")の一覧
     */
    public static MapCodeModel[] getTodoufukenCodes() {
        // The array is sized from the name table, so codes and names stay aligned one to one, and
        // each call builds new models.
        MapCodeModel[] codes = new MapCodeModel[TODOUFUKEN_NAMES.length];
        for (int i = 0; i < codes.length; i++) {
            // "%02d" pads to two digits: i = 0 gives "01", i = 12 gives "13" for 東京都, and i = 46
            // gives "47".
            codes[i] = newCode(String.format("%02d", i + 1), TODOUFUKEN_NAMES[i]);
        }
        return codes;
    }

    /**
     * 市区町村コードの上2桁が都道府県コード
     */
    public static String toTodoufukenCode(String shikuchousonId) {
        // Takes the first two characters, so "13205" gives "13"; null throws NullPointerException
        // and a one-character id throws StringIndexOutOfBoundsException.
        return shikuchousonId.substring(0, 2);
    }

    /**
     * 青梅市
     */
    public static MapCodeModel getOumeCode() {
        return newCode("13205", "青梅市");
    }

    @Override
    public boolean valid() {
        // The name is not checked, so a model with only an id passes.
        return !isEmpty(id);
    }
}
