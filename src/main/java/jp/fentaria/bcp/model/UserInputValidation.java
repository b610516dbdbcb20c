/*
 * Static input checks built on inclusive length limits counted by String.length in UTF-16 units,
 * so one emoji counts as two; null always fails.
 */
package jp.fentaria.bcp.model;

/**
 * 入力値のチェック
 */
public class UserInputValidation {

    public static boolean validLength(String str, int min, int max) {
        return str != null && str.length() >= min && str.length() <= max;
    }

    public static boolean validGroupName(String name) {
        return validLength(name, 1, 30);
    }

    /**
     * ユーザID(メールアドレス)
     */
    public static boolean validUserId(String id) {
        // The first '@' must come after the first character and before the last: "a@b" passes, but
        // "@ab", "ab@" and a string with no '@' (indexOf gives -1) fail. validLength runs first,
        // so null never reaches indexOf.
        return validLength(id, 3, 256) && id.indexOf('@') > 0 && id.indexOf('@') < id.length() - 1;
    }

    public static boolean validUserPassword(String password) {
        return validLength(password, 4, 64);
    }

    public static boolean validUserName(String name) {
        return validLength(name, 1, 64);
    }
}
