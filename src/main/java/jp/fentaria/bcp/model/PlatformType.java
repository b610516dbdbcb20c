/*
 * Two platform values; the test devices send "Android" as platformType text.
 */
package jp.fentaria.bcp.model;

public enum PlatformType {
    Android,
    iOS,
}
