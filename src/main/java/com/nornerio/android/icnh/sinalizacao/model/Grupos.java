/*
 * Lists the sign groups. Each group has a numeric code and two string resource ids, one for its
 * display name and one for a details text. getGrupo turns a code back into its constant, and
 * toString looks the name up through the application context.
 */
package com.nornerio.android.icnh.sinalizacao.model;

import com.nornerio.android.icnh.sinalizacao.App;
import com.nornerio.android.icnh.sinalizacao.R;

public enum Grupos {

    /**
     * The codes are distinct powers of two (1, 2, 4 up to 256), so each has exactly one bit set.
     * getGrupo compares whole values, so a sum such as 3 matches no constant and returns null.
     */
    ADVERTENCIA(1, R.string.advertencia, R.string.detalhes_adv),
    REGULAMENTACAO(2, R.string.regulamentacao, R.string.detalhes_reg),
    OBRAS(4, R.string.obras, R.string.detalhes_obr),
    AUXILIARES(8, R.string.auxiliares, R.string.detalhes_aux),
    ATRATIVOS_TURISTICOS(16, R.string.atrativos_turisticos, R.string.detalhes_atr),
    PEDESTRES_DEF_FISICOS(32, R.string.pedestres_e_deficientes_fisicos, R.string.detalhes_aux),
    IDENTIFICACAO(64, R.string.identificacao, R.string.detalhes_ide),
    ORIENTACAO(128, R.string.orientacao, R.string.detalhes_ori),
    POSTOS_DE_FISCALIZACAO(256, R.string.fiscalizacao, R.string.detalhes_fis);

    /**
     * name and details hold resource ids, not text.
     */
    private int name;
    private int value;
    private int details;

    Grupos(int value, int name, int details) {
        this.value = value;
        this.name = name;
        this.details = details;
    }

    public static Grupos getGrupo(int value) {
        for (Grupos grupos: values()) {
            if(grupos.getValue() == value) {
                return grupos;
            }
        }
        // Any code that matches no constant, such as 0 or 512, gives null.
        return null;
    }

    @Override
    public String toString() {
        // The text is looked up on every call through App.getContext().
        return App.getContext().getResources().getString(name);
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the resource id of the details string, which the caller still has to resolve.
     */
    public int getDetails() {
        return this.details;
    }
}
