/*
 * Shows one card_socialperfil card per SocialPost in a RecyclerView. Every holder is a
 * SocialPostViewHolder built with this adapter, and binding sets its post from the position before
 * calling bind.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.SocialPost;
import com.br.daldatia.viewholders.SocialPostViewHolder;

import java.util.ArrayList;

public class SocialPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * The list is public and kept by reference, so changes made through it show only after the
     * adapter is notified.
     */
    public ArrayList<SocialPost> posts;

    public SocialPostAdapter(ArrayList<SocialPost> posts, Context context)
    {
        this.posts = posts;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position reports type 1, so all rows share one holder pool and onCreateViewHolder
        // can ignore viewType.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_socialperfil, parent, false);
            vh = new SocialPostViewHolder(v, this);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((SocialPostViewHolder) holder).post = posts.get(position);
        ((SocialPostViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return posts.size();
    }
}
