/*
 * Holds app-wide settings in static fields: a fixed toolbar flag, a client id that is 632 until
 * setClientId replaces it, and the chosen city, which stays null until setCheckedCity runs.
 */
package com.beltetro.control;

import com.beltetro.entity.ListItem;

public class Config {
    public final static boolean BELL_TOOLBAR = true;

    private static int CLIENT_ID = 632;
    private static ListItem checkedCity;

    public static int getClientId () {
        return CLIENT_ID;
    }

    public static void setClientId(int clientId) {
        CLIENT_ID = clientId;
    }

    public static ListItem getCheckedCity() {
        return checkedCity;
    }

    public static void setCheckedCity(ListItem city) {
        checkedCity = city;
    }


}
