/*
 * Click handler that opens SendAnpiCheckActivity from the clicked view's context, passing an empty
 * string as the intent's second argument.
 */
package jp.fentaria.bcp.ui.anpi;

import android.content.Intent;
import android.view.View;

import jp.fentaria.bcp.ui.SendAnpiCheckActivity;

public class AnpiButtonAction implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        Intent intent = SendAnpiCheckActivity.newIntent(view.getContext(), "");
        view.getContext().startActivity(intent);
    }
}
