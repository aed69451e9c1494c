/*
 * Shows DiarioPost items in a RecyclerView beneath an input header. Position 0 is a
 * card_social_diario_header in a DiaryPostInputViewHolder, and each later position is a
 * card_social_diario_item in a DiaryPostViewHolder. getItemCount adds one for the header, and
 * onBindViewHolder shifts post indices down by one. The host TransitionFragment goes to both
 * holder kinds, and the header receives it as an EmojiSubmitListener.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.fragments.TransitionFragment;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.viewholders.DiaryPostInputViewHolder;
import com.br.daldatia.viewholders.DiaryPostViewHolder;
import com.br.daldatia.viewholders.EmojiSubmitListener;

import java.util.ArrayList;

public class DiarioPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public ArrayList<DiarioPost> diarioPosts;
    private TransitionFragment host;
    private Context context;

    public DiarioPostAdapter(ArrayList<DiarioPost> diarioPosts, TransitionFragment host, Context context)
    {
        this.context = context;
        this.diarioPosts = diarioPosts;
        this.host = host;
    }

    public boolean isHeaderPosition(int position)
    {
        return position == 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder vh = null;

        if(viewType == 0){
            View v = LayoutInflater.from(context).inflate(R.layout.card_social_diario_header, parent, false);
            try
            {
                // The host is cast to EmojiSubmitListener here. If that cast fails, the stack
                // trace is printed and null is returned as the holder.
                vh = new DiaryPostInputViewHolder(v, (EmojiSubmitListener) host);
            }
            catch(ClassCastException e)
            {
                e.printStackTrace();
                vh = null;
            }
        }else{
            View v  = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_social_diario_item, parent, false);
            // Post holders receive the host fragment and this adapter along with their view.
            vh = new DiaryPostViewHolder(v, this.host, this);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if(holder instanceof DiaryPostViewHolder)
        {
            // position 0 is the header, so posts start at index position - 1
            ((DiaryPostViewHolder) holder).post = diarioPosts.get(position - 1);
            ((DiaryPostViewHolder) holder).bind();
        }
        else
        {
            ((DiaryPostInputViewHolder) holder).bind();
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
        // The count is one more than the number of posts. With 3 posts there are positions 0 to 3:
        // position 0 is the header and position 3 binds diarioPosts.get(2). An empty list still
        // shows the header.
        return diarioPosts.size() + 1;
    }
}
