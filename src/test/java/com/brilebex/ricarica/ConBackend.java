package com.brilebex.ricarica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;

import com.brilebex.ricarica.backend.Backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Starts the backend stand-in on data of the test's choosing and runs the app from its start. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConBackend {
    @Rule public TemporaryFolder cartella = new TemporaryFolder();
    protected Backend backend;
    protected Path dati;
    /** MainActivity's controller, for leaving and coming back to the app. */
    protected ActivityController<MainActivity> controllo;

    /** The data that the stand-in serves; each test changes what it needs through scrivi. */
    protected Path datiBackend() throws IOException {
        dati = cartella.newFolder().toPath();
        Files.createDirectories(dati.resolve("ricaricaapp"));
        scrivi("versione.txt", "3");
        scrivi("attivapub.txt", "1");
        scrivi("elenco.txt", "[{\"id\":\"1\",\"operatore\":\"Iliad\",\"link\":\"https://www.iliad.it/account/\"},"
                + "{\"id\":\"2\",\"operatore\":\"TIM\",\"link\":\"https://www.tim.it/ricarica\"}]");
        return dati;
    }

    @Before
    public void avviaBackend() throws IOException {
        dati = datiBackend();
        backend = new Backend(0, dati);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(backend.porta()));
        // AsyncTasks run where they are executed; their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void fermaBackend() {
        backend.ferma();
    }

    protected void scrivi(String file, String contenuto) throws IOException {
        Files.write(dati.resolve("ricaricaapp").resolve(file), contenuto.getBytes(StandardCharsets.UTF_8));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, then the activity that it opens, which must be MainActivity. */
    protected MainActivity avvia() {
        ActivityController<AvvioActivity> avvio = Robolectric.buildActivity(AvvioActivity.class).setup();
        idle();
        Intent prossima = shadowOf(avvio.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), prossima.getComponent().getClassName());
        controllo = Robolectric.buildActivity(MainActivity.class, prossima).setup();
        idle();
        return controllo.get();
    }

    protected static Fragment schermata(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static SearchView.SearchAutoComplete ricerca(Fragment f) {
        return (SearchView.SearchAutoComplete) f.getView().findViewById(R.id.search_src_text);
    }

    protected static void premi(Fragment f) {
        f.getView().findViewById(R.id.btn_ricerca).performClick();
        idle();
    }

    /** Picks a search suggestion on the screen, as a tap on its row does. */
    protected static void scegli(Fragment f, String operatore) {
        ListAdapter adapter = ricerca(f).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(operatore)) {
                ricerca(f).getOnItemClickListener().onItemClick(null, adapter.getView(i, null, null), i, i);
                return;
            }
        }
        throw new AssertionError(operatore + " not among the suggestions");
    }
}
