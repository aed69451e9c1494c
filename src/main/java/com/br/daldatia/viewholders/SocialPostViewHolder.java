/*
 * Shows one social-feed post as a RecyclerView card and handles the taps on it. The constructor
 * looks up the card's views once; the caller then sets the public post field and calls bind(),
 * which fills in the photos, author badge, like and comment counts and description, and attaches
 * fresh click listeners. Every listener first checks the network, then requires a registered user
 * before it opens the post detail, the author profile or the options menu. Likes update the card
 * at once and send their server call through a static single-thread queue that all holders share.
 * Deleting runs on its own thread and reports back through the handler, which edits the adapter's
 * list on the thread that built the holder.
 */
package com.br.daldatia.viewholders;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.br.daldatia.R;
import com.br.daldatia.activities.AccountManagerActivity;
import com.br.daldatia.activities.SocialDenunciaDialogActivity;
import com.br.daldatia.activities.SocialDetalhePost;
import com.br.daldatia.activities.SocialPerfilActivity;
import com.br.daldatia.adapter.SocialPostAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.objects.SocialPost;
import com.br.daldatia.views.OptionsDialog;
import com.bumptech.glide.Glide;

import io.github.rockerhieu.emojicon.EmojiconTextView;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocialPostViewHolder extends RecyclerView.ViewHolder implements Serializable {
    /**
     * The inflated card root; bind() also looks up the name block through it, and confirmDelete
     * and showJoinPrompt take their dialog context from it.
     */
    public View view;

    private de.hdodenhof.circleimageview.CircleImageView patientPhoto;
    private ImageView postImage, reportIcon;
    private TextView patientName, registrationType;
    public TextView likesCount, commentsCount;

    private EmojiconTextView description;

    public ImageView likeIcon;

    private LinearLayout likeButton, commentButton;

    /**
     * Set only in the constructor; the handler removes deleted posts from this adapter's posts
     * list.
     */
    private SocialPostAdapter adapter;
    public SocialPostViewHolder self;
    /**
     * Must be set before bind() runs, since bind() reads it. Listeners read this field when
     * tapped, not when bound, so rebinding the holder changes what later taps act on.
     */
    public SocialPost post;
    /**
     * Taken from the item view, so it is the screen hosting the list; showPostMenu casts it to
     * AppCompatActivity.
     */
    public Context context;
    // Likes and unlikes reach the server one at a time, in the order tapped
    private static final ExecutorService likeQueue = Executors.newSingleThreadExecutor();

    /**
     * A Handler built without an explicit Looper uses the looper of the thread that constructs the
     * holder, so a holder built on the UI thread gets delete results on the main thread, where
     * views and the adapter may be touched. arg1 carries the outcome (0 failed, 1 removed) and obj
     * carries the post.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.arg1){
                case 0:
                    Toast.makeText(context, "Houve algum problema, a publicação não foi removida!", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Removes the exact post object the delete thread sent, then refreshes every
                    // row, because the positions after it shift.
                    adapter.posts.remove(msg.obj);
                    adapter.notifyDataSetChanged();

                    Toast.makeText(context, "A publicação foi removida!", Toast.LENGTH_SHORT).show();
                    break;
            }

            return false;
        }
    });

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public SocialPostViewHolder(View itemView, SocialPostAdapter adapter) {
        super(itemView);

        view = itemView;
        context = view.getContext();
        this.adapter = adapter;

        self = this;

        // These lookups run once per holder; bind() reuses them for each post the recycled card
        // shows.
        postImage = (ImageView) itemView.findViewById(R.id.card_socialpost_foto);
        patientPhoto = (de.hdodenhof.circleimageview.CircleImageView) itemView.findViewById(R.id.card_socialpost_fotopaciente);
        patientName = (TextView) itemView.findViewById(R.id.card_socialpost_nomepaciente);

        likesCount = (TextView) itemView.findViewById(R.id.card_socialpost_qtdcurtidas);
        likeIcon = (ImageView) itemView.findViewById(R.id.card_socialpost_curtiucoracao);

        description = (EmojiconTextView ) itemView.findViewById(R.id.card_socialpost_texto);

        commentsCount = (TextView) itemView.findViewById(R.id.card_socialpost_qtdcomentarios);

        likeButton = (LinearLayout) itemView.findViewById(R.id.card_socialpost_curtirbotao);
        commentButton = (LinearLayout) itemView.findViewById(R.id.card_socialpost_comentariobotao);
        registrationType = (TextView) itemView.findViewById(R.id.card_socialpost_tipocadastro);
        reportIcon = (ImageView) itemView.findViewById(R.id.card_socialpost_denunciar);
    }

    public void bind(){

        // Only types 1 (with image) and 2 (text only) change the layout; any other value leaves
        // the avatar size, name margin and image visibility as the recycled card last had them.
        switch(post.getTipoPost()){
            case 1:{
                //COM FOTO
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) patientPhoto.getLayoutParams();
                // An 85dp avatar with the name block starting 90dp from the left leaves a 5dp gap
                // between them.
                params.height = DaldatiaUtils.dpToPx(context, 85);
                params.width = DaldatiaUtils.dpToPx(context, 85);
                patientPhoto.setLayoutParams(params);

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.card_socialpost_layoutnome);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params2.setMargins(DaldatiaUtils.dpToPx(context, 90), 0, 0, 0);
                layout.setLayoutParams(params2);

                postImage.setVisibility(View.VISIBLE);

                // override(600, 600) makes Glide decode at 600x600 pixels rather than the view's
                // size; the same drawable shows while loading and when the load fails.
                Glide.with(context)
                        .load(post.getUrlPost())
                        .placeholder(R.drawable.imagem_indisponivel)
                        .error(R.drawable.imagem_indisponivel)
                        .override(600, 600)
                        .into(postImage);
                break;
            }
            case 2:{
                //SEM FOTO
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) patientPhoto.getLayoutParams();
                // A 62dp avatar with a 70dp name margin leaves an 8dp gap.
                params.height = DaldatiaUtils.dpToPx(context, 62);
                params.width = DaldatiaUtils.dpToPx(context, 62);
                patientPhoto.setLayoutParams(params);

                LinearLayout layout = (LinearLayout) view.findViewById(R.id.card_socialpost_layoutnome);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                params2.setMargins(DaldatiaUtils.dpToPx(context, 70), 0, 0, 0);
                layout.setLayoutParams(params2);

                // GONE frees the image's space; its click listener is still set below and stays
                // reachable through the description.
                postImage.setVisibility(View.GONE);
                break;
            }
        }

        // Loads the author's avatar without Glide's fade-in; a failed load falls back to the
        // no-photo drawable.
        Glide.with(context)
                .load(post.getUrlPaciente())
                .placeholder(R.drawable.perfil_semfoto)
                .error(R.drawable.perfil_semfoto)
                .dontAnimate()
                .into(patientPhoto);

        // Types 1 to 5 show a labelled, coloured badge; type 6 hides it but keeps its space
        // (INVISIBLE); any other value leaves the badge as last bound.
        switch(post.getTipoCadastro()){
            case 1:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Paciente".toUpperCase());
                registrationType.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_1));
                break;
            case 2:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Profissional de Saúde".toUpperCase());
                registrationType.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_2));
                break;
            case 3:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Ex-Paciente".toUpperCase());
                registrationType.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_3));
                break;
            case 4:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Amigo ou Familiar".toUpperCase());
                registrationType.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_4));
                break;
            case 5:
                registrationType.setVisibility(View.VISIBLE);
                registrationType.setText("Parceiro".toUpperCase());
                registrationType.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_5));
                break;
            case 6:
                registrationType.setVisibility(View.INVISIBLE);
                break;
        }

        patientName.setText(post.getNomePaciente());

        // The singular label appears only for exactly one like: 1 gives "1 curtida", while 0 and 3
        // give "0 curtidas" and "3 curtidas".
        if(post.getQtdCurtidas() == 1) {
            likesCount.setText(post.getQtdCurtidas() + " curtida");
        }
        else{
            likesCount.setText(post.getQtdCurtidas() + " curtidas");
        }

        // The heart is set on every bind from isCurtido, so a recycled card never keeps the
        // previous post's heart.
        if(post.isCurtido()){
            Glide.with(context)
                    .load(R.drawable.icon_curtir_true)
                    .into(likeIcon);
        }
        else{
            Glide.with(context)
                    .load(R.drawable.icon_curtir_false)
                    .into(likeIcon);
        }

        String textoDescricao = post.getDescricao();

        // Expects a non-null description, since isEmpty is called on it; an empty one hides the
        // text view.
        if(post.getDescricao().isEmpty()) {
            description.setVisibility(View.GONE);
        }
        else {
            description.setVisibility(View.VISIBLE);
            description.setText(textoDescricao);
            // Web URLs in the text become tappable spans; taps elsewhere on the text reach the
            // click listener set below.
            Linkify.addLinks(description, Linkify.WEB_URLS);

            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs postImage's listener even when the image is GONE, so
                    // tapping the text opens the detail with the same network and registration
                    // checks as the photo.
                    postImage.performClick();
                }
            });
        }

        if(post.getQtdComentarios() == 1) {
            // The count shows in parentheses, for example 3 becomes "( 3 )".
            commentsCount.setText("( " + post.getQtdComentarios() + " )");
        }
        else{
            commentsCount.setText("( " + post.getQtdComentarios() + " )");
        }

        // Each bind replaces the listeners the recycled views had. The like button checks only the
        // network here; toggleLike does the registration check.
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                }
                else {
                    toggleLike();
                }
            }
        });

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                }
                else {
                    // A patient code below 1 means no registered user on this device, so the join
                    // prompt shows instead.
                    PacienteDao pacienteDao = new PacienteDao(context);

                    if (pacienteDao.getCodPaciente() < 1) {
                        showJoinPrompt();
                    } else {
                        Intent intent = new Intent(context, SocialDetalhePost.class);
                        Bundle bundle = new Bundle();
                        // The whole post is passed as a Serializable extra under the key "post".
                        bundle.putSerializable("post", post);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });

        postImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                }
                else {
                    PacienteDao pacienteDao = new PacienteDao(context);

                    if (pacienteDao.getCodPaciente() < 1) {
                        showJoinPrompt();
                    } else {
                        Intent intent = new Intent(context, SocialDetalhePost.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("post", post);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });

        patientPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                }
                else {
                    PacienteDao pacienteDao = new PacienteDao(context);

                    if (pacienteDao.getCodPaciente() < 1) {
                        showJoinPrompt();
                    } else {
                        Intent intent = new Intent(context, SocialPerfilActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("codpaciente", post.getCodPaciente());  // put the profile ID over
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });

        reportIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!DaldatiaUtils.isNetworkAvailable(context)){
                    showNoConnection();
                }
                else {
                    PacienteDao pacienteDao = new PacienteDao(context);

                    if (pacienteDao.getCodPaciente() < 1) {
                        showJoinPrompt();
                    } else {
                        // The menu opens only after both the network and the registration checks
                        // pass.
                        showPostMenu();
                    }
                }
            }
        });
    }

    /**
     * Updates the card first and then queues the server call without waiting for it, so the new
     * state shows at once. Repeat taps queue alternating remove and insert calls that run in tap
     * order.
     */
    private void toggleLike() {
        PacienteDao pacienteDao = new PacienteDao(context);

        if(pacienteDao.getCodPaciente() < 1) {
            showJoinPrompt();
        }
        else{
            if(post.isCurtido()){
                post.setCurtido(false);
                // Example: a liked post with 2 likes becomes unliked with 1, and the label reads
                // "1 curtida".
                post.setQtdCurtidas(post.getQtdCurtidas() - 1);

                if(post.getQtdCurtidas() == 1) {
                    likesCount.setText(post.getQtdCurtidas() + " curtida");
                }
                else{
                    likesCount.setText(post.getQtdCurtidas() + " curtidas");
                }

                Glide.with(context)
                        .load(R.drawable.icon_curtir_false)
                        .into(likeIcon);

                // The worker thread reads the patient code again and reads the post field at run
                // time, not at the moment of the tap.
                likeQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        PacienteDao pacienteDao = new PacienteDao(context);
                        int codPaciente = pacienteDao.getCodPaciente();

                        SocialWebService service = new SocialWebService(context);
                        service.removeLike(codPaciente, post.getCodPost());
                    }
                });

            }
            else{
                post.setCurtido(true);
                // Example: an unliked post with 0 likes becomes liked with 1, shown as "1
                // curtida".
                post.setQtdCurtidas(post.getQtdCurtidas() + 1);

                if(post.getQtdCurtidas() == 1) {
                    likesCount.setText(post.getQtdCurtidas() + " curtida");
                }
                else{
                    likesCount.setText(post.getQtdCurtidas() + " curtidas");
                }

                Glide.with(context)
                        .load(R.drawable.icon_curtir_true)
                        .into(likeIcon);

                likeQueue.execute(new Runnable() {
                    @Override
                    public void run() {
                        PacienteDao pacienteDao = new PacienteDao(context);
                        int codPaciente = pacienteDao.getCodPaciente();

                        SocialWebService service = new SocialWebService(context);
                        service.insertLike(codPaciente, post.getCodPost());
                    }
                });

                //ENVIO DE PUSH
                String conteudoMsg = "Você recebeu uma nova curtida!";
                // The push and the tracking event are sent only when liking, never when unliking;
                // the push goes to the post's getUserIDPush target.
                PushManager push = new PushManager(context);
                push.sendPostNotification(conteudoMsg, post.getUserIDPush(), post.getCodPost());

                //EVENTO INTERCOM
                IntercomTracker intercom = new IntercomTracker(context);
                intercom.logLikePhoto(post.getCodPost());
            }
        }
    }

    /**
     * The two conditions below are opposites, so the menu always has exactly one option: delete
     * for the user's own post, report for anyone else's.
     */
    private void showPostMenu() {
        final OptionsDialog dialog = new OptionsDialog();

        PacienteDao pacienteDao = new PacienteDao(context);
        int codPaciente = pacienteDao.getCodPaciente();

        if(codPaciente == post.getCodPaciente()) {

            dialog.addOption(R.drawable.icon_excluirpost, 0, "Excluir publicação", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    confirmDelete();
                }
            });
        }

        if(codPaciente != post.getCodPaciente()) {
            dialog.addOption(R.drawable.icon_denunciar, 0, "Denunciar publicação", null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    Intent intent = new Intent(context, SocialDenunciaDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("post", post);
                    // Report type 1 is sent along with the post to the report screen.
                    bundle.putSerializable("tipodenuncia", 1);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        }

        // Requires the context to be an AppCompatActivity, or the cast throws ClassCastException;
        // the class's simple name serves as the fragment tag.
        dialog.show(((AppCompatActivity) context).getSupportFragmentManager(), OptionsDialog.class.getSimpleName());
    }

    private void confirmDelete() {
        // This dialog only asks; Cancel just closes it and no request is made.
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

                        // The delete request runs off the UI thread. Its result goes back through
                        // the handler, which removes the row or shows the failure Toast. The
                        // confirmed post goes with it, as the holder may show another by then.
                        final SocialPost postExcluido = post;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SocialWebService service = new SocialWebService(context);
                                boolean excluido = service.removePost(postExcluido.getCodPost());

                                Message message = new Message();
                                message.obj = postExcluido;

                                // arg1 tells the handler the outcome: 1 means removed, 0 means
                                // failed. A failure is also logged as a RuntimeException to the
                                // crash reporter without being thrown.
                                if(excluido){
                                    message.arg1 = 1;
                                }
                                else{
                                    message.arg1 = 0;
                                    com.crash.reporting.CrashReporter.logException(new RuntimeException("Falha ao remover o post"));
                                }

                                // sendMessage queues the result onto the handler's looper, so the
                                // list edit and Toast run there and not on this background thread.
                                handler.sendMessage(message);
                            }
                        }).start();
                    }
                })
                .show();
    }

    /**
     * Shown by every tap handler when isNetworkAvailable returns false; confirming only closes it
     * and the tap does nothing else.
     */
    private void showNoConnection(){
        SweetAlertDialog alerta = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
        alerta.setTitleText("Sem conexão")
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
     * Shown when no registered user exists. Confirming opens AccountManagerActivity with the extra
     * "fragment" set to 1 and then closes the dialog; declining only closes it.
     */
    private void showJoinPrompt(){
        SweetAlertDialog alerta = new SweetAlertDialog(view.getContext(), SweetAlertDialog.SUCCESS_TYPE);
        alerta.setTitleText("Uhuuul")
                .setContentText("Quer participar da comunidade de combate ao câncer?\n")
                .setCancelText("Não, obrigado")
                .setConfirmText("Cadastrar!")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {

                        Intent it = new Intent(context, AccountManagerActivity.class);
                        it.putExtra("fragment", 1);
                        context.startActivity(it);

                        sweetAlertDialog.dismiss();
                    }
                })
                .show();
    }

}
