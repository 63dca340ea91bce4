package com.brilebex.ricarica;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity di avvio: lanciaad legge la pubblicita' dal backend e apre MainActivity.
 */
public class AvvioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new lanciaad(this, this).execute();
    }
}
