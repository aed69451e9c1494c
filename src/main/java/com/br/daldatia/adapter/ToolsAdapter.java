/*
 * Shows one card_tools card per ToolItem in a RecyclerView. onBindViewHolder sets the
 * ToolViewHolder's tool from the position and calls bind, and the item count is the list size.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.ToolItem;
import com.br.daldatia.viewholders.ToolViewHolder;

import java.util.ArrayList;

public class ToolsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    /**
     * The list is kept by reference, not copied, so the owner's later edits show after a notify.
     */
    private ArrayList<ToolItem> tools;

    public ToolsAdapter(ArrayList<ToolItem> tools, Context context)
    {
        this.context = context;
        this.tools = tools;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflates from the stored context rather than the parent's. With attachToRoot false, the
        // RecyclerView adds the card itself.
        View v  = LayoutInflater.from(this.context).inflate(R.layout.card_tools, parent, false);
        ToolViewHolder vh = new ToolViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((ToolViewHolder) holder).tool = tools.get(position);
        ((ToolViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return tools.size();
    }
}
