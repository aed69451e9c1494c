/*
 * Shows one blog post in a RecyclerView row. The constructor only caches views. bind stores the
 * post and fills the title, author, date, reading time, reader count and comment count. It loads
 * the post and author images with Glide and installs the click handler. The handler reads the post
 * stored by the latest bind, so a recycled row opens its current post. Without a stored patient
 * code, it shows the community dialog instead of the detail screen.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.activities.BlogDetalheActivity;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.BlogPost;
import com.bumptech.glide.Glide;

public class BlogPostViewHolder extends RecyclerView.ViewHolder {

    // Modelo do Post no Blog
    private BlogPost post;

    private View itemView;
    private Context context;

    // Componentes visuais
    private TextView titleText;
    private TextView authorText;
    private TextView dateText;
    private TextView readingTimeText;
    private TextView readersText;
    private TextView commentsText;

    private ImageView postImage;
    private ImageView profileImage;

    public BlogPostViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        context = this.itemView.getContext();

        titleText = (TextView) itemView.findViewById(R.id.blog_titulo_post);
        authorText = (TextView) itemView.findViewById(R.id.blog_nome_paciente);
        dateText = (TextView) itemView.findViewById(R.id.blog_data_publicacao);
        readingTimeText = (TextView) itemView.findViewById(R.id.blog_tempo_leitura);
        readersText = (TextView) itemView.findViewById(R.id.blog_qtde_leitores);
        commentsText = (TextView) itemView.findViewById(R.id.blog_qtde_comentarios);
        postImage = (ImageView) itemView.findViewById(R.id.blog_imagem_post);
        profileImage = (ImageView) itemView.findViewById(R.id.blog_imagem_perfil);
    }

    // Define as views com base no Post do Blog
    public void bind(BlogPost post) {
        // One builder is reused for every label, and setLength(0) empties it between labels so no
        // text carries over.
        StringBuilder stringBuilder = new StringBuilder();
        this.post = post;

        // Definir título, imagem, autor e comentários
        titleText.setText(this.post.getTitulo());
        // When the post image fails to load, Glide shows imagem_indisponivel instead.
        Glide.with(context).load(this.post.getUrlBlogPost()).error(R.drawable.imagem_indisponivel).into(postImage);
        stringBuilder.append(this.post.getAutor().getNome());
        authorText.setText(stringBuilder.toString());
        stringBuilder.setLength(0);
        stringBuilder.append(this.post.getQtdComentarios());
        stringBuilder.append(" comentário");
        // Only exactly 1 stays singular; 0 comments gives "0 comentários", 1 gives "1 comentário",
        // 3 gives "3 comentários".
        if (this.post.getQtdComentarios() != 1) {
            stringBuilder.append("s");
        }
        commentsText.setText(stringBuilder.toString());
        stringBuilder.setLength(0);

        // Definir a imagem de perfil do autor
        Glide.with(context).load(new ImageUrlBuilder().getBlogAuthorImageUrl(this.post.getAutor().getCodAutor())).error(R.drawable.perfil_semfoto).into(profileImage);

        // Definir a data de cadastro
        dateText.setText(DaldatiaUtils.formatCalendar(this.post.getDataCadastro()));

        // Definir tempo de leitura e quantidade de leitores do Post
        stringBuilder.append("Leitura: ");
        // The same rule applies to reading time: 1 gives "Leitura: 1 minuto", 5 gives "Leitura: 5
        // minutos".
        stringBuilder.append(this.post.getTempoLeitura());
        stringBuilder.append(" minuto");
        if (this.post.getTempoLeitura() != 1) {
            stringBuilder.append("s");
        }
        readingTimeText.setText(stringBuilder.toString());
        stringBuilder.setLength(0);
        stringBuilder.append(this.post.getQtdLeitores());
        stringBuilder.append(" leitor");
        // The plural here takes "es": 1 gives "1 leitor", 3 gives "3 leitores".
        if (this.post.getQtdLeitores() != 1) {
            stringBuilder.append("es");
        }
        readersText.setText(stringBuilder.toString());

        // The listener is replaced on every bind, so only the one from the latest bind stays
        // attached.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verifica se o usuário está logado
                int patiendId = new PacienteDao(context).getCodPaciente();
                // A code below 1 means no signed-in patient; the dialog key is
                // acao_abrir_post_blog, a hyphen, then the post code.
                if(patiendId < 1){
                    // Abre tela de login na Comunidade
                    CommunityDialog.showCommunityDialog(context, "acao_abrir_post_blog" + "-" + post.getCodBlogPost());
                    return;
                }

                Intent intent = new Intent(context, BlogDetalheActivity.class);
                intent.putExtra("blogPost", post);
                context.startActivity(intent);
            }
        });
    }
}
