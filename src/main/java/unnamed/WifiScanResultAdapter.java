/*
 * Adapts a list of Wi-Fi scan results into list rows, each showing an SSID under a divider line.
 * setScanResults and setItemHeight replace state and call notifyDataSetChanged so the list
 * redraws. getView either inflates a row or reuses a recycled one through the ViewHolder stored in
 * its tag, sizes it from itemHeight, and colors the highlighted SSID red. findBySsid searches the
 * same list linearly.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lcfld.trbfpv.R;

import java.util.List;

public class WifiScanResultAdapter extends BaseAdapter {
    public static final String TAG = "LanguageApt";
    public Context context;
    public LayoutInflater inflater = null;
    public List<ScanResult> scanResults = null;
    /**
     * Row height used for both layout and text size; setItemHeight drops the fraction, so 72.9
     * becomes 72.
     */
    public int itemHeight = 60;
    public String highlightedSsid = null;

    public WifiScanResultAdapter(Context c, List<ScanResult> initialScanResults) {
        context = c;
        inflater = LayoutInflater.from(c);
        scanResults = initialScanResults;
        // The message is built but never logged.
        String message = TAG + ": " + (scanResults == null ? "null" : scanResults.size());
    }

    public void reset() {
    }

    /**
     * Returns the first result whose SSID matches exactly, or null when the list is null, the ssid
     * is null or empty, or nothing matches.
     */
    public ScanResult findBySsid(String ssid) {
        if (scanResults == null || TextUtils.isEmpty(ssid))
            return (null);

        for(ScanResult scanResult : scanResults) {
            if (ssid.equals(scanResult.SSID))
                return (scanResult);
        }

        return (null);
    }

    /**
     * There is no notifyDataSetChanged call here, so a new highlight appears only when rows are
     * next bound.
     */
    public void setHighlightedSsid(String ssid) {
        highlightedSsid = ssid;
    }

    public void setItemHeight(float height) {
        itemHeight = (int) height;
        notifyDataSetChanged();
    }

    public void setScanResults(List<ScanResult> initialScanResults) {
        scanResults = initialScanResults;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scanResults == null ? 0 : scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null list or an out-of-range position, and getView then leaves the
        // row's text as it was.
        return scanResults != null && position >= 0 && position < scanResults.size() ? scanResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            // The row is inflated with no parent, so its size comes only from the calls below.
            convertView = inflater.inflate(R.layout.wifi_apt, null);

            viewHolder = new ViewHolder();
            viewHolder.setTextView(convertView.findViewById(R.id.WiFiAptItemText));
            viewHolder.setLine(convertView.findViewById(R.id.WiFiAptLine));
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Sizing runs for recycled rows too, so a new item height reaches every row shown.
        float parentWidth = parent.getWidth();
        // Integer division: a height of 60 gives a margin of 20, a divider as wide as the parent
        // minus 40, and text 24 px high.
        float lineMargin = itemHeight / 3;

        AndroidUtils.setLayoutSize(0, 0, parentWidth, itemHeight, convertView);
        AndroidUtils.setFrameLayoutMargins(0, 0, parentWidth, itemHeight, viewHolder.getTextView());
        AndroidUtils.setFrameLayoutMargins(lineMargin, 0, parentWidth - 2 * lineMargin, 1, viewHolder.getLine());
        viewHolder.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX,  itemHeight / 2.5f);

        Object item = getItem(position);

        if (item instanceof ScanResult) {
            ScanResult scanResult = (ScanResult) item;
            viewHolder.getTextView().setText(scanResult.SSID);
            viewHolder.getTextView().setTextColor((highlightedSsid != null && highlightedSsid.equals(scanResult.SSID)) ? 0xffff3333 : 0xffffffff);
        }

        // The first row hides its divider, so lines appear only between rows.
        viewHolder.getLine().setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        return (convertView);
    }

    /**
     * Holds the row's two child views, so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        public View line;
        public TextView textView;

        public ViewHolder() {
            super();
        }

        public View getLine() {
            return (line);
        }

        public TextView getTextView() {
            return (textView);
        }

        public void setLine(View newLine) {
            line = newLine;
        }

        public void setTextView(TextView newTextView) {
            textView = newTextView;
        }
    }
}
