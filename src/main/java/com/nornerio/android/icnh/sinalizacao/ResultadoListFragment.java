/*
 * Lists the Placa records whose codes arrive in the "ARG_SINALIZACOES" argument. onCreate restores
 * the filtered list from saved state when it is there; otherwise it reads the bundled
 * database.json with Gson and keeps each record whose code matches one of the codes, ignoring
 * case. onCreateView hands that same list to MyAdapter, which binds each record's description and
 * a drawable found by reflection from its lowercased code. Tapping a row opens DetalhesActivity
 * with the record's group and code. An empty list hides the RecyclerView and shows the empty view
 * instead.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.nornerio.android.icnh.sinalizacao.model.Placa;
import com.nornerio.android.icnh.sinalizacao.model.Placas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ResultadoListFragment extends Fragment{

    /**
     * The filtered list. It is saved in onSaveInstanceState, so recreation skips parsing the JSON
     * again, and the adapter shares the same instance.
     */
    private ArrayList<Placa> mPlacas = new ArrayList<>();
    private ArrayList<String> sinalizacoes = new ArrayList<>();

    public ResultadoListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sinalizacoes = getArguments().getStringArrayList("ARG_SINALIZACOES");
        // The saved list comes first; the codes are still read from the arguments, but they are
        // used only when the list has to be rebuilt.
        if(savedInstanceState != null && savedInstanceState.containsKey("saveResultado")){
            mPlacas = savedInstanceState.getParcelableArrayList("saveResultado");
        } else {
            PrepareData(getContext());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("saveResultado", mPlacas);
        super.onSaveInstanceState(outState);
    }

    /**
     * The outer loop follows the database order, so rows appear in database order rather than
     * argument order. A code repeated in the arguments adds its record twice. Any exception is
     * only printed, which leaves the list empty or partly filled.
     */
    private void PrepareData(Context context) {
        Gson gson = new Gson();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open("database.json")));
            Placas placas = gson.fromJson(bufferedReader, Placas.class);
            if(placas != null) {
                // The list is cleared before matches are added, so this method does not append to
                // earlier contents.
                mPlacas.clear();
                for (Placa placa : placas.getPlacas()) {
                    for (String value: sinalizacoes
                         ) {
                        if (placa.getCodigo().equalsIgnoreCase(value))
                            mPlacas.add(placa);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    // Closing the BufferedReader also closes the wrapped asset stream.
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resultadolist, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.resultado_recycler_view);
        recyclerView.setHasFixedSize(true);

        TextView textView = view.findViewById(R.id.empty_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter reads mPlacas directly, with no copy.
        MyAdapter mAdapter = new MyAdapter(mPlacas);
        recyclerView.setAdapter(mAdapter);

        if (mPlacas.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        }


        return view;
    }




    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<Placa> mDataset;

        MyAdapter(List<Placa> dataset) {
            mDataset = dataset;
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row, parent, false);

            return new ViewHolder(getContext(), view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final Placa placa = mDataset.get(position);
            final String codigo = placa.getCodigo();
            final String grupo = placa.getGrupo();
            holder.TxtDescricao.setText(placa.getDescricao());
            // The drawable field name is the lowercased code; for example, code "A1" looks up
            // R.drawable.a1.
            holder.ImgPlaca.setImageResource(getResId(placa.getCodigo().toLowerCase(), R.drawable.class));
            holder.itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent i = new Intent(context, DetalhesActivity.class);
                // DetalhesActivity receives the record's group and its code, which is passed under
                // the key "ARG_POS".
                i.putExtra("ARG_GRUPO", grupo);
                i.putExtra("ARG_POS", codigo);
                context.startActivity(i);
            });
        }

        /**
         * Reads a static int field of the given class by name. On any failure, such as a missing
         * field, it prints the stack trace and returns -1.
         */
        int getResId(String resName, Class<?> c) {

            try {
                Field idField = c.getDeclaredField(resName);
                return idField.getInt(idField);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView TxtDescricao;
            final View mView;
            ImageView ImgPlaca;

            /**
             * The holder finds its description and image views once, so binding only sets their
             * content.
             */
            ViewHolder(Context context, View itemView) {
                super(itemView);
                mView = itemView;

                TxtDescricao = itemView.findViewById(R.id.txtDescricao);
                ImgPlaca = itemView.findViewById(R.id.imgPlaca);
            }
        }
    }
}
