/*
 * Two group kinds; GroupSummaryModel defaults its type to SHOUBOU.
 */
package jp.fentaria.bcp.model.group;

public enum GroupType {
    SHOUBOU, IPPAN
}
