/*
 * Shows a list of manuals and downloads the one the user taps. The list field is filled in from
 * outside this class and receives manualAdapter in onAfterViews, which onResume calls again.
 * updateManuals swaps the model the adapter reads. onManualSelected queues the chosen file with
 * the system DownloadManager, saving it in the app's external Downloads folder under the manual's
 * name.
 */
package jp.fentaria.bcp.ui.manual;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.androidquery.AQuery;

import jp.fentaria.bcp.R;
import jp.fentaria.bcp.model.manual.ManualListModel;
import jp.fentaria.bcp.model.manual.ManualModel;
import jp.fentaria.bcp.ui.frag.BaseFragment;

/**
 * 防災マニュアルを表すFragment
 */
public class DisasterManualFragment extends BaseFragment {
    public static final String TAG = DisasterManualFragment.class.getSimpleName();

    /**
     * Assigned in DisasterManualFragment_.onViewChanged and cleared in its onDestroyView;
     * onAfterViews dereferences it.
     */
    ListView list;

    /**
     * Non-null from construction, so getCount can read manualCnt before updateManuals is first
     * called.
     */
    ManualListModel manuals = new ManualListModel();

    @Override
    public void onResume() {
        super.onResume();
        onAfterViews();
    }

    /**
     * Attaching the same adapter again on each resume does not hide new data, because the adapter
     * reads the current manuals field on every call.
     */
    void onAfterViews() {
        list.setAdapter(manualAdapter);
    }

    public void updateManuals(ManualListModel manuals) {
        this.manuals = manuals;
        // Tells the list its rows changed, so getView reads the new manuals. The row count still
        // comes from manualCnt.
        manualAdapter.notifyDataSetChanged();
    }

    public void onManualSelected(final ManualModel manual) {
        final String apiBaseUrl = getString(R.string.api_baseurl);
        // ベースURLのホスト部分までを取り出してダウンロードURLを組み立てる
        final Uri uri = Uri.parse(String.format("%s/fileDownload?key=%s", apiBaseUrl.substring(0, apiBaseUrl.indexOf('/', 8)), manual.key));
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Downloading File");
        request.setDescription("Please wait...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under manual.name, while the download's title and description are
        // fixed strings.
        request.setDestinationInExternalFilesDir(getBaseActivity(), Environment.DIRECTORY_DOWNLOADS, manual.name);
        DownloadManager dm = (DownloadManager) getBaseActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(request);
        toast("ダウンロードを開始しました。", true);
    }

    // ----------------------------------------------------------------------------
    // Adapter for ListView
    // ----------------------------------------------------------------------------

    private final BaseAdapter manualAdapter = new BaseAdapter() {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(getActivity(), R.layout.card_name, null);
            }

            ManualModel manualInfo = manuals.manuals.get(i);

            AQuery q = new AQuery(view);
            q.id(R.id.name).text(manualInfo.name);
            q.id(R.id.nextmark).visible();

            return view;
        }

        @Override
        public Object getItem(int i) {
            return manuals.manuals.get(i);
        }

        @Override
        public int getCount() {
            return manuals.manualCnt;
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, so an id can point to a different manual after
            // updateManuals.
            return i;
        }
    };

}
