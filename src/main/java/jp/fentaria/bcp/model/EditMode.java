/*
 * Three edit kinds, declared in the order ADD, UPDATE, DELETE.
 */
package jp.fentaria.bcp.model;

public enum EditMode {
    ADD,
    UPDATE,
    DELETE,
}
