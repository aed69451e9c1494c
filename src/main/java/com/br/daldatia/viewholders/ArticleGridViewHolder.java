/*
 * Presents one article as a full-width card in a staggered grid. findViews caches the child views,
 * sizes the card to 35% of the screen height with 8dp margins, and installs the click handler.
 * bind then loads the image, title, source line and category color from the public article field.
 * A click checks for a stored patient code. Without one, it shows the community sign-in dialog.
 * Otherwise it turns the image grey and opens the article detail screen.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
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

public class ArticleGridViewHolder extends RecyclerView.ViewHolder {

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

    public ArticleGridViewHolder(View itemView) {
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

        // point.y receives the default display's height in pixels. A 1920-pixel display gives
        // cards of (int)(1920 * 0.35) = 672 pixels, and the cast truncates any fraction.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        // Altura do item: 35% da altura da tela
        int height = (int) (point.y * 0.35);
        // These params replace whatever height the item layout declared. setFullSpan(true) below
        // makes each card span every column, so the grid shows one card per row.
        StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                height
        );
        // 8dp is converted to pixels for the current density; at a density of 2.0 each side gets a
        // 16-pixel margin.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.setFullSpan(true);
        itemView.setLayoutParams(layoutParams);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verifica se o usuário está logado
                int patiendId = new PacienteDao(context).getCodPaciente();
                // A code below 1 is treated as no signed-in patient. The dialog key joins the
                // action name and the article code with a hyphen, for example
                // acao_abrir_conteudo-42 for article 42.
                if(patiendId < 1){
                    // Abre tela de login na Comunidade
                    CommunityDialog.showCommunityDialog(context, "acao_abrir_conteudo" + "-" + article.getCodArtigo());
                    return;
                }

                // The background image is turned grey before the detail screen starts; the article
                // travels as the "artigo" extra.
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
            // VISIBLE is set explicitly because holders are recycled, and an earlier article with
            // origin 1 may have left this view GONE.
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(article.getNomeOrigem());
        }

        categoryText.setText(article.getNomeCategoria());

        // Color.parseColor throws IllegalArgumentException if getCorCategoria is not a
        // recognizable color string such as #RRGGBB.
        categoryBackground.setBackgroundColor(Color.parseColor(article.getCorCategoria()));
    }

}
