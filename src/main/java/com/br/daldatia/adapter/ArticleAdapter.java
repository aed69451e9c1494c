/*
 * Shows one card per Artigo in a RecyclerView, each a card_socialcontent_item layout held by an
 * ArticleViewHolder2. onBindViewHolder sets the holder's article from the position and calls bind.
 * The articles list is public and kept by reference, so an owner can change it in place and then
 * notify the adapter.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.viewholders.ArticleViewHolder2;

import java.util.ArrayList;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ArrayList<Artigo> articles;
    private Context context;

    public ArticleAdapter(ArrayList<Artigo> articles, Context context)
    {
        this.context = context;
        this.articles = articles;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With attachToRoot false, the RecyclerView adds the card itself, while the parent still
        // gives the card its layout params.
        View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_socialcontent_item, parent, false);
        ArticleViewHolder2 vh = new ArticleViewHolder2(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((ArticleViewHolder2) holder).article = articles.get(position);
        ((ArticleViewHolder2) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return articles.size();
    }
}
