/*
 * Shows one message in a list. bind picks a read or unread icon from the message's flag, formats
 * its date, and strips HTML markup to plain text with Jsoup. A row click marks the message read in
 * the database, switches the icon at once, and opens the detail screen with the message in a
 * Bundle under "mensagem". The public message field must be set before bind or a click.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.MessageDetailActivity;
import com.br.daldatia.data.MensagemDao;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Message;
import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    // Mensagem atual
    public Message message;

    // Componentes visuais
    public View itemView;
    public Context context;
    public TextView dateText;
    public TextView messageText;
    public ImageView iconImage;

    // Construtor
    public MessageViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = this.itemView.getContext();
        dateText = (TextView) itemView.findViewById(R.id.card_mensagematendimento_data);
        messageText = (TextView) itemView.findViewById(R.id.card_mensagematendimento_texto);
        iconImage = (ImageView) itemView.findViewById(R.id.card_mensagematendimento_icone);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marcar mensagem como lida no banco de dados
                new MensagemDao(context).markAsRead(message.getCodMensagem());
                // The icon is switched right after the database update; the message object itself
                // is not modified in this class.
                setIcon(R.drawable.mensagematendimento_lido, iconImage);
                // Abrir Activity com mensagem aberta
                Intent intent = new Intent(context, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mensagem", message);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    // Definir os TextViews existentes no layout
    public void bind() {
        if (message.isLida()) {
            setIcon(R.drawable.mensagematendimento_lido, iconImage);
        } else {
            setIcon(R.drawable.mensagematendimento_naolido, iconImage);
        }

        Calendar data = new GregorianCalendar();
        data.setTime(message.getData());
        dateText.setText(DaldatiaUtils.formatCalendar(data));

        // Obter texto plano da mensagem
        String textoPlano = org.jsoup.Jsoup.parse(message.getMensagem()).text();
        // Jsoup's text() drops tags and normalizes whitespace, so <p>Olá <b>mundo</b></p> is shown
        // as "Olá mundo".
        messageText.setText(textoPlano);
    }

    // Definir ícone do layout
    private void setIcon(int drawable, ImageView region) {
        // Glide accepts drawable resource ids as well as URLs, so local icons go through the same
        // loading path.
        Glide.with(context).load(drawable).into(region);
    }

}
