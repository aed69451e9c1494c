/*
 * Shows one social comment with the author's photo, name, text with web links and a relative age
 * such as "há 2 horas". The caller sets the public comment field before bind() and before any tap.
 * The constructor's listeners read that field when clicked: one opens the author's profile, and
 * the other goes through showReportDialog to an options dialog whose single entry opens the report
 * screen with the comment.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.SocialDenunciaDialogActivity;
import com.br.daldatia.activities.SocialPerfilActivity;
import com.br.daldatia.adapter.SocialCommentAdapter;
import com.br.daldatia.objects.SocialComentario;
import com.bumptech.glide.Glide;

import com.br.daldatia.views.OptionsDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    // Variaveis
    public View view;
    private Context context;

    // Dados do comentario
    public SocialComentario comment;

    // Instancia do adapter
    public SocialCommentAdapter commentAdapter;

    // Views
    public CircleImageView photo; // Foto do paciente
    public TextView name; // Nome do paciente
    public TextView time; // Data e hora
    public TextView text; // Texto
    private ImageView reportButton; // Botao de opcoes

    public CommentViewHolder(View itemView) {
        super(itemView);

        view = itemView;
        context = view.getContext();

        // Obter a referencia das views
        photo = (CircleImageView) itemView.findViewById(R.id.card_sociallist_fotopaciente);
        name = (TextView) itemView.findViewById(R.id.card_sociallist_nome);
        time = (TextView) itemView.findViewById(R.id.card_sociallist_minutos);
        text = (TextView) itemView.findViewById(R.id.card_sociallist_comentario);
        reportButton = (ImageView) itemView.findViewById(R.id.card_sociallist_denunciar);

        // Clique para visualizar perfil do usuario
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SocialPerfilActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("codpaciente", comment.getCodPaciente());
                intent.putExtras(args);
                context.startActivity(intent);
            }
        });

        // Clique para denunciar comentário
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });

    }

    public void bind() {

        // Inflate dos dados do comentario
        Glide.with(context)
                .load(comment.getUrlPerfil())
                .error(R.drawable.imagem_indisponivel)
                .dontAnimate()
                .into(photo);

        name.setText(comment.getNomePaciente());
        text.setText(comment.getDescricao());

        // Linkificar textos
        Linkify.addLinks(text, Linkify.WEB_URLS);

        // Tempo transcorrido do comentario
        try {
            // Tempo
            String dataComentario = comment.getDataComentario();

            // Pegar tempo atual
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            long timeNow = calendar.getTimeInMillis();

            // Diferenca em milesimo
            long diff = timeNow - sdf.parse(dataComentario.substring(0, 16)).getTime();

            // Calcula dias, horas e minutos
            int diffDays = (int) (diff / (24 * 60 * 60 * 1000));
            int diffHours = (int) (diff / (60 * 60 * 1000));
            int diffMinutes = (int) ((diff / (60 * 1000)) % 60);

            if (diffDays > 0) {
                if (diffDays == 1) {
                    time.setText("há " + diffDays + " dia");
                } else {
                    time.setText("há " + diffDays + " dias");
                }
            } else {
                if (diffHours > 0) {
                    if (diffHours == 1) {
                        time.setText("há " + diffHours + " hora");
                    } else {
                        time.setText("há " + diffHours + " horas");
                    }
                } else {
                    // Reached only when both days and hours are 0, so the gap is under an hour and
                    // the modulo leaves it unchanged. A gap under a minute shows "há 0 minutos".
                    if (diffMinutes == 1) {
                        time.setText("há " + diffMinutes + " minuto");
                    } else {
                        time.setText("há " + diffMinutes + " minutos");
                    }
                }
            }
        } catch (Exception e) {
            time.setText("");
        }

    }

    private void showReportDialog() {

        final OptionsDialog dialog = new OptionsDialog();
        dialog.addOption(R.drawable.icon_denunciar, 0, "Denunciar comentário", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fechar o dialogo
                dialog.dismiss();

                Intent intent = new Intent(context, SocialDenunciaDialogActivity.class);
                Bundle args = new Bundle();
                args.putSerializable("comentario", comment);
                // The report screen receives the comment itself together with the report type code
                // 2.
                args.putSerializable("tipodenuncia", 2);
                intent.putExtras(args);
                context.startActivity(intent);
            }
        });
        // The cast needs the row's context to be an AppCompatActivity to reach its fragment
        // manager.
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), OptionsDialog.class.getSimpleName());

    }

}
