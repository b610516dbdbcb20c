/*
 * Full-window dialog that shows the license text passed to setLisence and closes from its close
 * button.
 */
package jp.fentaria.bcp.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.androidquery.AQuery;

import jp.fentaria.bcp.R;

/**
 * オープンソースソフトウェアのライセンス表示
 */
public class LisenceDialog extends Dialog {

    View layout = null;

    public LisenceDialog(Context context) {
        super(context, R.style.App_Dialog);

        // Kept in a field so setLisence can reach the text view after construction.
        layout = View.inflate(context, R.layout.dialog_lisence, null);
        setContentView(layout);
        setTitle("オープンソースライセンス");

        getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );

        AQuery q = new AQuery(layout);
        q.id(R.id.lisence_close).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * ライセンスの表示をセットする
     */
    public void setLisence(String lisence) {
        AQuery q = new AQuery(layout);
        // Replaces any previous text; it can be called any time after construction.
        q.id(R.id.lisence_text).text(lisence);
    }
}
