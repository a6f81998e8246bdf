package com.nornerio.android.icnh.sinalizacao.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the database.json asset: the list of every sign.
 */
public class Placas {

    @SerializedName("placas")
    @Expose
    private List<Placa> placas = new ArrayList<>();

    public List<Placa> getPlacas() {
        return placas;
    }
}
