/*
 * Runs one full launch against the data in stubs/backend/dati, as the app would see it, and prints
 * the resulting activity, title, screen, suggested operators and last toast.
 */
package com.brilebex.ricarica;

import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, on the backend stand-in's own data (stubs/backend/dati):
 * the launcher activity runs, and what the app then shows is printed. Not part of the tests.
 */
public class Avvio extends ConBackend {

    @Override
    protected Path datiBackend() {
        // The path is relative, so it resolves against the working directory and must be run from
        // the project root. This override replaces the temporary folder that ConBackend would
        // otherwise fill.
        return Paths.get("stubs", "backend", "dati");
    }

    @Test
    public void mostra() {
        // A fixed ANDROID_ID gives the device registration a value. The backend answers with an
        // error when the id is missing, empty or "null".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
        MainActivity main = avvia();
        Fragment schermata = schermata(main);
        ListAdapter suggerimenti = ricerca(schermata).getAdapter();
        StringBuilder operatori = new StringBuilder();
        // With no adapter the loop runs zero times and an empty list is printed.
        for (int i = 0; suggerimenti != null && i < suggerimenti.getCount(); i++) {
            operatori.append(i > 0 ? ", " : "").append(suggerimenti.getItem(i));
        }
        System.out.println("Activity: " + main.getClass().getSimpleName());
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        System.out.println("Screen: " + schermata.getClass().getSimpleName() + " (tag " + schermata.getTag() + ")");
        System.out.println("Operators suggested: " + operatori);
        // Prints null when no toast was shown.
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
