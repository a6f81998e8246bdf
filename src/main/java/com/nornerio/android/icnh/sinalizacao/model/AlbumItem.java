/*
 * One entry of a saved album: a sign's code, description and group, plus three boolean flags. Gson
 * maps each field to a JSON name, and the Parcel code writes and reads them one by one in a fixed
 * order. Album finds entries by codigo and resets the three flags in Clear.
 */
package com.nornerio.android.icnh.sinalizacao.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlbumItem implements Parcelable {

    @SerializedName("codigo")
    @Expose
    private String codigo;
    @SerializedName("descricao")
    @Expose
    private String descricao;
    @SerializedName("grupo")
    @Expose
    private String grupo;
    /**
     * The flag keys are capitalized ("Facil", "Dificil", "Novo") while the string keys are lower
     * case, so stored JSON must use exactly these spellings.
     */
    @SerializedName("Facil")
    @Expose
    private boolean facil;
    @SerializedName("Dificil")
    @Expose
    private boolean dificil;
    @SerializedName("Novo")
    @Expose
    private boolean novo;

    /**
     * Reads the six values in exactly the order writeToParcel writes them; changing the order on
     * one side only would put values into the wrong fields.
     */
    protected AlbumItem(Parcel in) {
        codigo = (String) in.readValue(String.class.getClassLoader());
        descricao = (String) in.readValue(String.class.getClassLoader());
        grupo = (String) in.readValue(String.class.getClassLoader());
        // boolean.class is a primitive type, so its getClassLoader() is null; a boxed Boolean
        // needs no custom loader. The Boolean cast is then unboxed into the field.
        facil = (Boolean) in.readValue(boolean.class.getClassLoader());
        dificil = (Boolean) in.readValue(boolean.class.getClassLoader());
        novo = (Boolean) in.readValue(boolean.class.getClassLoader());
    }

    /**
     * Gson can use this no-argument constructor to build items when Album parses its JSON.
     */
    public AlbumItem() {
    }

    /**
     * codigo is what Album.Save(Context, AlbumItem) compares to decide which entries to replace.
     */
    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    public boolean isFacil() {
        return facil;
    }

    public void setFacil(boolean facil) {
        this.facil = facil;
    }

    public boolean isDificil() {
        return dificil;
    }

    public void setDificil(boolean dificil) {
        this.dificil = dificil;
    }

    public boolean isNovo() {
        return novo;
    }

    public void setNovo(boolean novo) {
        this.novo = novo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(codigo);
        dest.writeValue(descricao);
        dest.writeValue(grupo);
        // writeValue boxes each boolean into a Boolean, which the Parcel constructor casts back.
        dest.writeValue(facil);
        dest.writeValue(dificil);
        dest.writeValue(novo);
    }

    public static final Parcelable.Creator<AlbumItem> CREATOR = new Parcelable.Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel source) {
            return new AlbumItem(source);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

}
