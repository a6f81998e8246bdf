package com.nornerio.android.icnh.sinalizacao.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Placa here is a type parameter that shadows the model class, so the model class is named with
 * its full package wherever the real type is required.
 */
public class Pergunta<Placa> implements Parcelable {

    private Placa descricao;
    public Placa[] respostas;

    public Pergunta(Parcel source) {
        super();
        // A null parcel leaves both fields null, so getRespostas can return null.
        if(source != null){
            descricao = (Placa) source.readValue(com.nornerio.android.icnh.sinalizacao.model.Placa.class.getClassLoader());
            respostas = (Placa[]) source.createTypedArray(com.nornerio.android.icnh.sinalizacao.model.Placa.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(descricao);
        // The cast fails at runtime unless respostas really holds model Placa instances.
        dest.writeTypedArray((com.nornerio.android.icnh.sinalizacao.model.Placa[]) respostas, 0);
    }

    public static final Parcelable.Creator<Pergunta> CREATOR = new Parcelable.Creator<Pergunta>() {

        public Pergunta createFromParcel(Parcel source) {
            return new Pergunta(source);
        }

        public Pergunta[] newArray(int size) {
            return new Pergunta[size];
        }
    };

    public Placa getDescricao() {
        return descricao;
    }

    public void setDescricao(Placa descricao) {
        this.descricao = descricao;
    }

    public Placa[] getRespostas() {
        return respostas;
    }

    /**
     * Requires respostas to be already created with enough room; there is no resizing.
     */
    public void setRespostas(int posicao, Placa placa){
        this.respostas[posicao] = placa;
    }

}
