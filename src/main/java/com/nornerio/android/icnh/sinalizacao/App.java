package com.nornerio.android.icnh.sinalizacao;

import android.app.Application;
import android.content.Context;

import com.nornerio.android.icnh.sinalizacao.model.Album;
import com.nornerio.android.icnh.sinalizacao.model.AlbumItem;
import com.nornerio.android.icnh.sinalizacao.model.Placa;

/**
 * The application; Grupos and GruposSinais read their names through its context. At start it
 * fills the album, once, with an item per sign of the quiz groups.
 */
public class App extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        Album album = new Album(this, Album.SAVE_STRING);
        if (!album.isAlbumSalvo()) {
            for (Placa placa : GameBase.PrepareData(this, true, true, true)) {
                AlbumItem item = new AlbumItem();
                item.setCodigo(placa.getCodigo());
                item.setDescricao(placa.getDescricao());
                item.setGrupo(placa.getGrupo());
                album.getAlbum().add(item);
            }
            album.Save(this);
        }
    }

    public static Context getContext() {
        return context;
    }
}
