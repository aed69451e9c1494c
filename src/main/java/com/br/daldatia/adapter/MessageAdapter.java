/*
 * Shows one card_mensagematendimento card per Message in a RecyclerView. Each card sits in a
 * MessageViewHolder whose message field is set from the position before bind runs. The list is
 * private and kept by reference, so the owner edits it through its own reference and then notifies
 * the adapter.
 */
package com.br.daldatia.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.Message;
import com.br.daldatia.viewholders.MessageViewHolder;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<Message> messages;

    /**
     * The context argument is not stored, and layouts are inflated from the parent's context.
     */
    public MessageAdapter(ArrayList<Message> messages, Context context)
    {
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_mensagematendimento, viewGroup, false);
        MessageViewHolder vh = new MessageViewHolder(v);
        return vh;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((MessageViewHolder) holder).message = messages.get(position);
        ((MessageViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return messages.size();
    }
}
