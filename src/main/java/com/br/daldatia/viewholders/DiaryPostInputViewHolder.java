/*
 * Serves as the input row where the signed-in patient writes a diary post and chooses whether it
 * is visible in the personal diary. The constructor reads the signed-in patient code once and
 * either wires the visibility switch to the stored permission or disables the switch and text box.
 * bind() loads the profile photo and sets the send action, which checks sign-in again and hands
 * non-empty text to the EmojiSubmitListener. The patient is read from PacienteDao anew in the
 * constructor, in bind() and on each tap, so these can disagree if sign-in changes while the row
 * exists.
 */
package com.br.daldatia.viewholders;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.br.daldatia.R;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.PacientePermissaoDao;
import com.br.daldatia.ferramentas.CommunityDialog;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.objects.PacientePermissao;
import com.bumptech.glide.Glide;

import cn.pedant.SweetAlert.SweetAlertDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.rockerhieu.emojicon.EmojiconEditText;

public class DiaryPostInputViewHolder extends RecyclerView.ViewHolder {

    // Variaveis
    private long lastClickTime = 0;

    // Views
    private View view;
    private Context context;
    private EmojiSubmitListener listener;
    private Switch visibleSwitch;
    private CircleImageView photo;
    private EmojiconEditText description;
    private TextView sendButton;

    // Permissao
    private PacientePermissao permission;

    public DiaryPostInputViewHolder(View itemView, EmojiSubmitListener listener) {
        super(itemView);

        // View
        this.view = itemView;
        this.listener = listener;

        // Context
        context = view.getContext();

        // Referenciar views
        visibleSwitch = (Switch) view.findViewById(R.id.diario_visivel);
        photo = (CircleImageView) view.findViewById(R.id.card_socialdiario_fotopaciente);
        description = (EmojiconEditText) view.findViewById(R.id.card_socialdiario_descricao);
        sendButton = (TextView) view.findViewById(R.id.card_socialdiario_enviar);

        // Obter ID do paciente
        PacienteDao pacienteDao = new PacienteDao(context);
        final int codPaciente = pacienteDao.getCodPaciente();

        // Definir estados iniciais das views
        if (codPaciente > 0) {

            // A permissão caso o usuário esteja logado
            final PacientePermissaoDao permissaoDao = new PacientePermissaoDao(context);
            permission = permissaoDao.getPacientePermissao(codPaciente);
            // A patient who logged in has no row until the start sync downloads it: the sign-up
            // default (visible) stands in, and nothing is stored.
            if (permission == null) {
                permission = new PacientePermissao();
                permission.setCodPaciente(codPaciente);
                permission.setDiario(true);
            }

            // Visibilidade no diario pessoal
            visibleSwitch.setChecked(permission.isDiario());
            visibleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // Definir dados novos
                    permission.setDiario(b);

                    // Salva
                    permissaoDao.updatePacientePermissao(permission);

                }
            });

            // Edit text da descrição
            description.setEnabled(true);
            description.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        } else {

            // Configuração padrão da view
            visibleSwitch.setEnabled(false);
            description.setEnabled(false);
            // TYPE_NULL together with setEnabled(false) leaves the box taking no typing for a
            // signed-out user.
            description.setInputType(InputType.TYPE_NULL);

        }

    }

    public void bind() {

        // Pegar o ID do paciente
        PacienteDao pacienteDao = new PacienteDao(context);
        int codPaciente = pacienteDao.getCodPaciente();

        // Verifica se está logado
        if (codPaciente > 0) {

            // Inflate da imagem do perfil
            ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder();
            String socialURL = imageUrlBuilder.getProfileImageUrl(codPaciente);
            Glide.with(context).load(socialURL)
                    .error(R.drawable.perfil_semfoto)
                    .placeholder(R.drawable.perfil_semfoto)
                    .dontAnimate()
                    .into(photo);
        }

        // Ação do botao enviar
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Obter codCadastro
                PacienteDao pacienteDao = new PacienteDao(context);
                int codPaciente = pacienteDao.getCodPaciente();

                // Verifica se esta logado
                if (codPaciente < 1) {
                    CommunityDialog.showCommunityDialog(context, "acao_novo_post_social_diario");
                } else {

                    // Evitar cliques consecutivos
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    // Recorded before the blank check, so a tap on empty text also starts the
                    // one-second window.
                    lastClickTime = SystemClock.elapsedRealtime();

                    // Pegar o texto do comentario
                    final String descricao = description.getText().toString();

                    // Se este em branco
                    if (descricao.equals("")) {

                        final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText("Ooops");
                        dialog.setCancelable(false);
                        dialog.setContentText("Sua publicação está em branco, verifique e tente novamente");
                        dialog.setConfirmText("Combinado!");
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                dialog.dismissWithAnimation();
                            }
                        });
                        dialog.show();

                    } else {
                        // The listener receives both the text and the input view itself.
                        listener.submit(descricao, description);
                    }

                }

            }
        });

    }

}
