/*
 * Shows a list of candidate codes passed in as JSON and returns the one the user picks. A caller
 * builds the launch intent with newPickIntent, which packs MapCodeModel entries, or plain strings
 * turned into entries, into one extra. onCreate decodes that extra into codes, and the adapter
 * shows each entry's name. codeSelected, called when an entry is chosen, puts the chosen id and
 * name into the result and finishes. getSelectedCode and getSelectedTitle read them back from the
 * returned intent. The codes array is shared by onCreate, the adapter and onAfterViews, and the
 * adapter may only be attached once codes is set.
 */
package jp.fentaria.bcp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import java.util.List;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.MapCodeModel;
import jp.fentaria.bcp.util.JSON;
import jp.fentaria.bcp.util.Util;

/**
 * 汎用コードからの選択を行う。
 */
public class CodePickActivity extends BaseActivity {

    /**
     * Extra key for the candidate list, carried as a JSON array of MapCodeModel. If it is absent
     * or does not decode, onCreate finishes before anything is shown.
     */
    static final String EXTRA_CODELIST_JSON = "EXTRA_CODELIST_JSON";

    /**
     * Result extra key holding the chosen entry's id; getSelectedCode reads it back.
     */
    static final String RESULT_EXTRA_SELECTED_CODE = "RESULT_EXTRA_SELECTED_CODE";

    /**
     * Result extra key holding the chosen entry's name; getSelectedTitle reads it back.
     */
    static final String RESULT_EXTRA_SELECTED_TITLE = "RESULT_EXTRA_SELECTED_TITLE";

    ListView list;

    /**
     * Candidates decoded from the launch extra; the adapter reads it for count, items and cards,
     * so it must be non-null whenever the adapter is attached.
     */
    MapCodeModel[] codes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set to cancelled first, so any exit that does not go through codeSelected reports
        // RESULT_CANCELED to the caller, including the early finish calls below and the back
        // button.
        setResult(RESULT_CANCELED);
        getActionBar().hide();
        // A missing extra finishes at once, with the cancelled result already set.
        String json = getIntent().getStringExtra(EXTRA_CODELIST_JSON);
        if (json == null) {
            finish();
            return;
        }

        // A payload that does not decode yields null and finishes the same way; codes then stays
        // null, which is what onAfterViews checks.
        codes = JSON.decodeOrNull(json, MapCodeModel[].class);
        if (codes == null) {
            finish();
        }
    }

    @Override
    public void onAfterViews() {
        super.onAfterViews();
        // The list field is only assigned once views are bound, so the adapter cannot be attached
        // in onCreate. Without codes onCreate has finished, and no adapter is attached.
        if (codes != null) {
            list.setAdapter(adapter);
        }
    }

    /**
     * Adapter over codes: position maps straight to array index and item id, so position 2 gives
     * codes[2] with id 2.
     */
    private final BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: card_name is inflated only when the list offers no reused
            // view, and the name text is rewritten for the current position either way.
            if (convertView == null) {
                convertView = View.inflate(getSelf(), R.layout.card_name, null);
            }

            updateCard(codes[position],
                    convertView);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return codes[position];
        }

        @Override
        public int getCount() {
            return codes.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    /**
     * RESULT_OK with the id and name replaces the cancelled result set in onCreate, then the
     * screen closes.
     */
    void codeSelected(MapCodeModel code) {
        Intent result = new Intent();
        result.putExtra(RESULT_EXTRA_SELECTED_CODE, code.id);
        result.putExtra(RESULT_EXTRA_SELECTED_TITLE, code.name);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    void updateCard(MapCodeModel code, View view) {
        // Wraps the row view with AQuery to set its name text view to the entry's display name.
        AQuery q = new AQuery(view);
        q.id(R.id.name).text(code.name);
    }

    /**
     * MapCodeからコードを選択させるIntentを構築する
     */
    public static Intent newPickIntent(Context context, MapCodeModel[] codes) {
        // The whole array goes into one string extra; the receiving onCreate decodes it back into
        // MapCodeModel[].
        final String json = JSON.encodeOrNull(codes);

        final Intent intent = new Intent(context,
                Util.annotation(CodePickActivity.class));
        intent.putExtra(EXTRA_CODELIST_JSON, json);
        return intent;
    }

    /**
     * Stringからコードを選択させるIntentを構築する
     */
    public static Intent newPickIntent(Context context, List<String> codes) {
        // Each string becomes an entry whose id and name are both that string. For example,
        // ["A","B"] shows A and B, and picking B returns "B" as both code and title.
        MapCodeModel[] mapcodes = new MapCodeModel[codes.size()];
        for (int i = 0; i < codes.size(); ++i) {
            String code = codes.get(i);
            MapCodeModel mapcode = new MapCodeModel();
            mapcode.id = code;
            mapcode.name = code;
            mapcodes[i] = mapcode;
        }

        return newPickIntent(context, mapcodes);
    }

    /**
     * Reads the id stored by codeSelected from the result intent; null if the extra is absent.
     */
    public static String getSelectedCode(Intent intent) {
        return intent.getStringExtra(RESULT_EXTRA_SELECTED_CODE);
    }

    /**
     * Reads the name stored by codeSelected; null if the extra is absent.
     */
    public static String getSelectedTitle(Intent intent) {
        return intent.getStringExtra(RESULT_EXTRA_SELECTED_TITLE);
    }
}
