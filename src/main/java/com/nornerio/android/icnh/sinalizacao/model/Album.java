/*
 * Keeps a list of AlbumItem entries as one JSON string in a private SharedPreferences file, under
 * a key the caller chooses, so several albums can share the file under different keys. The Context
 * constructor loads the list when that key holds a non-empty value. Save(Context) writes the list
 * back. Clear and Save(Context, AlbumItem) first change the list in memory and then call
 * Save(Context). An album can also be sent through a Parcel, which carries the list and the key
 * but not the Context.
 */
package com.nornerio.android.icnh.sinalizacao.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Album implements Parcelable {

    /**
     * Ready-made key for the saveString argument; the class itself only reads and writes under
     * mSaveString.
     */
    public static final String SAVE_STRING = "albumSaveString";

    /**
     * Starts as an empty list, so an album with nothing stored, or one read from a Parcel, has a
     * list to fill; the loading constructor replaces it.
     */
    @SerializedName("Album")
    @Expose
    private List<AlbumItem> album = new ArrayList<AlbumItem>();

    private Gson gson = new Gson();
    /**
     * Every album uses this one preferences file, and only the key keeps them apart.
     */
    private final String PREFS = "MySinalizacoesPrefs";
    private String mSaveString;
    private Context context;
    private SharedPreferences settings;

    public Album(Context context, String saveString){
        this.context = context;
        this.mSaveString = saveString;
        // A missing or empty stored value leaves the empty list from the field initializer in
        // place.
        if(isAlbumSalvo()){
            settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String json = settings.getString(mSaveString, "");
            // The TypeToken keeps the generic element type, so Gson builds AlbumItem objects
            // rather than untyped maps.
            Type type = new TypeToken<List<AlbumItem>>(){}.getType();
            this.album = gson.fromJson(json, type);
        }
    }

    /**
     * A missing key yields the default "", so this is true only when a non-empty string is stored;
     * it also refreshes settings as a side effect.
     */
    public boolean isAlbumSalvo() {
        settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = settings.getString(mSaveString, "");
        if (json.equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public List<AlbumItem> getAlbum() {
        return album;
    }

    public void setAlbum(List<AlbumItem> album) {
        this.album = album;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(album);
        dest.writeString(mSaveString);
    }

    /**
     * The save key travels with the parcel; context and the preferences stay unset, so an album
     * read from a parcel is saved or cleared through the context passed to Save or Clear.
     */
    protected Album(Parcel in) {
        // Field initializers run before this body, so readList appends into the fresh empty list.
        in.readList(album, AlbumItem.class.getClassLoader());
        mSaveString = in.readString();
    }

    public static final Parcelable.Creator<Album> CREATOR = new Parcelable.Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel source) {
            return new Album(source);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    /**
     * Resets the three flags on every item and persists the result using the given context.
     */
    public void Clear(Context c){

        // A list set to null through setAlbum returns here without writing anything.
        if(album == null) return;

        List<AlbumItem> aux = new ArrayList<>();
        // Each item is changed in place, so any other reference to these objects also sees the
        // cleared flags.
        for(AlbumItem item : album){
            item.setNovo(false);
            item.setFacil(false);
            item.setDificil(false);
            aux.add(item);
        }

        album = aux;
        this.Save(c);

    }

    /**
     * Replaces every entry whose codigo equals the codigo of value, then stores the whole list. If
     * nothing matches, the list stays unchanged but is still saved. Each stored item needs a
     * non-null codigo for the equals call.
     */
    public void Save(Context c, AlbumItem value){
       int index = 0;
       for (AlbumItem item: this.getAlbum()){
           if(item.getCodigo().equals(value.getCodigo())) {
               // set swaps one element at the same position without changing the size, so the
               // running for-each loop is not disturbed.
               this.getAlbum().set(index,value);
           }
           index++;
        }

       this.Save(c);

    }

    public void Save(Context c){
        // Only the list is serialized, not the key or the context, which is the same shape the
        // constructor reads back.
        String json = gson.toJson(this.album);
        settings = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(mSaveString, json);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
