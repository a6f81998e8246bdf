package com.nornerio.android.icnh.sinalizacao;

import android.app.Application;
import android.content.Context;

/**
 * The application; Grupos and GruposSinais read their names through its context.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
