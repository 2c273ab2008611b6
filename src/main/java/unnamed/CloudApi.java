/*
 * Holds the app's server state in static members: serverUrl, the current userInfo and the saved
 * preference entries. Endpoint methods turn arguments into a query URL through buildUrl, reading
 * userInfo.token where the server needs it. request fetches such a URL on a new thread and passes
 * the raw body to a callback, and Response parses that body. init loads userInfo from the
 * preference store, and saveUser or saveToken write it back as the JSON that toJson produces and
 * load reads.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.lcfld.trbfpv.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's one server layer: a URL builder per endpoint, one asynchronous request, one response and one
 * current user, kept in the preference store.
 * The server's address is the system property "lx.server", by default the account server on this machine.
 */
public class CloudApi {
    public static final String TAG = "CloudApi";
    public static final String USER_KEY = "eUserInfoKey";
    /**
     * Not final and read by buildUrl on each call, so changing it redirects every later URL.
     */
    public static String serverUrl = System.getProperty("lx.server", "http://127.0.0.1:8090");

    /** The logged-in user; a guest has user id -1. Never null. */
    public static final UserInfo userInfo = new UserInfo();

    /**
     * onResult is called on the worker thread started by request, so UI work must be posted to the
     * main thread.
     */
    public interface RequestCallback {
        void onResult(Object tag, String body);
    }

    /** A server answer {"code":0,"msg":..,"data":..}; no answer at all gives code -1. */
    public static class Response {
        public int code = -1;
        public String msg = null;
        public String data = null;

        /**
         * A null or empty body leaves code -1 and msg null. Text that is not JSON keeps code -1
         * and becomes msg. data is the JSON text of whatever the data key holds, so
         * {"code":0,"data":{"a":1}} gives data {"a":1}.
         */
        public Response(String body) {
            if (TextUtils.isEmpty(body)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(body);
                code = json.optInt("code", -1);
                msg = json.optString("msg", null);
                data = json.has("data") ? json.get("data").toString() : null;
            } catch (JSONException e) {
                msg = body;
            }
        }

        public String getErrorMsg(Context context) {
            // The timeout text is the fallback because request hands back a null body, and so a
            // null msg, when nothing answered.
            return TextUtils.isEmpty(msg) ? context.getString(R.string.rqTimeOut) : msg;
        }
    }

    /** Flight totals shown on the Me page, added by Telemetry and kept with the stored user. */
    public static class FlyStats {
        public long flyTimeMs = 0;
        public int flyCount = 0;

        public long getFlyTimeMs() {
            return flyTimeMs;
        }

        public int getFlyCount() {
            return flyCount;
        }
    }

    public static class UserInfo {
        public long userId = -1;
        public String token, email, nickname, age, tel, countryCode;
        public int sex = 0;
        public long tokenTime = 0;
        public final FlyStats flyStats = new FlyStats();

        public long getUserId() { return userId; }
        public String getToken() { return token; }
        public long getTokenTime() { return tokenTime; }
        public String getEmail() { return email; }
        public String getNickname() { return nickname; }
        public String getAge() { return age; }
        public int getSex() { return sex; }
        public String getTel() { return tel; }
        public String getCountryCode() { return countryCode; }

        public void clear() {
            // Loading an empty object resets every field to its default, making the user a guest;
            // the stored copy is not touched.
            load("{}");
        }

        /** Takes the login answer's data: the account with its new token. */
        public void setToken(String data, long timeMs) {
            // tokenTime is set after load, so timeMs wins over any tokenTime in data; nothing is
            // saved until saveUser.
            load(data);
            tokenTime = timeMs;
        }

        public void update(String nick, String country, String mail, String extra1, int sex, String extra2, String tel,
                           String extra3, String age, String extra4, String extra5) {
            // Only these six fields change, and only in memory; the extra arguments are not read.
            nickname = nick;
            countryCode = country;
            email = mail;
            this.sex = sex;
            this.tel = tel;
            this.age = age;
        }

        public void load(String json) {
            JSONObject o;
            try {
                // Null, empty or malformed JSON all become an empty object, so every field takes
                // its default instead of throwing.
                o = new JSONObject(TextUtils.isEmpty(json) ? "{}" : json);
            } catch (JSONException e) {
                o = new JSONObject();
            }
            userId = o.optLong("uid", -1);
            token = o.optString("token", null);
            tokenTime = o.optLong("tokenTime", 0);
            email = o.optString("email", null);
            nickname = o.optString("nickname", null);
            age = o.optString("age", null);
            sex = o.optInt("sex", 0);
            tel = o.optString("tel", null);
            countryCode = o.optString("country", null);
            flyStats.flyTimeMs = o.optLong("flyTime", 0);
            flyStats.flyCount = o.optInt("flyCount", 0);
        }

        public String toJson() {
            JSONObject o = new JSONObject();
            try {
                // Keys match load, so load(toJson()) gives back the same values; Android's
                // JSONObject.put with a null value leaves the key out, and load then reads it as
                // null.
                o.put("uid", userId).put("token", token).put("tokenTime", tokenTime).put("email", email)
                        .put("nickname", nickname).put("age", age).put("sex", sex).put("tel", tel)
                        .put("country", countryCode).put("flyTime", flyStats.flyTimeMs)
                        .put("flyCount", flyStats.flyCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return o.toString();
        }
    }

    /** Loads the stored user. */
    public static void init(Context context) {
        // A store entry that gives null loads the guest defaults.
        userInfo.load((String) PrefHelper.get(context, USER_KEY, null));
    }

    public static void saveUser(Context context, String json) {
        PrefHelper.put(context, USER_KEY, json);
    }

    public static void saveToken(Context context, String token) {
        // The whole user is saved, not only the token.
        userInfo.token = token;
        saveUser(context, userInfo.toJson());
    }

    public static void saveDevToken(Context context, int appType, String token) {
        // One device token per app type: appType 2 uses the key eDevToken2.
        PrefHelper.put(context, "eDevToken" + appType, token);
    }

    public static String loadDevToken(Context context, int appType) {
        return (String) PrefHelper.get(context, "eDevToken" + appType, null);
    }

    /** serverUrl/path?name=value&..., leaving out null values. */
    public static String buildUrl(String path, Object... nameValues) {
        StringBuilder url = new StringBuilder(serverUrl).append('/').append(path);
        char sep = '?';
        try {
            // Arguments are name, value pairs, and a last name without a value is ignored. Values
            // are URL-encoded as UTF-8 but names are not, and the first kept pair takes '?'.
            // buildUrl("login", "email", "a b", "pwd", null, "info", 1) gives
            // serverUrl/login?email=a+b&info=1.
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                if (nameValues[i + 1] == null) {
                    continue;
                }
                url.append(sep).append(nameValues[i]).append('=')
                        .append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
                sep = '&';
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this checked exception only needs
            // wrapping.
            throw new IllegalStateException(e);
        }
        return url.toString();
    }

    public static String loginUrl(String email, String pwd, boolean isQueryIo) {
        return buildUrl("login", "email", email, "pwd", pwd, "info", isQueryIo ? 1 : 0);
    }

    public static String registerUrl(String email, String pwd, String lang, String countryCode, String region) {
        return buildUrl("register", "email", email, "pwd", pwd, "lang", lang, "country", countryCode,
                "region", region);
    }

    public static String checkCodeRequest(String email) {
        return buildUrl("sendCode", "email", email);
    }

    public static String resetPwdRequest(String email, String newPwd, String code) {
        return buildUrl("resetPwd", "email", email, "pwd", newPwd, "code", code);
    }

    public static String changePwdRequest(long userId, String newPwd, String oldPwd) {
        // The token comes from userInfo at call time, while the user id is the argument.
        return buildUrl("changePwd", "uid", userId, "token", userInfo.token, "pwd", newPwd, "old", oldPwd);
    }

    public static String buildInfoUrl(long uid, String nick, String countryCode, String email, String extra1, int sex,
                                      String extra2, String tel, String extra3, String age, String extra4, String extra5) {
        // Only these parameters are sent; sex, an int, is always present, and the extra arguments
        // are not read.
        return buildUrl("updateInfo", "uid", uid, "token", userInfo.token, "nickname", nick, "country",
                countryCode, "email", email, "sex", sex, "tel", tel, "age", age);
    }

    public static String buildFeedbackUrl(long userId, String token, String order, String countryCode,
                                          String phone, String text, String extra) {
        // Unlike changePwdRequest, the token is the caller's; extra is not sent.
        return buildUrl("feedback", "uid", userId, "token", token, "order", order, "country", countryCode,
                "phone", phone, "text", text);
    }

    public static String unregisterUrl(String pwd) {
        return buildUrl("unregister", "uid", userInfo.userId, "token", userInfo.token, "pwd", pwd);
    }

    public static String buildUploadTokenUrl(String devToken, int appType, String appKey, String secretKey,
                                             String countryCode) {
        return buildUrl("uploadToken", "devToken", devToken, "type", appType, "appKey", appKey,
                "secret", secretKey, "country", countryCode);
    }

    /** Fetches url on its own thread; cb gets the tag back with the body, or null when nothing answered. */
    public static void request(final String url, final int timeoutMs, final Object tag, final RequestCallback cb) {
        new Thread(TAG) {
            @Override
            public void run() {
                String body = null;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(url).openConnection();
                    // The timeout applies separately to connecting and to each read, not to the
                    // whole request.
                    con.setConnectTimeout(timeoutMs);
                    con.setReadTimeout(timeoutMs);
                    // HttpURLConnection throws here on an error status such as 404, so such
                    // answers also end with a null body.
                    InputStream in = con.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    body = out.toString("UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                // The callback runs on failure too, and always on this worker thread.
                if (cb != null) {
                    cb.onResult(tag, body);
                }
            }
        }.start();
    }
}
