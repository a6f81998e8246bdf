/*
 * Lists sign subgroup codes such as "A1.1" or "R4", each linked to a string resource for its
 * display name. getGrupo finds a constant by its code string, and toString turns the resource into
 * text through the application context.
 */
package com.nornerio.android.icnh.sinalizacao.model;

import com.nornerio.android.icnh.sinalizacao.App;
import com.nornerio.android.icnh.sinalizacao.R;

public enum GruposSinais {

    /**
     * Java identifiers cannot contain dots, so the constant names use an underscore where the code
     * has a dot: A1_1 has the value "A1.1".
     */
    A1("A1", R.string.A1),
    A1_1("A1.1", R.string.A1_1),
    A1_2("A1.2", R.string.A1_2),
    A2("A2", R.string.A2),
    A3("A3", R.string.A3),
    A4("A4", R.string.A4),
    A5("A5", R.string.A5),
    A6("A6", R.string.A6),
    A7("A7", R.string.A7),
    A8("A8", R.string.A8),
    A9("A9", R.string.A9),
    A10("A10", R.string.A10),
    A11("A11", R.string.A11),
    A12("A12", R.string.A12),
    R1("R1", R.string.R1),
    R2("R2", R.string.R2),
    R3("R3", R.string.R3),
    R4("R4", R.string.R4),
    R4_1("R4.1", R.string.R4_1),
    R4_2("R4.2", R.string.R4_2),
    R5("R5", R.string.R5),
    R5_1("R5.1", R.string.R5_1),
    R5_2("R5.2", R.string.R5_2),
    R5_3("R5.3", R.string.R5_3),
    R6("R6", R.string.R6),
    R7("R7", R.string.R7),
    R8("R8", R.string.R8);

    /**
     * name is a resource id, and value is the code compared by getGrupo.
     */
    private int name;
    private String value;

    GruposSinais(String value, int name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Exact, case-sensitive match on the code: "R4.1" gives R4_1, while "r4.1" or null give null,
     * since equals(null) is false.
     */
    public static GruposSinais getGrupo(String value) {
        for (GruposSinais grupos: values()) {
            if(grupos.getValue().equals(value)) {
                return grupos;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Resolved on every call through App.getContext().
        return App.getContext().getResources().getString(name);
    }

    public String getValue() {
        return value;
    }
}
