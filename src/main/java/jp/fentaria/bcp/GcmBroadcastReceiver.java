/*
 * Inherits all of its receiving behaviour from BaseGcmBroadcastReceiver and adds nothing.
 */
package jp.fentaria.bcp;

import jp.fentaria.bcp.gcm.BaseGcmBroadcastReceiver;

public class GcmBroadcastReceiver extends BaseGcmBroadcastReceiver {
}
