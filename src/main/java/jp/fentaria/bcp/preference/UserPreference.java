/*
 * Lists the five stored user settings, each read through an accessor named after it.
 */
package jp.fentaria.bcp.preference;

public interface UserPreference {

    String gcmToken();

    String userId();

    String apiToken();

    String lastReplyIncidentId();

    boolean initialized();

}
