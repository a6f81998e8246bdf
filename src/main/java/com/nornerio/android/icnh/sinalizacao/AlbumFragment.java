/*
 * Shows one group's part of the saved album as a vertical list. onCreate turns the ARG_GRUPO int
 * into text, reads the album and keeps, in album order, the items whose group text matches.
 * onCreateView then gives a RecyclerView the inner adapter, which reads that same list by
 * position. The list is filled only in onCreate, so the rows show the album as it stood when the
 * fragment was created.
 */
package com.nornerio.android.icnh.sinalizacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nornerio.android.icnh.sinalizacao.model.Album;
import com.nornerio.android.icnh.sinalizacao.model.AlbumItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Album tab of the group in ARG_GRUPO: lists that group's items of the saved album. An item
 * answered right in either mode shows its sign's image and description; one not yet answered
 * shows a plain placeholder instead.
 */
public class AlbumFragment extends Fragment {

    private final List<AlbumItem> mItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group is compared as text: ARG_GRUPO 2 becomes "2" and matches items whose
        // getGrupo() is "2". The fragment must be created with arguments that hold ARG_GRUPO.
        String grupo = String.valueOf(getArguments().getInt("ARG_GRUPO"));
        for (AlbumItem item : new Album(getContext(), Album.SAVE_STRING).getAlbum()) {
            if (item.getGrupo().equals(grupo))
                mItems.add(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.album_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(new MyAdapter());
        return view;
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            AlbumItem item = mItems.get(position);
            // An item answered right in only one of the two modes is still shown in full.
            if (item.isFacil() || item.isDificil()) {
                holder.TxtDescricao.setText(item.getDescricao());
                // The drawable is found by name from the lowercased code, so code "R_02" loads
                // R.drawable.r_02.
                holder.ImgPlaca.setImageResource(getResources().getIdentifier(
                        item.getCodigo().toLowerCase(), "drawable", requireContext().getPackageName()));
            } else {
                // Both branches set both views because rows are reused; without this branch a
                // recycled row could keep another sign's text and image.
                holder.TxtDescricao.setText("");
                holder.ImgPlaca.setImageResource(android.R.color.darker_gray);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView TxtDescricao;
            ImageView ImgPlaca;

            ViewHolder(View itemView) {
                super(itemView);
                // The views are looked up once per row here, not on every bind.
                TxtDescricao = itemView.findViewById(R.id.txtDescricao);
                ImgPlaca = itemView.findViewById(R.id.imgPlaca);
            }
        }
    }
}
