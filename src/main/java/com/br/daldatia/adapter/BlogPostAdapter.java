/*
 * Shows one card_blog card per BlogPost in a RecyclerView. onBindViewHolder passes the post at the
 * position straight to BlogPostViewHolder.bind rather than setting a field first. The blogPosts
 * list is public and kept by reference.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.BlogPost;
import com.br.daldatia.viewholders.BlogPostViewHolder;

import java.util.ArrayList;

public class BlogPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    public ArrayList<BlogPost> blogPosts;

    public BlogPostAdapter(Context context, ArrayList<BlogPost> blogPosts)
    {
        this.context = context;
        this.blogPosts = blogPosts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With a null root, the layout attributes on card_blog's root element are dropped, and the
        // RecyclerView's layout manager supplies default layout params instead.
        View v = LayoutInflater.from(context).inflate(R.layout.card_blog, null);
        BlogPostViewHolder vh = new BlogPostViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((BlogPostViewHolder) holder).bind(blogPosts.get(position));
    }

    @Override
    public int getItemCount()
    {
        return blogPosts.size();
    }
}
