/*
 * Shows the signs of one group in a vertical RecyclerView. onCreate fills mRecyclerViewItems in
 * one of two ways: from the saved-state bundle, or, on first creation, by parsing the bundled
 * database.json asset with Gson and keeping the entries whose group matches mGrupo.
 * onSaveInstanceState writes the Placa entries back, so a recreated fragment skips the asset read.
 * onCreateView hands that same list to MyAdapter, which inflates one row per entry, loads the
 * row's drawable by name through reflection and opens DetalhesActivity on tap. The list is typed
 * Object so ad rows could sit among the signs, but getItemViewType always reports a regular item.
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

import androidx.annotation.NonNull;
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

/**
 * List of the signs that belong to one group
 */
public class MainFragment extends Fragment {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; getItemViewType here only ever returns ITEM_VIEW_TYPE.
     */
    private final static int ITEM_VIEW_TYPE = 0;
    private final  static int AD_VIEW_TYPE = 1;

    /**
     * Rows backing the adapter, filled in onCreate so they are ready before onCreateView builds
     * the adapter. It holds Placa objects, typed Object so other row kinds can share the list.
     */
    private ArrayList<Object> mRecyclerViewItems = new ArrayList<>();
    /**
     * Group number read from the arguments; each Placa group is compared against it as text.
     */
    public int mGrupo;
    /**
     * Name of the SharedPreferences file that PreferenciasActivity reads and writes its flags in.
     */
    public static final String PREFS = "MySinalizacoesPrefs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must have been set before this runs. If the ARG_GRUPO key is missing, getInt
        // yields 0.
        mGrupo = getArguments().getInt("ARG_GRUPO");

        // Restoring from the bundle avoids reparsing the asset after recreation; the key exists
        // only if onSaveInstanceState ran earlier.
        if (savedInstanceState != null && savedInstanceState.containsKey("save")) {
            ArrayList<Placa> list = savedInstanceState.getParcelableArrayList("save");
            mRecyclerViewItems.addAll(list);
        } else {
            PrepareData(getContext());
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Only Placa rows are parcelable, so any other row objects are left out of the saved
        // state.
        ArrayList<Placa> list = new ArrayList<>();
        for (Object obj:mRecyclerViewItems) {
            if (obj instanceof Placa)
                list.add((Placa)obj);
        }

        outState.putParcelableArrayList("save", list);
        super.onSaveInstanceState(outState);
    }

    /**
     * Parses the whole asset into Placas and replaces the row list with the matching signs. Any
     * failure, such as a missing asset or malformed JSON, is printed and caught, leaving the list
     * as it was, which is empty on first creation.
     */
    private void PrepareData(Context context) {

        Gson gson = new Gson();
        BufferedReader reader = null;

        // Read file in from the assets folder
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open("database.json")));

            Placas placas = gson.fromJson(reader, Placas.class);

            if (placas != null) {
                // Cleared first so a repeated call does not duplicate rows.
                mRecyclerViewItems.clear();

                for (Placa placa : placas.getPlacas()) {
                    // Each group is matched case-insensitively against mGrupo written as a decimal
                    // string. For example, mGrupo 3 matches a grupo of "3" but not "03".
                    if (placa.getGrupo().equalsIgnoreCase(String.valueOf(mGrupo))) {
                        mRecyclerViewItems.add(placa);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and asset stream it
            // wraps.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // Must be set True if all list elements have the same height
        recyclerView.setHasFixedSize(true);

        // Improve list performance
        recyclerView.setItemViewCacheSize(40);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // Use a linear layout manager
        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Specify the adapter
        MyAdapter mAdapter = new MyAdapter(mRecyclerViewItems);
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    /**
     * Adapter over the fragment's row list. Each row's id is its position, and every row is bound
     * as a sign.
     */
    public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        MyAdapter(ArrayList<Object> recyclerViewItems) {
            // With stable ids, RecyclerView can match views to rows across data changes; here the
            // ids are simply the positions from getItemId.
            this.setHasStableIds(true);
            // Points the outer field at the given list. onCreateView passes that same object, so
            // the fragment and adapter share one list.
            mRecyclerViewItems = recyclerViewItems;
        }

        // Create new views (invoked by the layout manager)
        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than AD_VIEW_TYPE falls through to the regular sign row.
            switch (viewType) {
                case AD_VIEW_TYPE:
                    View adLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ads_row, parent, false);
                    return new AdViewHolder(adLayoutView);
                case ITEM_VIEW_TYPE:
                default:
                    // create a new view
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
                    return new ItemViewHolder(v);
            }
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, int position) {

            switch (getItemViewType(position)) {
                case ITEM_VIEW_TYPE:  // Fetch a regular list item
                    ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

                    // Get element from your dataset at this position and replace the
                    // contents of the view with that element
                    Placa placa = (Placa) mRecyclerViewItems.get(position);

                    // Held in locals so the click lambda captures this row's code and group at
                    // bind time.
                    final String FCodigo = placa.getCodigo();
                    final String FGrupo = placa.getGrupo();
                    itemViewHolder.TxtDescricao.setText(placa.getDescricao());
                    // The drawable is found by the lowercased sign code. For example, a code "A1"
                    // resolves to the field R.drawable.a1.
                    itemViewHolder.ImgPlaca.setImageResource(getResId(placa.getCodigo().toLowerCase(), R.drawable.class));

                    // Set OnClickListener to the whole view container
                    itemViewHolder.itemView.setOnClickListener(v -> {
                        final Context context = v.getContext();

                        final Intent intent = new Intent(context, DetalhesActivity.class);

                        // Both extras are Strings; ARG_POS carries the sign code, not a list
                        // position.
                        intent.putExtra("ARG_GRUPO", FGrupo);
                        intent.putExtra("ARG_POS", FCodigo);
                        context.startActivity(intent);
                    });

                    break;
                case AD_VIEW_TYPE:
                default:  // Nothing to bind for other rows
                    break;
            }}

        //region [Methods]
        // Looks up a drawable resource id by its field name
        int getResId(String nomePlaca, Class<?> drawableClass) {
            // Reads the static int field named nomePlaca from the given R class. For a static
            // field, the object passed to getInt is ignored. Returns -1 when no such field exists
            // or it cannot be read.
            try {
                Field field = drawableClass.getDeclaredField(nomePlaca);
                return field.getInt(field);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }
        //endregion

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts every entry in the shared list, whatever its type.
            return mRecyclerViewItems.size();
        }

        // Get the respective ID of whichever row you need. In this case, there is no ID, so consider the index as ID
        @Override
        public long getItemId(int position) {
            return position;
        }

        // Every row is a regular item
        @Override
        public int getItemViewType(int position) {
            return ITEM_VIEW_TYPE;
        }

        // View holder for an ad row
        class AdViewHolder extends RecyclerView.ViewHolder {
            /**
             * Bare holder for the ads_row layout; onBindViewHolder binds nothing to it.
             */
            AdViewHolder(View view) {
                super(view);
            }
        }

        // View holder(regular) containing the Views to be bound with the regular item
        class ItemViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looked up once in the constructor, so binding does not repeat findViewById.
             */
            private TextView TxtDescricao;
            private ImageView ImgPlaca;

            ItemViewHolder(View view) {
                super(view);
                TxtDescricao = view.findViewById(R.id.txtDescricao);
                ImgPlaca = view.findViewById(R.id.imgPlaca);
            }
        }
    }
}
