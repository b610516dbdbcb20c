/*
 * Incident lifecycle states; FINISHED and MISTAKE return true from isAdEnable and UNSOLVED returns
 * false, and isFinished reuses that same answer.
 */
package jp.fentaria.bcp.model.incident;

public enum IncidentStatus {
    FINISHED {
        @Override
        public boolean isAdEnable() {
            return true;
        }
    },
    MISTAKE {
        @Override
        public boolean isAdEnable() {
            return true;
        }
    },
    UNSOLVED {
        @Override
        public boolean isAdEnable() {
            return false;
        }
    };

    /**
     * 1,000 * 3,600 * 36 = 129,600,000 ms, the same 36 hours as the constant below; the int
     * product fits without overflow.
     */
    public static final long INCIDENT_FINISHING_TIME_MS = 1_000 * 3600 * 36;
    public static final double INCIDENT_FINISHING_TIME_HOUR = 36;

    public abstract boolean isAdEnable();

    public boolean isFinished() {
        return isAdEnable();
    }
}
