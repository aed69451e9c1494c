/*
 * Lists Artigo items in a RecyclerView and draws position 0 differently. getItemViewType maps
 * position 0 to type 0 and every other position to 1. onCreateViewHolder turns type 0 into a
 * card_content_header in an ArticleGridViewHolder and type 1 into a card_content_item in an
 * ArticleViewHolder. The header shows articles.get(0) itself rather than adding an extra row, so
 * the item count equals the list size.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.viewholders.ArticleGridViewHolder;
import com.br.daldatia.viewholders.ArticleViewHolder;

import java.util.ArrayList;

public class ArticleListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ArrayList<Artigo> articles;
    private Context context;

    public ArticleListAdapter(ArrayList<Artigo> articles, Context context)
    {
        this.context = context;
        this.articles = articles;
    }

    /**
     * Only position 0 counts as the header; an empty list has no positions and so shows no header.
     */
    public boolean isHeaderPosition(int position)
    {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;

        if(viewType == 0){
            View v = LayoutInflater.from(context).inflate(R.layout.card_content_header, parent, false);
            vh = new ArticleGridViewHolder(v);
        }else{
            View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_content_item, parent, false);
            vh = new ArticleViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Branching on the holder class matches whatever onCreateViewHolder built for that
        // position's view type.
        if(holder instanceof ArticleGridViewHolder)
        {
            ((ArticleGridViewHolder) holder).article = articles.get(position);
            ((ArticleGridViewHolder) holder).bind();
        }
        else
        {
            ((ArticleViewHolder) holder).article = articles.get(position);
            ((ArticleViewHolder) holder).bind();
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public int getItemCount()
    {
        return articles.size();
    }
}
