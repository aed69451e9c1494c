/*
 * Builds a mixed feed of SocialCard items on the toro BaseAdapter, where each card's getTipoCard
 * chooses its holder. createCardViewHolder maps TIPO_CONTEUDO, TIPO_PRIMEIRO_POST and TIPO_VIDEO
 * to their own layouts and holders, and any other type to a post card. The toro-typed
 * onBindViewHolder fills each holder. Both RecyclerView entry points forward to these two methods.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.ferramentas.ArtigoImageHelper;
import com.br.daldatia.fragments.TransitionFragment;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.objects.SocialCard;
import com.br.daldatia.viewholders.ArticleListViewHolder;
import com.br.daldatia.viewholders.SocialFirstPostViewHolder;
import com.br.daldatia.viewholders.SocialPostViewHolder2;
import com.br.daldatia.viewholders.SocialVideoViewHolder;

import java.util.ArrayList;

public class SocialCardAdapter extends im.ene.toro.BaseAdapter
{
    public ArrayList<SocialCard> cards;
    private TransitionFragment host;
    private Context context;
    /**
     * The number of random articles a content card receives each time it is bound.
     */
    private final int relatedCount = 4;

    /**
     * Starts at 1 and rises by one on every video-card bind, so rebinding a recycled or
     * re-scrolled card counts again.
     */
    public int videoCount = 1;
    public SocialPostViewHolder2 postHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType)
    {
        return createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos)
    {
        // Holders always come from createCardViewHolder, which only builds im.ene.toro.ToroAdapter.ViewHolder
        // holders, so this cast holds.
        onBindViewHolder((im.ene.toro.ToroAdapter.ViewHolder) holder, pos);
    }

    @Override
    protected Object getItem(int position) {
        return null;
    }

    public SocialCardAdapter(ArrayList<SocialCard> cards, TransitionFragment host, Context context)
    {
        this.cards = cards;
        this.host = host;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The card's own type is the view type. A value with no case of its own falls to the post
        // holder.
        return cards.get(position).getTipoCard();
    }

    public im.ene.toro.ToroAdapter.ViewHolder createCardViewHolder(ViewGroup parent, int viewType)
    {
        im.ene.toro.ToroAdapter.ViewHolder vh = null;
        switch(viewType)
        {
            case SocialCard.TIPO_CONTEUDO:
                View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_socialcontent_lista, parent, false);
                vh = new ArticleListViewHolder(v);
                break;
            case SocialCard.TIPO_PRIMEIRO_POST:
                View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_social_primeiro_post, parent, false);
                vh = new SocialFirstPostViewHolder(v2);
                break;
            case SocialCard.TIPO_VIDEO:
                View v3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_social_video, parent, false);
                vh = new SocialVideoViewHolder(v3);
                break;
            // Any unmatched type, including unknown ones, gets a card_socialpost layout and a
            // SocialPostViewHolder2 that also receives the host fragment and this adapter.
            default:
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_socialpost, parent, false);
                vh = new SocialPostViewHolder2(v1, this.host, this);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(im.ene.toro.ToroAdapter.ViewHolder holder, int pos)
    {
        super.onBindViewHolder(holder, pos);
        if(holder instanceof ArticleListViewHolder)
        {
            ((ArticleListViewHolder) holder).articles = this.loadRelatedArticles();
            ((ArticleListViewHolder) holder).bind();
        }
        else if(holder instanceof SocialFirstPostViewHolder)
        {
            // nothing to bind for the first-post card
        }
        else if(holder instanceof SocialVideoViewHolder)
        {
            ((SocialVideoViewHolder) holder).card = cards.get(pos);
            ((SocialVideoViewHolder) holder).loadMedia();
            videoCount++;
        }
        else
        {
            ((SocialPostViewHolder2) holder).card = cards.get(pos);
            ((SocialPostViewHolder2) holder).bind();
        }
    }

    @Override
    public int getItemCount()
    {
        return cards.size();
    }

    private ArrayList<Artigo> loadRelatedArticles()
    {
        // A new ArtigoImageHelper is made on each call and asked for relatedCount, that is 4,
        // random articles.
        return new ArtigoImageHelper(context).getRandomArtigos(relatedCount);
    }
}
