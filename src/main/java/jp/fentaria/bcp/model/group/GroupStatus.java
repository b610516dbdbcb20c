/*
 * Four membership states; GroupSummaryModel starts at NONE.
 */
package jp.fentaria.bcp.model.group;

public enum GroupStatus {
    MEMBER, PENDING, REQUESTED, NONE
}
