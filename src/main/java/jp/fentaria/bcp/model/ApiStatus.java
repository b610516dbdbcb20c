/*
 * Two API result states, carried as ApiPayloadModel.status and sent as text.
 */
package jp.fentaria.bcp.model;

public enum ApiStatus {
    SUCCESS,
    ERROR,
}
