/*
 * Gson data classes for the service response, with short JSON keys mapped to readable fields
 * through @SerializedName. ServerInfo also turns its separate date and time strings into a
 * Calendar.
 */
package com.valtetor.qml.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class ApiModels {
    public static class ApiResult {
        @SerializedName("ec")
        public int errorCode;

        @SerializedName("H")
        public ServerInfo info;
    }

    public static class ServerInfo {
        @SerializedName("sd")
        public String syncDate;

        @SerializedName("st")
        public String syncTime;

        @SerializedName("vc")
        public int versionCode;

        @SerializedName("npn")
        public String nextPatchName;

        /**
         * Reads syncDate as four year digits, two month digits and two day digits, and syncTime as
         * two digits each for hour, minute and second. The milliseconds keep the current instant's
         * value because this set call leaves them alone. A shorter string throws
         * StringIndexOutOfBoundsException.
         */
        public Calendar toCalendar() {
            Calendar c = Calendar.getInstance();
            // Calendar months are zero-based
            c.set(Integer.valueOf(syncDate.substring(0, 4)),
                    Integer.valueOf(syncDate.substring(4, 6)) - 1,
                    Integer.valueOf(syncDate.substring(6, 8)),
                    Integer.valueOf(syncTime.substring(0, 2)),
                    Integer.valueOf(syncTime.substring(2, 4)),
                    Integer.valueOf(syncTime.substring(4, 6)));
            return c;
        }
    }
}
