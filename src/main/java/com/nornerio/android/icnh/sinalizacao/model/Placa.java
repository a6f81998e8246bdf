/*
 * Describes one sign by seven strings: code, description, meaning, group, subgroup, sign-group
 * code and usage. The Gson names match the field names. A Placa travels through a Parcel as those
 * seven strings in a fixed order. Pergunta uses this class's CREATOR to rebuild its array of
 * answer options.
 */
package com.nornerio.android.icnh.sinalizacao.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Placa implements Parcelable {

    @SerializedName("codigo")
    @Expose
    private String codigo;
    @SerializedName("descricao")
    @Expose
    private String descricao;
    @SerializedName("significado")
    @Expose
    private String significado;
    /**
     * grupo and subgrupo are stored as raw strings; nothing in this class checks them against
     * Grupos or GruposSinais.
     */
    @SerializedName("grupo")
    @Expose
    private String grupo;
    @SerializedName("subgrupo")
    @Expose
    private String subgrupo;
    @SerializedName("gruposinais")
    @Expose
    private String gruposinais;
    @SerializedName("utilizacao")
    @Expose
    private String utilizacao;

    /**
     * Reads the seven strings in the same order writeToParcel writes them. A new field has to go
     * in the same position in both methods, or every later value lands in the wrong field.
     */
    public Placa(Parcel source) {
        super();
        codigo = source.readString();
        descricao = source.readString();
        significado = source.readString();
        grupo = source.readString();
        subgrupo = source.readString();
        gruposinais = source.readString();
        utilizacao = source.readString();
    }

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

    public String getSignificado() {
        return significado;
    }

    public void setSignificado(String significado) {
        this.significado = significado;
    }

    public String getSubgrupo() {
        return subgrupo;
    }

    public void setSubgrupo(String subgrupo) {
        this.subgrupo = subgrupo;
    }

    public String getGruposinais() {
        return gruposinais;
    }

    public void setGruposinais(String gruposinais) {
        this.gruposinais = gruposinais;
    }

    public String getUtilizacao() {
        return utilizacao;
    }

    public void setUtilizacao(String utilizacao) {
        this.utilizacao = utilizacao;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString gives null back, so unset fields survive the
        // round trip as null.
        dest.writeString(codigo);
        dest.writeString(descricao);
        dest.writeString(significado);
        dest.writeString(grupo);
        dest.writeString(subgrupo);
        dest.writeString(gruposinais);
        dest.writeString(utilizacao);
    }

    /**
     * Pergunta calls this to rebuild its typed answer array, and Parcel.readValue reaches it when
     * a Placa was stored with writeValue.
     */
    public static final Parcelable.Creator<Placa> CREATOR = new Parcelable.Creator<Placa>() {

        public Placa createFromParcel(Parcel source) {
            return new Placa(source);
        }

        // Returns an array of nulls of the requested size, for the caller to fill.
        public Placa[] newArray(int size) {
            return new Placa[size];
        }
    };
}
