package com.br.daldatia.viewholders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.daldatia.R;
import com.br.daldatia.activities.SocialDenunciaDialogActivity;
import com.br.daldatia.adapter.DiarioPostAdapter;
import com.br.daldatia.data.DiarioPostDao;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.fragments.TransitionFragment;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.views.OptionsDialog;
import com.bumptech.glide.Glide;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Card for one diary post, with like, delete and report actions. The post field must be set before
 * bind(). The adapter is kept so a successful delete can remove the post from its list.
 */
public class DiaryPostViewHolder extends RecyclerView.ViewHolder {

    // Variaveis
    private View view;
    private Context context;
    private TransitionFragment callback;
    private DiarioPostAdapter adapter; // Necessário para excluir um item
    // Curtidas vão ao servidor uma de cada vez, na ordem dos toques
    private static final ExecutorService likeQueue = Executors.newSingleThreadExecutor();

    // Dados do diario post
    public DiarioPost post;

    // Views
    private CircleImageView photo; // Foto do paciente
    private TextView name; // Nome do paciente
    public TextView likeCount; // Quantidade de curtidas
    public ImageView likeIcon; // Icone do coração
    private EmojiconTextView text; // Texto
    private LinearLayout likeButton; // Botao curtir
    private TextView typeLabel; // Label com tipo de cadastro
    private ImageView optionsButton; // Botao de opcoes

    public DiaryPostViewHolder(View itemView, TransitionFragment callback, DiarioPostAdapter adapter) {
        super(itemView);

        // View
        this.view = itemView;
        this.context = this.view.getContext();
        this.callback = callback;
        this.adapter = adapter;

        // Obter a referencia das views
        photo = (CircleImageView) view.findViewById(R.id.card_socialdiario_fotopaciente);
        name = (TextView) view.findViewById(R.id.card_socialdiario_nomepaciente);
        likeCount = (TextView) view.findViewById(R.id.card_socialdiario_qtdcurtidas);
        likeIcon = (ImageView) view.findViewById(R.id.card_socialdiario_curtiucoracao);
        text = (EmojiconTextView) view.findViewById(R.id.card_socialdiario_texto);
        likeButton = (LinearLayout) view.findViewById(R.id.card_socialdiario_curtirbotao);
        typeLabel = (TextView) view.findViewById(R.id.card_socialdiario_tipocadastro);
        optionsButton = (ImageView) view.findViewById(R.id.card_socialdiario_opcoes);

    }

    public void bind() {

        // Inflate dos dados do DiarioPost
        Glide.with(context).load(post.getUrlPaciente())
                .placeholder(R.drawable.perfil_semfoto)
                .error(R.drawable.perfil_semfoto)
                .dontAnimate()
                .into(photo);

        // Inflate do label de tipo de cadastro
        switch (post.getTipoCadastro()){
            // Types 1 to 5 show a colored label. Type 6 hides it but keeps its space. Any other
            // value leaves the label as the previous binding set it.
            case 1:
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("Paciente".toUpperCase());
                typeLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_1));
                break;
            case 2:
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("Profissional de Saúde".toUpperCase());
                typeLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_2));
                break;
            case 3:
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("Ex-Paciente".toUpperCase());
                typeLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_3));
                break;
            case 4:
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("Amigo ou Familiar".toUpperCase());
                typeLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_4));
                break;
            case 5:
                typeLabel.setVisibility(View.VISIBLE);
                typeLabel.setText("Parceiro".toUpperCase());
                typeLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_5));
                break;
            case 6:
                typeLabel.setVisibility(View.INVISIBLE);
                break;
        }

        name.setText(post.getNomePaciente());

        // Define a quantidade de curtidas e sua label em singular ou plural
        if(post.getQtdCurtidas() == 1){
            // The singular form is used only for exactly 1, so zero reads "0 curtidas".
            likeCount.setText(post.getQtdCurtidas() + " curtida");
        } else {
            likeCount.setText(post.getQtdCurtidas() + " curtidas");
        }

        // Verifica se curtiu para definir o icone do coração
        if(post.isCurtido()){
            Glide.with(context).load(R.drawable.icon_curtir_true).into(likeIcon);
        } else {
            Glide.with(context).load(R.drawable.icon_curtir_false).into(likeIcon);
        }

        // Define o texto da publicação e seus links caso existam
        String text = post.getDescricao();
        // getDescricao must not be null, or isEmpty throws. An empty text removes the view from
        // the layout entirely.
        if (post.getDescricao().isEmpty()){
            this.text.setVisibility(View.GONE);
        } else {
            this.text.setVisibility(View.VISIBLE);
            this.text.setText(text);
            // Runs after setText, because Linkify works on the text already in the view.
            Linkify.addLinks(this.text, Linkify.WEB_URLS);
        }

        // Listener do botao curtir
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection, neither like nor options is attempted. Only the
                // warning dialog is shown.
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                } else {
                    toggleLike();
                }
            }
        });

        // Listener do botao de opcoes
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                } else {
                    PacienteDao pacienteDao = new PacienteDao(context);
                    int codPaciente = pacienteDao.getCodPaciente();
                    // Verifica se esta logado
                    if (codPaciente < 1) {
                        CommunityDialog.showCommunityDialog(context, "acao_denunciar_post_social_diario");
                    } else {
                        // Verifica as opções de acordo com o usuario
                        showOptions();
                    }
                }
            }
        });

    }

    /**
     * The post object and the screen change first, and the server call runs afterwards on a new
     * thread. What is shown does not depend on the result of that call.
     */
    private void toggleLike() {

        // Verifica se esta logado
        PacienteDao pacienteDao = new PacienteDao(context);
        if (pacienteDao.getCodPaciente() < 1) {
            CommunityDialog.showCommunityDialog(context, "acao_curtida_post_social_diario");
        } else {

            if (post.isCurtido()) { // se o user já curtiu ao clicar remove a curtida

                // Novo status e quantidade na interface
                post.setCurtido(false);
                // Liking and then unliking returns the count to the same value. For example, 1
                // becomes 0 and shows "0 curtidas".
                post.setQtdCurtidas(post.getQtdCurtidas() - 1);

                // Define a quantidade de curtidas e sua label em singular ou plural
                if(post.getQtdCurtidas() == 1){
                    likeCount.setText(post.getQtdCurtidas() + " curtida");
                } else {
                    likeCount.setText(post.getQtdCurtidas() + " curtidas");
                }

                Glide.with(context).load(R.drawable.icon_curtir_false).into(likeIcon);

                // Rotina remover curtida
                likeQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Obter ID do paciente
                        PacienteDao pacienteDao = new PacienteDao(context);
                        // The patient code is read again on the worker thread, at the moment the
                        // call runs.
                        int codPaciente = pacienteDao.getCodPaciente();
                        // Remover curtida
                        DiarioPostDao diarioPostDao = new DiarioPostDao(context);
                        // The post field is read when the thread runs, not when the tap happened.
                        diarioPostDao.removeCurtida(codPaciente, post.getCodDiarioPost());
                    }
                });

            } else { // senao adiciona a curtida

                // Novo status e quantidade na interface
                post.setCurtido(true);
                post.setQtdCurtidas(post.getQtdCurtidas() + 1);

                // Define a quantidade de curtidas e sua label em singular ou plural
                if(post.getQtdCurtidas() == 1){
                    likeCount.setText(post.getQtdCurtidas() + " curtida");
                } else {
                    likeCount.setText(post.getQtdCurtidas() + " curtidas");
                }

                Glide.with(context).load(R.drawable.icon_curtir_true).into(likeIcon);

                // Rotina curtir
                likeQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Obter ID do paciente
                        PacienteDao pacienteDao = new PacienteDao(context);
                        int codPaciente = pacienteDao.getCodPaciente();
                        // Curtir o post
                        DiarioPostDao diarioPostDao = new DiarioPostDao(context);
                        diarioPostDao.addCurtida(codPaciente, post.getCodDiarioPost());
                    }
                });

                // Envia push para o paciente do post
                PushManager pushManager = new PushManager(context);
                // Sent from the UI thread right after the like thread starts, and only when adding
                // a like. Removing a like sends nothing.
                pushManager.sendDiaryPostNotification("Você recebeu uma nova curtida!", post.getUserIDPush(), post.getCodDiarioPost());

            }

        }
    }

    /**
     * Which options appear depends on the logged-in patient compared with the post's author.
     */
    public void showOptions() {

        final OptionsDialog dialog = new OptionsDialog();

        // Recuperar o cod do paciente para a verificação de permissão
        final PacienteDao pacienteDao = new PacienteDao(context);
        int codPaciente = pacienteDao.getCodPaciente();

        // Remover o próprio post ou se o paciente logado for o 15 ou o 16
        if (codPaciente == post.getCodPaciente() || codPaciente == 15 || codPaciente == 16) {

            // The author can delete their own post. The fixed codes 15 and 16 can delete any post.
            dialog.addOption(R.drawable.icon_excluirpost, 0, "Excluir publicação", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fechar o dialogo
                    dialog.dismiss();

                    // Confirma a exclusão
                    confirmDelete();

                }
            });
        }

        // Denunciar o post de outro usuário
        if (codPaciente != post.getCodPaciente()) {

            // The author never gets the report option. Codes 15 and 16 see both options on other
            // people's posts.
            dialog.addOption(R.drawable.icon_denunciar, 0, "Denunciar publicação", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Fechar o dialogo
                    dialog.dismiss();

                    Intent intent = new Intent(context, SocialDenunciaDialogActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("diariopost", post);
                    // Post reports always send 3 together with the post. CommentViewHolder sends 2
                    // together with a comment.
                    args.putSerializable("tipodenuncia", 3);
                    intent.putExtras(args);
                    context.startActivity(intent);

                }
            });
        }

        // Show dialog
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), OptionsDialog.class.getSimpleName());

    }

    /**
     * Nothing is deleted unless Confirmar is pressed. The delete runs on a worker thread, and its
     * result reaches the UI through the handler.
     */
    private void confirmDelete() {

        // Confirma a exclusão
        final SweetAlertDialog dialog = new SweetAlertDialog(view.getContext(), SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText("Excluir publicação")
                .setContentText("Você deseja mesmo excluir esta publicação?")
                .setCancelText("Cancelar").setConfirmText("Confirmar")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        dialog.dismiss();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                // Fecha o dialogo
                dialog.dismiss();

                // Rotina de remoção (do post confirmado, mesmo que o holder mostre outro depois)
                final DiarioPost postExcluido = post;
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Remover Post
                        DiarioPostDao diarioPostDao = new DiarioPostDao(context);
                        boolean success = diarioPostDao.removeDiarioPost(postExcluido.getCodDiarioPost());

                        // arg1 is 1 on success and 0 on failure, matching the cases in the
                        // handler.
                        Message message = new Message();
                        message.obj = postExcluido;

                        if (success) {
                            message.arg1 = 1;
                        } else {
                            message.arg1 = 0;
                            com.crash.reporting.CrashReporter.logException(new RuntimeException("Falha ao remover o diarioPost"));
                        }

                        // This message leaves the worker thread, so the list and toast updates run
                        // on the handler's thread.
                        handler.sendMessage(message);

                    }
                }).start();

            }
        }).show();

    }

    /**
     * Created with the holder and bound to the Looper of the thread that builds it, which must
     * have one.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {
                // On success, the post is removed from the adapter's list by object, which removes
                // the first equal entry. The post is the one confirmed, carried in obj.
                case 1: // Deu certo

                    // Remove item da lista e atualiza o adapter
                    adapter.diarioPosts.remove(msg.obj);
                    adapter.notifyDataSetChanged();

                    Toast.makeText(context, "A publicação foi removida!",
                            Toast.LENGTH_SHORT).show();

                    break;

                case 0: // Deu errado

                    Toast.makeText(context, "Houve algum problema, a publicação não foi removida!",
                            Toast.LENGTH_SHORT).show();

                    break;
            }

            // Returning false lets Handler.handleMessage run as well, and the base Handler does
            // nothing with the message.
            return false;

        }
    });

    private void showNoConnection() {

        // Dialog de Aviso
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Sem conexão")
                .setContentText("Conecte seu celular na internet e tente novamente")
                .setConfirmText("Confirmar").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        }).show();

    }

}
