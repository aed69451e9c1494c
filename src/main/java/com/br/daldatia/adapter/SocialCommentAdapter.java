/*
 * Shows one card_sociallist_comentario card per SocialComentario in a RecyclerView. Each bind
 * gives the CommentViewHolder this adapter and the comment at its position, then calls bind.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.SocialComentario;
import com.br.daldatia.viewholders.CommentViewHolder;

import java.util.ArrayList;

public class SocialCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Starts at -1, which matches no row index. This class never changes it after construction.
     */
    public int selectedPosition;
    public ArrayList<SocialComentario> comments;
    private Context context;

    public SocialCommentAdapter(ArrayList<SocialComentario> comments, Context context)
    {
        this.comments = comments;
        this.context = context;
        this.selectedPosition = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_sociallist_comentario, parent, false);
        CommentViewHolder vh = new CommentViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((CommentViewHolder) holder).commentAdapter = this;
        ((CommentViewHolder) holder).comment = comments.get(position);
        ((CommentViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return comments.size();
    }
}
