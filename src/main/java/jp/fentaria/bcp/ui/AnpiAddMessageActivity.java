/*
 * A screen for writing an extra message for one incident. newIntent stores the incident id in the
 * intent and getIncidentUniqueId reads it back. Each text edit reaches onUserInputed through
 * editedMessage, which decides whether completeButton is enabled, so completeButton must be bound
 * before the first edit.
 */
package jp.fentaria.bcp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.androidquery.AQuery;
import com.eaglesakura.lib.android.game.util.GameUtil;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.util.Util;

public class AnpiAddMessageActivity extends BaseActivity {
    /**
     * Intent extra key under which newIntent carries the incident, so each instance keeps its own.
     */
    static final String EXTRA_INCIDENT_UNIQUEID = "EXTRA_INCIDENT_UNIQUEID";

    /**
     * Bound from the layout by the view-binding subclass in its onViewChanged; onUserInputed
     * dereferences it.
     */
    Button completeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionbarTitle(R.drawable.tab_groupsummary, "追加メッセージ", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static Intent newIntent(Context context, String incidentUniqueId) {
        Intent intent = new Intent(context, Util.annotation(AnpiAddMessageActivity.class));
        intent.putExtra(EXTRA_INCIDENT_UNIQUEID, incidentUniqueId);
        return intent;
    }

    public String getIncidentUniqueId() {
        return getIntent().getStringExtra(EXTRA_INCIDENT_UNIQUEID);
    }

    // The button is enabled only when the message contains something other than line breaks and spaces
    void onUserInputed() {
        AQuery aq = new AQuery(this);
        String message = aq.id(R.id.message).getText().toString();
        boolean enable = true;

        // The double negation equals isEmpty(message). Otherwise line breaks are removed and the
        // ends trimmed, so " \n " becomes empty and disables the button, while "a\n" becomes "a"
        // and enables it.
        if (!GameUtil.isEmpty(message) == false)
            enable = false;
        else if (GameUtil.isEmpty(message.replaceAll("\n", "").trim()))
            enable = false;

        completeButton.setEnabled(enable);
    }

    void editedMessage() {
        onUserInputed();
    }
}
