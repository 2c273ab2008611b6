package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.lcfld.trbfpv.R;
import com.renberio.camtechfpv.ActBasic;
import com.renberio.camtechfpv.myview.lxPromitView;

import org.json.JSONObject;

import java.util.List;

/**
 * Push helpers: the device token store, and acting on a stored push message, the JSON kept under
 * "eNotificationMsgInFoKey": {"display_type", "extra":{"transmission", "after_open", "ticker",
 * "title", "text"}, "body", "msg_id"}.
 */
public final class PushHelper {
    public static final String TAG = "PushHelper";

    /** appType 1 UM, 2 iOS, 3 FCM; the same store as CloudApi.saveDevToken. */
    public static void saveToken(Context context, int appType, String token) {
        CloudApi.saveDevToken(context, appType, token);
    }

    /**
     * Shows the message's title and text (or its transmission) in the screen's prompt. When the
     * transmission carries a URL, confirming opens it. Returns false when there is nothing to show.
     */
    public static boolean handlePushMessage(final Activity activity, String json) {
        if (!(activity instanceof ActBasic) || TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject extra;
        try {
            extra = new JSONObject(json).optJSONObject("extra");
        } catch (Exception e) {
            return false;
        }
        if (extra == null) {
            return false;
        }
        String title = extra.optString("title");
        String text = extra.optString("text");
        String transmission = extra.optString("transmission");
        if (TextUtils.isEmpty(text)) {
            text = transmission;
        }
        lxPromitView prompt = ((ActBasic) activity).getPromptView();
        if (TextUtils.isEmpty(text) || prompt == null) {
            return false;
        }
        List<String> urls = ViewUtils.extractUrls(transmission);
        final String url = urls != null && urls.size() > 0 ? urls.get(0) : null;
        prompt.showInfo(TextUtils.isEmpty(title) ? activity.getString(R.string.promitview_title) : title, text,
                url == null ? null : activity.getString(R.string.promitview_cancel),
                activity.getString(R.string.promitview_determine), 0, new lxPromitView.Listener() {
                    @Override
                    public void onShow(lxPromitView view, TextView tip) {
                    }

                    @Override
                    public void onResult(lxPromitView view, lxPromitView.Result result) {
                        view.hide();
                        if (result == lxPromitView.Result.Ok && url != null) {
                            ViewUtils.openUrlInBrowser(activity, url);
                        }
                    }
                });
        return true;
    }
}
