/*
 * Reads device and SIM identifiers from TelephonyManager and turns each one into a non-null
 * string, returning the empty string when the service is unavailable or the value is empty. Only
 * the device id is reshaped, to exactly fifteen lowercase characters.
 */
package com.alravio.corp.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 手机SIM卡相关信息工具类
 *
 **/
public class SimUtil {

    /**
     * 手机的IMEI号，用来识别设备.
     * 不足15位时在前面补"2000..."，超过15位时截取前15位.
     * 注意：返回的为空字符串"",不是null
     *
     * @param context Activity
     * @return 手机的IMEI号, 注意：不是null,空时,返回"".
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }

                String imei = tm.getDeviceId();
                if (TextUtils.isEmpty(imei)) {
                    imei = "";
                } else {
                    // Pads on the left to fifteen characters with a 2 followed by zeros. For
                    // example, a 12-character id needs 3 more: the loop builds 2, then 20, then
                    // 200 and stops, giving 200 plus the id. The 50-pass limit is never reached,
                    // because a non-empty id needs at most 14 characters.
                    if (imei.length() < 15) {
                        String zero = "2";
                        for (int i = 0; i < 50; i++) {
                            if (zero.length() >= (15 - imei.length())) {
                                break;
                            }
                            zero += "0";
                        }
                        imei = zero.substring(0, 15 - imei.length()) + imei;
                    } else if (imei.length() > 15) {
                        imei = imei.substring(0, 15);
                    }
                    // Lowercasing happens after padding or truncation, so any letters in the id
                    // come back lowercase.
                    imei = imei.toLowerCase();
                }
        return imei;
    }

    /**
     * 唯一的用户ID
     *
     * @param context Activity
     * @return 唯一的用户ID, 注意：不是null,空时,返回"".
     */
    public static String getIMSI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }
        String ims = tm.getSubscriberId();
        if (TextUtils.isEmpty(ims)) {
            ims = "";
        }
        return ims;

    }

    /**
     * SIM卡的编号
     *
     * @param context Activity
     * @return SIM卡的编号, 注意：不是null,空时,返回"".
     */
    public static String getICCID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }

        String iccid = tm.getSimSerialNumber();
        if (TextUtils.isEmpty(iccid)) {
            iccid = "";
        }

        return iccid;
    }

}
