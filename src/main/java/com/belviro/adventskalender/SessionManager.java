/*
 * Stores calendar progress in the private SharedPreferences file "AdventskalenderPref". Each door
 * has a boolean flag stored under keys[i], where i is the door number minus 1, and a running coin
 * total is stored under COINS. tmpNumber holds the zero-based door chosen before an ad plays, or
 * -1 for a coin-only ad, and setViewed reads it to decide which flag to set. Writes use commit, so
 * they are saved synchronously before the method returns.
 */
package com.belviro.adventskalender;

import android.content.Context;
import android.content.SharedPreferences;

class SessionManager {
    // Shared Preferences
    private SharedPreferences pref;

    // Editor for Shared preferences
    private SharedPreferences.Editor editor;

    // Context
    private Context _context;

    /**
     * Index 0 to 23 maps to doors 1 to 24; every door lookup here indexes this array.
     */
    private String keys[] = new String[24];

    private static final String COINS = "Coins";

    /**
     * Public and mutable. It starts at 0, is set through setViewAd, and is set directly to -1 by
     * the coin menu.
     */
    public int tmpNumber = 0;

    SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences("AdventskalenderPref", Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.apply();

        keys[0] = "KEY_TAG1";
        keys[1] = "KEY_TAG2";
        keys[2] = "KEY_TAG3";
        keys[3] = "KEY_TAG4";
        keys[4] = "KEY_TAG5";
        keys[5] = "KEY_TAG6";
        keys[6] = "KEY_TAG7";
        keys[7] = "KEY_TAG8";
        keys[8] = "KEY_TAG9";
        keys[9] = "KEY_TAG10";
        keys[10] = "KEY_TAG11";
        keys[11] = "KEY_TAG12";
        keys[12] = "KEY_TAG13";
        keys[13] = "KEY_TAG14";
        keys[14] = "KEY_TAG15";
        keys[15] = "KEY_TAG16";
        keys[16] = "KEY_TAG17";
        keys[17] = "KEY_TAG18";
        keys[18] = "KEY_TAG19";
        keys[19] = "KEY_TAG20";
        keys[20] = "KEY_TAG21";
        keys[21] = "KEY_TAG22";
        keys[22] = "KEY_TAG23";
        keys[23] = "KEY_TAG24";
    }

    /**
     * num is the reward amount, not a door index; the door comes from tmpNumber.
     */
    void setViewed(int num) {
        if (tmpNumber != -1) {
            editor.putBoolean(keys[tmpNumber], true);
            editor.commit();
        }
        addCoins(num);
    }

    void setViewAd(int num) {
        tmpNumber = num;
    }

    void addCoins(int num) {
        // Read-modify-write with a default of 0. For example, 30 stored coins plus a reward of 10
        // saves 40.
        editor.putInt(COINS, pref.getInt(COINS, 0) + num);
        editor.commit();
    }

    int getCoins() {
        return pref.getInt(COINS, 0);
    }

    public String isValid(int num) {// num = numero of clicked card; num - 1 = numbers of cards to check
        StringBuilder str = new StringBuilder();
        boolean allViewed = true;
        // Clicking door 1 checks no doors, so the result is an empty string.
        for (int i = 0; i < num - 1; i++) {
            if (!pref.getBoolean(keys[i], false)) {
                allViewed = false;
                str.append(i + 1).append(", ");
            }
        }
        if (allViewed) {
            return str.toString();
        } else {
            // For door 4 with only door 2 unviewed, "2, " becomes "2".
            return str.substring(0, str.lastIndexOf(",")); // cut the last comma off
        }
    }

    /**
     * num is zero-based, so door 16 is checked with 15.
     */
    public boolean isViewed(int num) {
        return pref.getBoolean(keys[num], false);
    }
}
