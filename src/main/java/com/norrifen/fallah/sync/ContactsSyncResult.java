/*
 * Gson maps a sync reply's "contacts" array into ContactResult entries. Each entry pairs a
 * "number" with an integer "status", and isFallah treats that status as true only when it equals
 * 1.
 */
package com.norrifen.fallah.sync;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContactsSyncResult {

    @SerializedName(value = "contacts")
    public ArrayList<ContactResult> contacts;

    public static class ContactResult {

        @SerializedName(value = "status")
        private int _isFallah;

        @SerializedName(value = "number")
        public String number;

        public boolean isFallah() {
            return _isFallah == 1;
        }

        public void setFallah(boolean fallah) {
            if (fallah) {
                _isFallah = 1;
            } else {
                _isFallah = 0;
            }
        }
    }
}
