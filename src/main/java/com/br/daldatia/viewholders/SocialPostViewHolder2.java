/*
 * Shows one social feed post in a list row and handles every action on it. The owner sets card and
 * then calls the no-arg bind(). bind() reads the post, fills the photo, author, registration
 * badge, like count, heart icons, text and comment count, and attaches click listeners. Each
 * listener checks the network first, then checks that a patient code of at least 1 is stored, and
 * otherwise opens the community dialog. Likes update the post and views at once and send the
 * server call through a shared single-thread queue. Deletion runs on a new thread and reports back
 * through a Handler that removes the card from the adapter.
 */
package com.br.daldatia.viewholders;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.br.daldatia.R;
import com.br.daldatia.activities.SocialDenunciaDialogActivity;
import com.br.daldatia.activities.SocialDetalhePost;
import com.br.daldatia.activities.SocialPerfilActivity;
import com.br.daldatia.adapter.SocialCardAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.fragments.TransitionFragment;
import com.br.daldatia.objects.SocialCard;
import com.br.daldatia.objects.SocialPost;
import com.br.daldatia.views.OptionsDialog;
import com.bumptech.glide.Glide;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocialPostViewHolder2 extends im.ene.toro.ToroAdapter.ViewHolder implements Serializable {


    /**
     * Taken from the item view. The options sheet casts it to AppCompatActivity, so the row must
     * live inside one for that menu to open.
     */
    public Context context;

    /**
     * Must be assigned before bind() is called. bind() reads the post from it, and deletion
     * captures it as the card to remove.
     */
    public SocialCard card;
    private SocialCardAdapter adapter;
    public ImageView likeIcon;
    public TextView likesCount;
    public TextView commentsCount;
    private ImageView likeButtonIcon;
    private ImageView reportIcon;
    private ImageView postImage;
    private FrameLayout photoLayout;
    private CircleImageView patientPhoto;
    private TextView patientName;
    private LinearLayout likeButton;
    private LinearLayout commentButton;
    private TextView registrationType;
    private EmojiconTextView description;

    public View view;

    /**
     * Used only to start the post detail for a result, and only reached when adapter is not null.
     */
    private TransitionFragment fragment;
    /**
     * Set by each bind() from card. Every listener and toggleLike read this field when they run,
     * so they act on the post most recently bound.
     */
    private SocialPost post;
    /**
     * Points to this holder itself, so the anonymous listeners can hand the holder to the adapter
     * before opening the detail screen.
     */
    public SocialPostViewHolder2 postHolder;
    // Likes and unlikes reach the server one at a time, in the order tapped
    private static final ExecutorService likeQueue = Executors.newSingleThreadExecutor();


    /**
     * Only looks up the child views once. Nothing is shown until card is set and bind() runs.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public SocialPostViewHolder2(View itemView, TransitionFragment _fragment, SocialCardAdapter _adapter) {
        super(itemView);

        view = itemView;
        context = view.getContext();
        fragment = _fragment;
        adapter = _adapter;

        postHolder = this;

        postImage = (ImageView) itemView.findViewById(R.id.card_socialpost_foto);
        photoLayout = (FrameLayout) itemView.findViewById(R.id.card_socialpost_layoutfoto);
        patientPhoto = (CircleImageView) itemView.findViewById(R.id.card_socialpost_fotopaciente);
        patientName = (TextView) itemView.findViewById(R.id.card_socialpost_nomepaciente);
        likesCount = (TextView) itemView.findViewById(R.id.card_socialpost_qtdcurtidas);
        likeIcon = (ImageView) itemView.findViewById(R.id.card_socialpost_curtiucoracao);
        description = (EmojiconTextView) itemView.findViewById(R.id.card_socialpost_texto);
        commentsCount = (TextView) itemView.findViewById(R.id.card_socialpost_qtdcomentarios);
        likeButton = (LinearLayout) itemView.findViewById(R.id.card_socialpost_curtirbotao);
        likeButtonIcon = (ImageView) itemView.findViewById(R.id.card_socialpost_curtirbotao_imagem);
        commentButton = (LinearLayout) itemView.findViewById(R.id.card_socialpost_comentariobotao);
        registrationType = (TextView) itemView.findViewById(R.id.card_socialpost_tipocadastro);
        reportIcon = (ImageView) itemView.findViewById(R.id.card_socialpost_denunciar);

    }

    /**
     * Reads the post from card, so card must not be null. Every listener is reassigned on each
     * call, replacing those of the post this recycled row showed before.
     */
    public void bind(){

        post = card.getSocialPost();

        //COLOCA A FOTO PRINCIPAL DO POST OU NÃO
        switch (post.getTipoPost()){
            // Type 1 is a photo post. The frame height is the screen width minus 6 pixels, e.g.
            // 1074 on a 1080-pixel-wide screen. Glide requests the photo at 600 by 600 and shows a
            // placeholder while loading or on error. Any type other than 1 or 2 leaves the frame
            // as the previous bind set it.
            case 1:

                photoLayout.getLayoutParams().height = (DaldatiaUtils.getScreenWidth(context) - 6);
                photoLayout.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(post.getUrlPost())
                        .placeholder(R.drawable.imagem_indisponivel)
                        .error(R.drawable.imagem_indisponivel)
                        .override(600,600)
                        .into(postImage);

                break;
            case 2:

                photoLayout.setVisibility(View.GONE);
                break;
        }

        // The author photo always loads, with a default portrait as placeholder and fallback.
        // dontAnimate skips Glide's crossfade.
        Glide.with(context)
                .load(post.getUrlPaciente())
                .placeholder(R.drawable.perfil_semfoto)
                .error(R.drawable.perfil_semfoto)
                .dontAnimate()
                .into(patientPhoto);

        //COLOCA O TEXTO DE ACORDO COM O TIPO DE CADASTRO
        switch (post.getTipoCadastro()){
            // Codes 1 to 5 show the badge with its own label and background color. Code 6 hides it
            // with INVISIBLE, so it keeps its space. Other codes leave the badge as the previous
            // bind left it.
            case 1:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Paciente".toUpperCase());
                registrationType.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.social_tipocadastro_1));
                break;
            case 2:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Profissional de Saúde".toUpperCase());
                registrationType.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.social_tipocadastro_2));
                break;
            case 3:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Ex-Paciente".toUpperCase());
                registrationType.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.social_tipocadastro_3));
                break;
            case 4:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Amigo ou Familiar".toUpperCase());
                registrationType.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.social_tipocadastro_4));
                break;
            case 5:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Parceiro".toUpperCase());
                registrationType.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.social_tipocadastro_5));
                break;
            case 6:
                registrationType.setVisibility(View.INVISIBLE);
                break;
        }

        patientName.setText(post.getNomePaciente());

        // Singular only for exactly one: 1 gives "1 curtida", while 0 or 2 give "0 curtidas" or "2
        // curtidas".
        if(post.getQtdCurtidas() == 1) {
            likesCount.setText(post.getQtdCurtidas() + " curtida");
        } else {
            likesCount.setText(post.getQtdCurtidas() + " curtidas");
        }

        //COLOCA TODOS OS CORAÇÕES DE ACORDO COM A CURTIDA DO USUÁRIO
        if(post.isCurtido()){ //paciente curtiu a foto
            // Both heart views follow isCurtido: the small icon next to the count and the icon
            // inside the like button.
            Glide.with(context).load(R.drawable.icon_curtir_true).into(likeIcon);
            Glide.with(context).load(R.drawable.icon_curtirlateral_post_on).into(likeButtonIcon);

        } else { // paciente não curtiu a foto
            Glide.with(context).load(R.drawable.icon_curtir_false).into(likeIcon);
            Glide.with(context).load(R.drawable.icon_curtirlateral_post_off).into(likeButtonIcon);
        }

        String texto = post.getDescricao();

        //SE O TEXTO ESTÁ VAZIO
        if(post.getDescricao().isEmpty()){

            // An empty description hides the text view entirely instead of leaving a blank line.
            description.setVisibility(View.GONE);

        } else {

            description.setVisibility(View.VISIBLE);
            description.setText(texto);
            // Must follow setText, because Linkify scans the text currently in the view and turns
            // web addresses into links.
            Linkify.addLinks(description, Linkify.WEB_URLS);
            // A tap on the text acts as a tap on the photo. It goes through the same network and
            // sign-in checks and opens the detail screen.
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postImage.performClick();
                }
            });
        }

        if(post.getQtdComentarios() == 1) {
            commentsCount.setText("( " + post.getQtdComentarios() + " )");
        } else {
            commentsCount.setText("( " + post.getQtdComentarios() + " )");
        }


        //AÇÕES DE CLICK
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection only the alert appears, and the like state stays as it was.
                if(!DaldatiaUtils.isNetworkAvailable(context)){

                    showNoConnection();
                    return;

                } else {

                    toggleLike();
                }
            }
        });

        // The icon inside the button gets its own listener with the same check, so taps landing on
        // the icon also toggle the like.
        likeButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!DaldatiaUtils.isNetworkAvailable(context)){

                    showNoConnection();
                    return;

                } else {

                    toggleLike();
                }
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!DaldatiaUtils.isNetworkAvailable(context)){

                    showNoConnection();
                    return;

                } else {

                    // A stored patient code below 1 is treated as no signed-in user. The community
                    // dialog then gets an action tag made of a prefix and the post code, e.g.
                    // "acao_comentario_post_social-42" for post 42.
                    int codPaciente = new PacienteDao(context).getCodPaciente();

                    if (codPaciente < 1) {

                        CommunityDialog.showCommunityDialog(context, "acao_comentario_post_social-" + post.getCodPost());

                    } else {

                        Intent i = new Intent(context, SocialDetalhePost.class);
                        Bundle args = new Bundle();
                        // The whole post travels as a Serializable extra under the key "post".
                        args.putSerializable("post", post);
                        i.putExtras(args);
                        context.startActivity(i);
                    }
                }
            }
        });

        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!DaldatiaUtils.isNetworkAvailable(context)){

                    showNoConnection();
                    return;

                } else {

                    int codPaciente = new PacienteDao(context).getCodPaciente();

                    if (codPaciente < 1) {

                        CommunityDialog.showCommunityDialog(context, "acao_zoom_foto_social-" + post.getCodPost());

                    } else {

                        Intent i = new Intent(context, SocialDetalhePost.class);

                        Bundle args = new Bundle();
                        args.putSerializable("post", post);
                        i.putExtras(args);

                        // With an adapter, the holder is stored on it and the detail opens through
                        // the fragment with request code 5, so a result can come back to the list.
                        // Without an adapter the detail opens with no result expected.
                        if(adapter != null){

                            adapter.postHolder = postHolder;
                            fragment.startActivityForResult(i, 5);

                        } else {

                            context.startActivity(i);
                        }
                    }
                }
            }
        });

        patientPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!DaldatiaUtils.isNetworkAvailable(context)){

                    showNoConnection();
                    return;

                } else {

                    int codPaciente = new PacienteDao(context).getCodPaciente();

                    if (codPaciente < 1) {

                        // Unlike the other tags, this one ends with the author's patient code, not
                        // the post code.
                        CommunityDialog.showCommunityDialog(context, "acao_abrir_perfil_post_social-" + post.getCodPaciente());

                    } else {

                        Intent i = new Intent(context, SocialPerfilActivity.class);
                        Bundle args = new Bundle();
                        // Opens the author's profile, keyed by the post's patient code under
                        // "codpaciente".
                        args.putSerializable("codpaciente", post.getCodPaciente());
                        i.putExtras(args);
                        context.startActivity(i);
                    }
                }
            }
        });

        reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!DaldatiaUtils.isNetworkAvailable(context)){

                    showNoConnection();
                    return;

                } else {

                    int codPaciente = new PacienteDao(context).getCodPaciente();

                    if (codPaciente < 1) {

                        CommunityDialog.showCommunityDialog(context, "acao_denunciar_post_social-" + post.getCodPost());

                    } else {

                        // Signed-in users get the options sheet, whose entries depend on who owns
                        // the post.
                        showOptions();
                    }
                }
            }
        });
    }

    /**
     * Updates the post and the views first and only then queues the server call, so the screen
     * changes at once whether or not the call succeeds. Example: a liked post with 3 likes becomes
     * unliked with 2, shown as "2 curtidas"; liking it again restores 3.
     */
    private void toggleLike(){

        int codPaciente = new PacienteDao(context).getCodPaciente();

        //SE O PACIENTE NÃO ESTÁ LOGADO
        if (codPaciente < 1) {

            CommunityDialog.showCommunityDialog(context, "acao_curtida_post_social-" + post.getCodPost());

        } else if (post.isCurtido()) { //SE O PACIENTE JÁ CURTIU A PUBLICAÇÃO

            //ALTERANDO OS ELEMENTOS
            post.setCurtido(false);
            post.setQtdCurtidas(post.getQtdCurtidas() - 1);

            if(post.getQtdCurtidas() == 1) {
                likesCount.setText(post.getQtdCurtidas() + " curtida");
            } else {
                likesCount.setText(post.getQtdCurtidas() + " curtidas");
            }

            Glide.with(context).load(R.drawable.icon_curtir_false).into(likeIcon);
            Glide.with(context).load(R.drawable.icon_curtirlateral_post_off).into(likeButtonIcon);

            //TRATANDO O BANCO DE DADOS
            likeQueue.execute(new Runnable() {
                @Override
                public void run() {

                    // Runs on the shared queue thread, off the UI thread, and looks up the patient
                    // code again there.
                    int codPaciente = new PacienteDao(context).getCodPaciente();
                    new SocialWebService(context).removeLike(codPaciente, post.getCodPost());
                }
            });

        } else { //SE O PACIENTE AINDA NÃO CURTIU A PUBLICAÇÃO

            //ALTERANDO OS ELEMENTOS
            post.setCurtido(true);
            post.setQtdCurtidas(post.getQtdCurtidas() + 1);

            if(post.getQtdCurtidas() == 1) {
                likesCount.setText(post.getQtdCurtidas() + " curtida");
            } else {
                likesCount.setText(post.getQtdCurtidas() + " curtidas");
            }

            Glide.with(context).load(R.drawable.icon_curtir_true).into(likeIcon);
            Glide.with(context).load(R.drawable.icon_curtirlateral_post_on).into(likeButtonIcon);

            //TRATANDO O BANCO DE DADOS
            likeQueue.execute(new Runnable() {
                @Override
                public void run() {

                    int codPaciente = new PacienteDao(context).getCodPaciente();
                    new SocialWebService(context).insertLike(codPaciente, post.getCodPost());
                }
            });

            // The push to the author and the tracking event are sent only on a new like, never on
            // unlike. They go right after queuing the server call, without waiting for it.
            PushManager push = new PushManager(context);

            push.sendPostNotification("Você recebeu uma nova curtida!", post.getUserIDPush(), post.getCodPost());
            IntercomTracker tracker = new IntercomTracker(context);
            tracker.logLikePhoto(post.getCodPost());
        }
    }

    /**
     * Builds the sheet from two independent checks. The owner sees only delete; codes 15 and 16
     * see delete plus report on others' posts; everyone else sees only report.
     */
    public void showOptions(){

        final OptionsDialog dialog = new OptionsDialog();

        int codPaciente = new PacienteDao(context).getCodPaciente();

        if((codPaciente == post.getCodPaciente()) || (codPaciente == 15) || (codPaciente == 16)){ //SE É O DONO DO POST OU OS USUÁRIOS 15 E 16

            // Delete goes through a confirmation dialog before any server call.
            dialog.addOption(R.drawable.icon_excluirpost, 0, "Excluir publicação", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    confirmDelete();
                }
            });
        }

        if(codPaciente != post.getCodPaciente()){ //SE NÃO É O DONO DO POST

            dialog.addOption(R.drawable.icon_denunciar, 0, "Denunciar publicação", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    Intent i = new Intent(context, SocialDenunciaDialogActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("post", post);
                    // The report screen receives the post and a report type of 1.
                    args.putSerializable("tipodenuncia", 1);
                    i.putExtras(args);

                    context.startActivity(i);
                }
            });
        }

        // Casting the context requires the row to live in an AppCompatActivity. Any other host
        // fails here with ClassCastException.
        dialog.show(((android.support.v7.app.AppCompatActivity)context).getSupportFragmentManager(), OptionsDialog.class.getSimpleName());
    }

    private void confirmDelete(){

        // Cancel only dismisses the dialog. Confirm dismisses it and starts the removal.
        SweetAlertDialog dialog = new SweetAlertDialog(view.getContext(), SweetAlertDialog.ERROR_TYPE);

        dialog.setTitleText("Excluir publicação")
                .setContentText("Você deseja mesmo excluir esta publicação?")
                .setCancelText("Cancelar")
                .setConfirmText("Confirmar")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();

                        // Deletion runs on its own thread. The result reaches the handler as arg1:
                        // 1 means removed, 0 means not removed. The confirmed card goes with it, as
                        // the holder may show another post by then.
                        final SocialCard excluido = card;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                boolean deleted = new SocialWebService(context).removePost(excluido.getSocialPost().getCodPost());
                                Message message = new Message();
                                message.obj = excluido;

                                if(deleted){

                                    message.arg1 = 1; //EXCLUIDO COM SUCESSO

                                } else {

                                    message.arg1 = 0; //NÃO FOI POSSÍVEL EXCLUIR
                                    // A failed removal is also logged as an exception before the
                                    // result is sent.
                                    com.crash.reporting.CrashReporter.logException(new RuntimeException("Falha ao remover o post"));
                                }

                                // Hands the result to handler, whose callback runs on the thread
                                // that built this holder. The toast and list update happen there,
                                // not on this worker thread.
                                handler.sendMessage(message);
                            }
                        }).start();
                    }
                })
                .show();
    }

    /**
     * Created while the holder is constructed, so it binds to that thread's Looper. The holder
     * must therefore be built on a thread that has a Looper, normally the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1){

                case 0:

                    Toast.makeText(context, "Houve algum problema, a publicação não foi removida!", Toast.LENGTH_SHORT).show();
                    break;

                case 1: //remove o card da lista

                    if (adapter != null) {
                        // Removes the card captured at confirmation, matched by object equality,
                        // then refreshes the whole list. Without an adapter only the toast
                        // appears.
                        adapter.cards.remove(msg.obj);
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context, "A publicação foi removida!", Toast.LENGTH_SHORT).show();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well, and that does
            // nothing here.
            return false;
        }
    });

    /**
     * Shared by every listener when the network is down. It only informs the user and changes no
     * state.
     */
    private void showNoConnection(){

        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Sem conexão")
                .setContentText("Conecte seu celular na internet e tente novamente")
                .setConfirmText("Confirmar")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Left empty because data is bound by the no-arg bind() after card is set, not through this
     * library call.
     */
    @Override
    public void bind(RecyclerView.Adapter a, Object payload) {

    }

    /**
     * Nothing needs to start or be released when the row enters or leaves the window.
     */
    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }
}
