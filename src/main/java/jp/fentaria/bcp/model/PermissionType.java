/*
 * Two visibility values, PUBLIC and PRIVATE, declared in that order.
 */
package jp.fentaria.bcp.model;

public enum PermissionType {
    PUBLIC,
    PRIVATE,
}
