/*
 * Counts errors across retries; isRetryOver turns true once ten are recorded.
 */
package jp.fentaria.bcp.api;

/**
 * リトライのために情報を保存しておく
 */
public class RequestSave {
    int errorNum = 0;

    public boolean isRetryOver() {
        return errorNum >= 10;
    }

    public void incError() {
        ++errorNum;
    }
}
