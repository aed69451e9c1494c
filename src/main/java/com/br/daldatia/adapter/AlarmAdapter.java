/*
 * Shows one card per Alarme in a RecyclerView: onCreateViewHolder inflates card_alarm into an
 * AlarmViewHolder, and onBindViewHolder gives that holder the Alarme at its position, then calls
 * bind. The list is kept by reference, not copied, so the owner's later edits show once the
 * adapter is notified.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.viewholders.AlarmViewHolder;

import java.util.ArrayList;

public class AlarmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context context;
    private ArrayList<Alarme> alarms;

    public AlarmAdapter(ArrayList<Alarme> alarms, Context context)
    {
        this.context = context;
        this.alarms = alarms;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // With attachToRoot false, the RecyclerView attaches the card itself, while parent still
        // supplies the card's layout params.
        View v  = LayoutInflater.from(this.context).inflate(R.layout.card_alarm, parent, false);
        AlarmViewHolder vh = new AlarmViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ((AlarmViewHolder) holder).alarme = alarms.get(position);
        ((AlarmViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return alarms.size();
    }
}
