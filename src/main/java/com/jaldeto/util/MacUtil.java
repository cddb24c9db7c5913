/*
 * Returns a per-install device code kept in the gj_idiom preferences. On the first call it tries
 * the wlan0 hardware address and falls back to a random UUID. It then stores the result, so later
 * calls return it unchanged.
 */
package com.jaldeto.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.NetworkInterface;
import java.util.UUID;

public class MacUtil {

    /**
     * 设备码: 已保存的 idiom_mac, 否则 wlan0 的硬件地址, 否则随机 UUID, 保存后不再变
     */
    public static String getMacFromHardware(Context context) {
        SharedPreferences sp = context.getSharedPreferences("gj_idiom", Context.MODE_PRIVATE);
        String mac = sp.getString("idiom_mac", "");
        if (mac.equals("")) {
            mac = wlanMac();
            if (mac == null) {
                mac = UUID.randomUUID().toString().replace("-", "");
            }
            // commit writes synchronously, so the value is saved before the method returns.
            sp.edit().putString("idiom_mac", mac).commit();
        }
        return mac;
    }

    private static String wlanMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] bytes = wlan == null ? null : wlan.getHardwareAddress();
            if (bytes == null || bytes.length != 6) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02x on a byte gives two unsigned lowercase digits, e.g. (byte) 0xAB gives ab,
                // so six bytes make 12 characters.
                sb.append(String.format("%02x", b));
            }
            String mac = sb.toString();
            // These two fixed values are treated as no address, like any exception, so the caller
            // falls back to a UUID.
            return mac.equals("000000000000") || mac.equals("020000000000") ? null : mac;
        } catch (Exception e) {
            return null;
        }
    }
}
