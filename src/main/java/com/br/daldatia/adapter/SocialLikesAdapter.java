/*
 * Shows one card_sociallist_curtidas card per SocialCurtida in a RecyclerView. Each LikeViewHolder
 * is built with the adapter's context, and on each bind it gets the like at its position before
 * bind runs. The likes list is public and kept by reference.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.SocialCurtida;
import com.br.daldatia.viewholders.LikeViewHolder;

import java.util.ArrayList;

public class SocialLikesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ArrayList<SocialCurtida> likes;
    private Context context;

    public SocialLikesAdapter(ArrayList<SocialCurtida> likes, Context context)
    {
        this.likes = likes;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sociallist_curtidas, parent, false);
        // The holder gets the context passed to the constructor, although the layout itself is
        // inflated from the parent's context.
        LikeViewHolder vh = new LikeViewHolder(v, this.context);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((LikeViewHolder) holder).like = likes.get(position);
        ((LikeViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return likes.size();
    }
}
