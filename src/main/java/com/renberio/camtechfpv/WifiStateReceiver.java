/*
 * Updates a Wi-Fi signal icon from system broadcasts. RSSI changes set the icon level from 0 to 4,
 * while a disconnect or Wi-Fi being disabled sets it to 0. Static helpers check whether the
 * device's IP begins with a fixed three-part prefix, or the SSID begins with a fixed name prefix.
 */
package com.renberio.camtechfpv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

public class WifiStateReceiver extends BroadcastReceiver {
    public ImageView signalIcon;
    /**
     * Static, so it is shared by all instances and replaced by each new one. onReceive reads
     * signal strength through it rather than through the context passed in.
     */
    public static Context appContext;

    public WifiStateReceiver(Context context , ImageView icon) {
        this.signalIcon = icon;
        appContext = context;
    }

    /**
     * An IP address of 0 is treated as not connected and gives level 0. Otherwise the RSSI is
     * split into five buckets, 0 to 4.
     */
    public int getSignalLevel(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connInfo = wifiMgr.getConnectionInfo();
        int level = 0;
        if (connInfo.getIpAddress() != 0) {
            level = WifiManager.calculateSignalLevel(connInfo.getRssi(), 5);
        }
        return level;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println(intent.getAction());
        if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {
            int signalLevel = getSignalLevel(appContext);
            signalIcon.setImageLevel(signalLevel);

        } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            // Only the DISCONNECTED state clears the icon. Connecting leaves the icon as it is
            // until the next RSSI broadcast.
            NetworkInfo netInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if(netInfo.getState().equals(NetworkInfo.State.DISCONNECTED)){
                signalIcon.setImageLevel(0);
            }
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                    WifiManager.WIFI_STATE_DISABLED);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                signalIcon.setImageLevel(0);
            }
        }
    }

    // 判断网络是否在某个网络
    public static boolean isOnTargetNetwork(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connInfo = wifiMgr.getConnectionInfo();
        final String wifiaddr = "172.16.10";
        // Compares only the first three octets, so any host address under that prefix matches.
        if (wifiaddr.equals((intToIp(connInfo.getIpAddress())))){
            return true;
        } else{
            return false;
        }
    }

    // 判断是否连上了某个wifi
    public static boolean isWifiNamed(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connInfo = wifiMgr.getConnectionInfo();
        String wifiname = connInfo.getSSID();
        wifiname = wifiname.replaceAll("\"", "");
        System.out.println("wifiname = " + wifiname);
        String[] wifiarry = {"WIFI"};

        String wifipre;
        for (String wifiPrefix : wifiarry) {
            // The SSID must be strictly longer than the prefix, so "WIFI" alone gives false while
            // "WIFI_1234" gives true. Quotes around the SSID are stripped first.
            if (wifiname.length() > wifiPrefix.length()) {
                wifipre = wifiname.substring(0, wifiPrefix.length());
                System.out.println("wifipre = " + wifipre);

                if (wifiPrefix.equals(wifipre)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*获得ip*/
    public static String intToIp(int i) {
        // The lowest byte becomes the first octet and the fourth byte is dropped. For example,
        // 0x000A10AC gives "172.16.10".
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF);
    }
}
