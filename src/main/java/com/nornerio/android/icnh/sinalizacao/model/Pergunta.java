/*
 * Holds a question's subject and its array of answer options. writeToParcel writes the subject
 * with writeValue and the answers as a typed array; the Parcel constructor rebuilds the answers
 * with Placa.CREATOR. The only constructor takes a Parcel, and passing null gives a question with
 * both fields null, to be filled through the setter and the public respostas field.
 */
package com.nornerio.android.icnh.sinalizacao.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A question about a sign of type T, with its answer options; parcelling requires T to be the
 * model Placa.
 */
public class Pergunta<T> implements Parcelable {

    private T descricao;
    public T[] respostas;

    /**
     * With a null source both fields stay null, so setRespostas throws until respostas is assigned
     * directly.
     */
    public Pergunta(Parcel source) {
        super();
        if(source != null){
            // Placa's class loader lets readValue find Placa.CREATOR for a subject that writeValue
            // stored as a Parcelable.
            descricao = (T) source.readValue(Placa.class.getClassLoader());
            respostas = (T[]) source.createTypedArray(Placa.CREATOR);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(descricao);
        // writeTypedArray writes each element through its own writeToParcel, matching
        // createTypedArray with Placa.CREATOR on the read side.
        dest.writeTypedArray((Placa[]) respostas, 0);
    }

    public static final Parcelable.Creator<Pergunta> CREATOR = new Parcelable.Creator<Pergunta>() {

        public Pergunta createFromParcel(Parcel source) {
            return new Pergunta(source);
        }

        public Pergunta[] newArray(int size) {
            return new Pergunta[size];
        }
    };

    public T getDescricao() {
        return descricao;
    }

    public void setDescricao(T descricao) {
        this.descricao = descricao;
    }

    public T[] getRespostas() {
        return respostas;
    }

    /**
     * Replaces a single slot; posicao must lie within the length of respostas.
     */
    public void setRespostas(int posicao, T placa){
        this.respostas[posicao] = placa;
    }

}
