/*
 * Backs a list widget with a fixed pair of option labels set in the constructor. getView inflates
 * popup_alarm_options as a TextView and writes the label at index i into it. Each call inflates a
 * new view and ignores the recycled one passed in.
 */
package com.br.daldatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.br.daldatia.R;

public class AlarmOptionsAdapter extends BaseAdapter
{

    private Context context;
    private String[] options;

    public AlarmOptionsAdapter(Context context)
    {
        this.context = context;
        options = new String[]{"Alterar", "Excluir"};
    }

    @Override
    public int getCount()
    {
        return options.length;
    }

    @Override
    public Object getItem(int i)
    {
        return options[i];
    }

    @Override
    public long getItemId(int i)
    {
        // The id is the index itself, so it is 0 or 1.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        TextView v = (TextView)LayoutInflater.from(context).inflate(R.layout.popup_alarm_options, null);
        v.setText(options[i]);
        return v;
    }
}
