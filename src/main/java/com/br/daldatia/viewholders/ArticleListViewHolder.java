/*
 * Holds a horizontally scrolling list of articles inside a Toro adapter row. The constructor sets
 * up the inner RecyclerView and the "see all" button. The no-argument bind() then hands the public
 * articles list to a new ArticleAdapter. The Toro bind and window callbacks do nothing, so the
 * caller must set articles and call the no-argument bind() itself.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;
import com.br.daldatia.adapter.ArticleAdapter;
import com.br.daldatia.objects.Artigo;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleListViewHolder extends im.ene.toro.ToroAdapter.ViewHolder implements Serializable {

    // Variaveis
    private View view;
    private Context context;
    private RecyclerView recycler;
    private ArticleAdapter adapter;

    // Artigos
    public ArrayList<Artigo> articles;

    // Manager
    private LinearLayoutManager layoutManager;

    public ArticleListViewHolder(View itemView) {
        super(itemView);

        this.view = itemView;
        this.context = view.getContext();

        // Cria o Recycler
        recycler = (RecyclerView) view.findViewById(R.id.recycler_content);
        // Horizontal and not reversed, so the articles scroll sideways starting from the first
        // one.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);

        // Clique do ver todos
        view.findViewById(R.id.btn_ver_todos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Seleciona o item de indice 1 da barra inferior
                ((MainActivity) context).bottomBar.selectTabAtPosition(1, true);

            }
        });

    }

    @Override
    public void bind(RecyclerView.Adapter adapter, Object payload) {

        // Sem implementacao

    }

    @Override
    public void onAttachedToWindow() {

        // Sem implementacao

    }

    @Override
    public void onDetachedFromWindow() {

        // Sem implementacao

    }

    public void bind() {

        // Cria o Adapter
        this.adapter = new ArticleAdapter(this.articles, this.context);
        this.recycler.setAdapter(adapter);

    }

}
