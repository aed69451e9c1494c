/*
 * Shows one article as a card and opens its detail screen on tap. The caller sets the public
 * article field and then calls bind(), which fills the title, origin, category badge and
 * background image from it. The constructor only looks up the views once.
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
import com.br.daldatia.ferramentas.ArtigoImageHelper;
import com.br.daldatia.objects.Artigo;

import java.io.Serializable;

public class ArticleViewHolder2 extends RecyclerView.ViewHolder implements Serializable {

    // Variaveis
    private View view;
    private Context context;

    // Artigo
    public Artigo article;

    // Views
    private ImageView background;
    private TextView title;
    private TextView subtitle;
    private TextView category;
    private LinearLayout categoryBackground;

    public ArticleViewHolder2(View itemView) {
        super(itemView);

        // View
        this.view = itemView;
        this.context = view.getContext();

        // Views
        this.background = (ImageView) view.findViewById(R.id.background_image);
        this.title = (TextView) view.findViewById(R.id.title_text);
        this.subtitle = (TextView) view.findViewById(R.id.subtitle_text);
        this.category = (TextView) view.findViewById(R.id.category_text);
        this.categoryBackground = (LinearLayout) view.findViewById(R.id.category_background);

    }

    public void bind() {

        // Titulo
        title.setText(article.getTitulo());

        // Origem ou subtitulo
        if(article.getCodOrigem() == 1) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(article.getNomeOrigem());
        }

        // Categoria
        category.setText(article.getNomeCategoria());
        // Color.parseColor throws IllegalArgumentException when the category colour string is not
        // a colour it can read, and nothing here catches it.
        categoryBackground.setBackgroundColor(Color.parseColor(article.getCorCategoria()));

        // Background
        ArtigoImageHelper.loadImage(context, article, background);

        // Clique do item
        view.findViewById(R.id.layout_conteiner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ContentPostDetailActivity.class);
                intent.putExtra("artigo", article);
                context.startActivity(intent);

            }
        });

    }

}
