/*
 * Builds an AlertDialog on the given activity with the help title and text and shows it at once;
 * the null OK listener leaves that button only dismissing it.
 */
package com.jalnonia.powerpunch.Dailog;

import android.app.Activity;
import android.app.AlertDialog;

import com.jalnonia.powerpunch.R;

public class HelpDialog {

    // Shows how to play, closed with OK
    public static void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
