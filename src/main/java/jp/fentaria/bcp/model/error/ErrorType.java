/*
 * Enumerates error kinds, and each constant overrides messageText to supply its own Japanese
 * user-facing text, so a new constant must implement it or the enum will not compile. Some texts
 * are shared: UNKNOWN_USER and PASSWORD_UNMATCH return identical text, as do PARAMETER_INVALID and
 * UNKNOWN. Three texts contain %s placeholders, so they are format strings that must be filled
 * with String.format before display.
 */
package jp.fentaria.bcp.model.error;

public enum ErrorType {

    EXIST_USERID {
        @Override
        public String messageText() {
            return "ユーザーIDが既に利用されています。\n別なユーザーIDを入力してください。";
        }
    },
    /**
     * Returns exactly the same text as PASSWORD_UNMATCH, so both cases look the same to the user.
     */
    UNKNOWN_USER {
        @Override
        public String messageText() {
            return "ユーザーID、もしくはパスワードが一致しません。\n入力内容を確認して下さい。";
        }
    },
    PASSWORD_UNMATCH {
        @Override
        public String messageText() {
            return "ユーザーID、もしくはパスワードが一致しません。\n入力内容を確認して下さい。";
        }
    },
    UNAUTHORIZED {
        @Override
        public String messageText() {
            return "別な端末でログインされています。\n利用を継続する場合は再度この端末でログインしてください。";
        }
    },
    PARAMETER_INVALID {
        @Override
        public String messageText() {
            return "通信に失敗しました。\n通信環境を確認し、しばらく待って再度お試しください。";
        }
    },
    /**
     * Contains one %s placeholder; shown without formatting, the placeholder appears literally.
     */
    GROUP_NO_PERMISSION {
        @Override
        public String messageText() {
            return "%sを操作する権限がありません。";
        }
    },
    GROUP_DUPLICATE {
        @Override
        public String messageText() {
            return "グループ名が重複しています。";
        }
    },
    SUIRI_NO_PERMISSION {
        @Override
        public String messageText() {
            return "この市区町村の水利情報を操作する権限がありません。";
        }
    },
    /**
     * Contains two %s placeholders, which take format arguments in order.
     */
    INVITE_NOT_USERAREA {
        @Override
        public String messageText() {
            return "%s %sに所属していません。";
        }
    },
    INVITE_NOT_TOKEN {
        @Override
        public String messageText() {
            return "招待IDが無効です。\n再度グループへの招待を受け取ってください。";
        }
    },
    /**
     * Contains two %s placeholders, filled in argument order.
     */
    INVITE_NOT_USERPOST {
        @Override
        public String messageText() {
            return "%sに所属するためには、%sの役割が必要です。";
        }
    },
    GROUP_NOT_FOUND {
        @Override
        public String messageText() {
            return "選択された配信グループは、既に削除されています。";
        }
    },
    MODEL_NOT_RECEIVED {
        @Override
        public String messageText() {
            return "通信結果を正常に受け取れませんでした。\n通信環境を確認し、しばらく待って再度お試しください。";
        }
    },
    EMOJI_RECEIVED {
        @Override
        public String messageText() {
            return "入力情報に非対応の文字（絵文字等）が含まれています。\n入力文字を確認し、再度送信してください。";
        }
    },
    /**
     * Returns the same text as PARAMETER_INVALID.
     */
    UNKNOWN {
        @Override
        public String messageText() {
            return "通信に失敗しました。\n通信環境を確認し、しばらく待って再度お試しください。";
        }
    };

    /**
     * Abstract, so every constant must supply a body, and each constant becomes its own anonymous
     * subclass.
     */
    public abstract String messageText();
}
