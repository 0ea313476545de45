package com.jalnonia.powerpunch.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The static methods below need a SessionManager constructed first, since both fields stay null
 * until then; each new instance replaces them for every caller.
 */
public class SessionManager {
    private static SharedPreferences myPrefsSession;
    private static SharedPreferences.Editor prefsEditorSession;

    public SessionManager(Context context) {
        myPrefsSession = context.getSharedPreferences("myPrefsSession",Context.MODE_PRIVATE);
        prefsEditorSession = myPrefsSession.edit();
    }

    // Get current score
    public static int getScore() {
        // Gives 0 until a score is first stored.
        return myPrefsSession.getInt("score", 0);
    }

    // Set current score
    public static void setScore(int score){
        prefsEditorSession.putInt("score", score);
        // commit() writes to disk before returning, so it blocks the calling thread.
        prefsEditorSession.commit();
    }

    // Get current amount of games played
    public static int getPlayCount() {
        return myPrefsSession.getInt("playcount", 0);
    }

    // Set current amount of games played
    public static void setPlayCount(int playcount){
        prefsEditorSession.putInt("playcount", playcount);
        prefsEditorSession.commit();
    }

    // Get current random number
    public static int getRandomNumber() {
        return myPrefsSession.getInt("randomnumber", 0);
    }

    // Set current random number
    public static void setRandomNumber(int randomnumber){
        prefsEditorSession.putInt("randomnumber", randomnumber);
        prefsEditorSession.commit();
    }
}
