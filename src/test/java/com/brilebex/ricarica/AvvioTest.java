/*
 * Tests the launch path, AvvioActivity then MainActivity, through ConBackend.avvia. Each test
 * first rewrites the files the backend serves where the defaults do not suit it. The defaults are
 * version 3, attivapub 1 and two operators. The tests cover the interstitial ad, the update
 * dialog, device registration and the rating dialog.
 */
package com.brilebex.ricarica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import com.brilebex.ricarica.fragments.Home_Fragment;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AvvioTest extends ConBackend {

    @Test
    public void senzaPubblicitaSiApreSubitoLaHome() {
        // The interstitial is a static field, so it survives from earlier tests in the same JVM
        // and must be cleared before checking that none is created.
        AdmobInterstitial.interstitial = null;
        MainActivity main = avvia();
        assertNull(AdmobInterstitial.interstitial);
        assertTrue(schermata(main) instanceof Home_Fragment);
        assertEquals("Home", schermata(main).getTag());
        // The title comes from R.string.app_name, which selectItem(0) sets.
        assertEquals("Ricarica Sim", main.getSupportActionBar().getTitle());
        assertEquals(MainActivity.toolbar, main.findViewById(R.id.toolbar));
    }

    @Test
    public void conPubblicitaSiPassaPerLInterstitial() throws Exception {
        // With attivapub set to "2" and an id of the form ca-app-pub-<digits>/<digits>, the ad
        // library used in the tests loads the ad. "sconosciuto" below fails to load instead.
        scrivi("attivapub.txt", "2");
        scrivi("adsopra.txt", "ca-app-pub-1234567890123456/1234567890");
        AdmobInterstitial.interstitial = null;
        assertTrue(schermata(avvia()) instanceof Home_Fragment);
        assertNotNull(AdmobInterstitial.interstitial);
        // an ad that fails to load opens MainActivity just the same
        scrivi("adsopra.txt", "sconosciuto");
        assertTrue(schermata(avvia()) instanceof Home_Fragment);
    }

    @Test
    public void versioneNuovaChiedeLAggiornamento() throws Exception {
        // Raising the served version from the default 3 to 4 is what brings up the update dialog.
        scrivi("versione.txt", "4");
        scrivi("storelink.txt", "https://play.google.com/store/apps/details?id=com.brilebex.nuova");
        assertEquals("https://play.google.com/store/apps/details?id=com.brilebex.nuova", aggiorna());
        // a link outside the store opens the store page
        scrivi("storelink.txt", "https://negozio.example/ricarica");
        // A link not on play.google.com is replaced by the store page of the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.brilebex.ricarica", aggiorna());
    }

    /** Presses the update dialog's button; returns the link that it opens. */
    private String aggiorna() {
        MainActivity main = avvia();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aggiornamento necessario", shadowOf(dialog).getTitle());
        assertTrue(dialog.isShowing());
        // the button opens the store and closes the app through System.exit, which is stopped here
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permesso) {
            }

            @Override
            public void checkExit(int stato) {
                throw new SecurityException("exit " + stato);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle runs the work posted by the click; if no exit happens, fail() raises an
            // AssertionError, which the catch below does not take.
            idle();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager keeps it from refusing exits in later tests.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        // The store Intent was started before the exit, so the shadow still holds it.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    @Test
    public void laVersioneAttualeNonChiedeNulla() throws Exception {
        avvia();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // nor does a version file that holds no number
        scrivi("versione.txt", "<html>");
        avvia();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ilDispositivoSiRegistraSulBackend() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dispositivo1");
        avvia();
        // The backend joins the three query values with spaces: device id, package name, and the
        // JVM's default locale.
        assertEquals(Arrays.asList("dispositivo1 com.brilebex.ricarica " + Locale.getDefault()), backend.registrazioni);
    }

    @Test
    public void laRichiestaDiVotoArrivaDalTerzoAvvioDopoTreGiorni() {
        // Three launches on the same day show no dialog, because the time condition is not met
        // yet.
        avvia();
        avvia();
        avvia();
        assertNull(ShadowDialog.getLatestDialog());
        // the first launch was three days ago
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0);
        // The stored first-launch time is moved back by 259,200,000 ms (three days). commit writes
        // synchronously, so the next launch reads the new value.
        prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - Duration.ofDays(3).toMillis()).commit();
        MainActivity main = avvia();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // "Vota" opens the store page of the package and closes the dialog.
        bottone(dialog, "Vota").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.brilebex.ricarica", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        avvia();
        dialog = ShadowDialog.getLatestDialog();
        // "Più Tardi" only closes the dialog, and the next launch shows a new one.
        bottone(dialog, "Più Tardi").performClick();
        assertFalse(dialog.isShowing());

        avvia();
        dialog = ShadowDialog.getLatestDialog();
        bottone(dialog, "No, Grazie").performClick();
        assertFalse(dialog.isShowing());
        avvia();
        // After "No, Grazie" a later launch creates no dialog, so the latest one is still the same
        // object.
        assertTrue(dialog == ShadowDialog.getLatestDialog());
    }

    private static Button bottone(Dialog dialog, String testo) {
        // The buttons are looked for among the children of the first view inside the dialog's
        // content. Matching on the start of the label also accepts labels that go on after the
        // given words. A missing button fails with the text that was sought.
        ViewGroup ll = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < ll.getChildCount(); i++) {
            if (ll.getChildAt(i) instanceof Button && ((Button) ll.getChildAt(i)).getText().toString().startsWith(testo)) {
                return (Button) ll.getChildAt(i);
            }
        }
        throw new AssertionError(testo);
    }
}
