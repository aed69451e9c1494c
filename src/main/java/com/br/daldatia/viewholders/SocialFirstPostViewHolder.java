/*
 * Shows a row with a create-first-post button. Tapping it asks the hosting MainActivity to
 * collapse its floating menu. Binding, attach and detach do nothing, because the row shows no
 * per-item data.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.br.daldatia.MainActivity;
import com.br.daldatia.R;

public class SocialFirstPostViewHolder extends im.ene.toro.ToroAdapter.ViewHolder {

    private View view;
    private Context context;

    /**
     * Casts the view's context, so the tap only works when the row is inflated inside a
     * MainActivity. Any other host throws ClassCastException here.
     */
    private void createFirstPost(){

        ((MainActivity)context).collapseFloatingMenu();
    }

    public SocialFirstPostViewHolder(View itemView) {
        super(itemView);

        view = itemView;
        context = view.getContext();

        view.findViewById(R.id.btn_criar_primeiro_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                createFirstPost();
            }
        });

    }

    @Override
    public void bind(RecyclerView.Adapter a, Object payload) {
        //NADA
    }

    @Override
    public void onAttachedToWindow() {
        //NADA
    }

    @Override
    public void onDetachedFromWindow() {
        //NADA
    }
}
