/*
 * Shows one card per RegistroDiario in a RecyclerView. Each card_dailymonitoringhistoric layout
 * goes into a DailyRecordViewHolder, and each bind sets the holder's record from the position
 * before calling bind. The records list is public and kept by reference.
 */
package com.br.daldatia.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.br.daldatia.R;
import com.br.daldatia.activities.DailyMonitoringHistoricActivity;
import com.br.daldatia.objects.RegistroDiario;
import com.br.daldatia.viewholders.DailyRecordViewHolder;

import java.util.ArrayList;

public class DailyHistoricAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private DailyMonitoringHistoricActivity activity;

    public ArrayList<RegistroDiario> records;

    public DailyHistoricAdapter(ArrayList<RegistroDiario> records, DailyMonitoringHistoricActivity activity)
    {
        this.records = records;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_dailymonitoringhistoric, parent, false);
            // Each holder receives the host activity along with its view, which ties this adapter
            // to DailyMonitoringHistoricActivity.
            DailyRecordViewHolder vh = new DailyRecordViewHolder(view, this.activity);
            return vh;
    }

    /**
     * TargetApi only silences lint's API-level check on this method and adds no runtime guard.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
            ((DailyRecordViewHolder) holder).record = records.get(pos);
            ((DailyRecordViewHolder) holder).bind();
    }

    @Override
    public int getItemCount()
    {
        return records.size();
    }
}
