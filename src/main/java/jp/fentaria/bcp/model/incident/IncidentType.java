/*
 * Incident kinds, each constant answering three yes/no questions and producing a status label
 * through its own method body. Fire and Anpi return true for isRequestMap and isMission, Info and
 * Other return false for all three flags, and only Fire shows the parsed address.
 */
package jp.fentaria.bcp.model.incident;

public enum IncidentType {
    Fire {
        @Override
        public boolean isRequestMap() {
            return true;
        }

        @Override
        public boolean isShowParsedAddress() {
            return true;
        }

        @Override
        public boolean isMission() {
            return true;
        }

        @Override
        public String getInfomationMessage(IncidentStatus status) {
            // Only Fire varies its label by status; a null status throws NullPointerException from
            // the switch before any case runs.
            switch (status) {
                case FINISHED:
                    return "鎮火";
                case MISTAKE:
                    return "誤報";
                case UNSOLVED:
                    return "出火";
                // Not reachable with the three current statuses; a newly added status would throw
                // IllegalArgumentException here instead of returning null.
                default:
                    throw new IllegalArgumentException();
            }
        }
    },
    Anpi {
        @Override
        public boolean isRequestMap() {
            return true;
        }

        @Override
        public boolean isShowParsedAddress() {
            return false;
        }

        @Override
        public boolean isMission() {
            return true;
        }

        @Override
        public String getInfomationMessage(IncidentStatus status) {
            // Ignores status, so the same label comes back for every state, null included.
            return "安否確認";
        }
    },
    Info {
        @Override
        public boolean isRequestMap() {
            return false;
        }

        @Override
        public boolean isShowParsedAddress() {
            return false;
        }

        @Override
        public boolean isMission() {
            return false;
        }

        @Override
        public String getInfomationMessage(IncidentStatus status) {
            // Status is ignored here as well, as it is for Other.
            return "お知らせ配信";
        }
    },
    Other {
        @Override
        public boolean isRequestMap() {
            return false;
        }

        @Override
        public boolean isShowParsedAddress() {
            return false;
        }

        @Override
        public boolean isMission() {
            return false;
        }

        @Override
        public String getInfomationMessage(IncidentStatus status) {
            return "メッセージ配信";
        }
    };

    public abstract boolean isRequestMap();

    public abstract boolean isShowParsedAddress();

    public abstract boolean isMission();

    public abstract String getInfomationMessage(IncidentStatus status);
}
