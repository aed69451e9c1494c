/*
 * Presents one article in a RecyclerView row. The constructor caches the child views and attaches
 * a click handler, and bind fills the image, title, source line and category color from the public
 * article field. The row keeps the size its layout declares. On click, a stored patient code below
 * 1 shows the community dialog; otherwise the image turns grey and the detail screen opens.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.ContentPostDetailActivity;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.ArtigoImageHelper;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Artigo;

public class ArticleViewHolder extends RecyclerView.ViewHolder {

    // Modelo do Artigo
    public Artigo article;

    private View itemView;
    private Context context;

    // Componentes visuais
    private TextView titleText;
    private TextView subtitleText;
    private TextView categoryText;

    private LinearLayout categoryBackground;

    private ImageView backgroundImage;

    public ArticleViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;

        context = this.itemView.getContext();
        findViews();
    }

    // Encontra as views
    private void findViews() {
        titleText = (TextView) itemView.findViewById(R.id.title_text);
        subtitleText = (TextView) itemView.findViewById(R.id.subtitle_text);
        categoryText = (TextView) itemView.findViewById(R.id.category_text);

        categoryBackground = (LinearLayout) itemView.findViewById(R.id.category_background);

        backgroundImage = (ImageView) itemView.findViewById(R.id.background_image);

        // Configurar evento de clique no artigo
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verifica se o usuário está logado
                int patiendId = new PacienteDao(context).getCodPaciente();
                // article is read when the click happens, so the dialog key uses the last bound
                // article's code, for example acao_abrir_conteudo-7.
                if(patiendId < 1){
                    // Abre tela de login na Comunidade
                    CommunityDialog.showCommunityDialog(context, "acao_abrir_conteudo" + "-" + article.getCodArtigo());
                    return;
                }

                // Greying happens before the activity starts; the article is passed whole as the
                // "artigo" extra.
                DaldatiaUtils.toGrayscale(backgroundImage);
                Intent intent = new Intent(context, ContentPostDetailActivity.class);
                intent.putExtra("artigo", article);
                context.startActivity(intent);
            }
        });
    }

    // Define as views com base no artigo
    public void bind() {
        ArtigoImageHelper.loadImage(context, article, backgroundImage);

        titleText.setText(article.getTitulo());
        if (article.getCodOrigem() == 1) {
            // Oculta o subtítulo se o código de origem for 1
            subtitleText.setVisibility(View.GONE);
        } else {
            // Recycled holders may still carry GONE from an article with origin 1, so visibility
            // is restored before the text is set.
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(article.getNomeOrigem());
        }

        categoryText.setText(article.getNomeCategoria());

        // parseColor throws IllegalArgumentException when the category color string cannot be
        // parsed.
        categoryBackground.setBackgroundColor(Color.parseColor(article.getCorCategoria()));
    }

}
