/*
 * Shows one user who liked a post, with photo, name and how long ago the like was made, and opens
 * that user's profile on tap. The Context comes from the caller rather than from the view. The
 * caller sets the public like field before bind() and before any tap.
 */
package com.br.daldatia.viewholders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.SocialPerfilActivity;
import com.br.daldatia.objects.SocialCurtida;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LikeViewHolder extends RecyclerView.ViewHolder {

    // Variaveis
    public View view;
    private Context context;

    // Dados da curtida
    public SocialCurtida like;

    // Views
    public CircleImageView photo; // Foto do paciente
    public TextView name; // Nome do paciente
    public TextView time; // Tempo decorrente

    public LikeViewHolder(View itemView, Context context) {
        super(itemView);

        // View
        this.view = itemView;
        // This context is used both to start the profile screen and, cast to Activity, to finish
        // the current screen, so it must be an Activity.
        this.context = context;

        // Obter a referencia das views
        photo = (CircleImageView) itemView.findViewById(R.id.card_sociallist_curtidas_fotopaciente);
        name = (TextView) itemView.findViewById(R.id.card_sociallist_curtidas_nome);
        time = (TextView) itemView.findViewById(R.id.card_sociallist_curtidas_minutos);

        // Listener de clique
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ação de clique
                Intent intent = new Intent(context, SocialPerfilActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("codpaciente", like.getCodPaciente());
                intent.putExtras(args);
                context.startActivity(intent);
                ((Activity) context).finish();

            }
        });

    }

    public void bind() {

        // Inflate dos dados da curtida
        Glide.with(context)
                .load(like.getUrlPaciente())
                .error(R.drawable.imagem_indisponivel)
                .into(photo);

        name.setText(like.getNomePaciente());

        // Tempo transcorrido da curtida
        try {

            // Tempo
            String dataCurtida = like.getDataCurtida();

            // Pegar tempo atual
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long timeNow = new Date().getTime();

            // Diferenca em milesimo
            long diff = timeNow - sdf.parse(dataCurtida.substring(0, 16)).getTime();
            long diffSeconds = diff / 1000;

            // StringBuilder de exibição
            StringBuilder sb = new StringBuilder();
            sb.append("há ");

            // Setar resultados
            if(DaldatiaUtils.hoursFromSeconds(diffSeconds) < 24){
                if(DaldatiaUtils.hoursFromSeconds(diffSeconds) < 1){
                    // Em minutos
                    int diffMinutes = DaldatiaUtils.minutesFromSeconds(diffSeconds) % 60;
                    // Adiciona valores a exibição
                    sb.append(diffMinutes);
                    if(diffMinutes == 1){
                        sb.append(" minuto");
                    } else {
                        sb.append(" minutos");
                    }
                } else {
                    // Em horas
                    int diffHours = DaldatiaUtils.hoursFromSeconds(diffSeconds);
                    // Adiciona valores a exibição
                    sb.append(diffHours);
                    if(diffHours == 1){
                        sb.append(" hora");
                    } else {
                        sb.append(" horas");
                    }
                }
            } else {
                // Em dias
                int diffDays = DaldatiaUtils.hoursFromSeconds(diffSeconds) / 24;
                // Adiciona valores a exibição
                sb.append(diffDays);
                if(diffDays == 1){
                    sb.append(" dia");
                } else {
                    sb.append(" dias");
                }
            }

            time.setText(sb.toString());

        } catch (Exception e) {
            time.setText("");
        }

    }

}
