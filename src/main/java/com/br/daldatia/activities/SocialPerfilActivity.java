/*
 * Shows one patient's social profile and lets the user follow or unfollow them. loadProfile
 * fetches the patient, follow state, photo URL and posts on a worker thread, then sends a Message
 * to uiHandler, whose arg1 picks the outcome: -1 shows the connection error dialog, 1 binds the
 * profile and fills the list, and 2 flips the follow state. bindProfile reads paciente and
 * fotoUrl, so it may run only after the worker has set both. setLoading(true) precedes every
 * background job, and each handled message first dismisses the dialog. Description edits come back
 * through onActivityResult with request code 1.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.SocialPostAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.SocialPost;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SocialPerfilActivity extends AppCompatActivity {

	/**
	 * Holds only the dialog from the latest setLoading(true); setLoading(false) dismisses that
	 * one.
	 */
	private SweetAlertDialog loadingDialog;
	private Context context;
	/**
	 * Read from the "codpaciente" extra and -1 when the extra is absent; it is used both for
	 * fetching and for the owner check in bindProfile.
	 */
	private int pacienteId;
	private Tracker tracker;

	/**
	 * Written by the loader thread and read on the main thread once the handler receives arg1 1.
	 */
	private String fotoUrl;
	private Paciente paciente;

	private SocialPostAdapter postsAdapter;
	private RecyclerView postsRecycler;
	private LinearLayoutManager layoutManager;
	private ImageUrlBuilder photoProvider;

	/**
	 * Built during field initialisation, so it delivers messages on the thread that creates the
	 * activity. That is where every view update from the worker threads happens.
	 */
	private Handler uiHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			setLoading(false);
			switch (msg.arg1) {

			// Reached from any failed load step and from a failed follow or unfollow request.
			case -1:
				showConnectionError();
				break;

			case 1: // carregou postagem
				bindProfile();
				// Only the success path of loadProfile sets obj, and it always sets an ArrayList
				// of posts.
				ArrayList<SocialPost> posts = (ArrayList<SocialPost>) msg.obj;
				// An empty list still gets an adapter, so the list stays blank and the "no posts"
				// view explains it.
				if (posts.isEmpty())
					findViewById(R.id.social_perfil_naofezpost).setVisibility(View.VISIBLE);

				// Adicionando posts ao adapter
				postsAdapter = new SocialPostAdapter(posts, context);
				postsRecycler.setAdapter(postsAdapter);
				break;

			case 2: // muda situacao de follow
				refreshPostsCache();
				
				// seguindo is the state before the request that just succeeded, so the button is
				// drawn for the opposite state. For example, if the user was following, the
				// unfollow went through and the button now reads "seguir". The model is flipped
				// last, at the end of this case.
				boolean seguindo = paciente.isSeguindo();
				TextView textoSeguir = (TextView) findViewById(R.id.social_perfil_seguir);

				int vpadding = DaldatiaUtils.dpToPx(context, 5);
				int hpadding = DaldatiaUtils.dpToPx(context, 15);
				if (seguindo) {
					textoSeguir.setBackgroundResource(R.drawable.rectangle_rounded_transparent);
					textoSeguir.setText("seguir");
				} else {
					textoSeguir.setBackgroundResource(R.drawable.rectangle_rounded_blue);
					textoSeguir.setText("seguindo");
				}
				textoSeguir.setPadding(hpadding, vpadding, hpadding, vpadding);

				// If this flip were skipped, the next tap would send the same request again.
				paciente.setSeguindo(!seguindo); // Altera o estado de seguindo
				break;
			}

			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_perfil);
		context = this;
		pacienteId = getIntent().getIntExtra("codpaciente", -1);

		// Preparando recycle para carregar posts do paciente
		postsRecycler = (RecyclerView) findViewById(R.id.social_perfil_recycleposts);
		layoutManager = new LinearLayoutManager(context);
		postsRecycler.setLayoutManager(layoutManager);

		// Iniciando carregamento do perfil
		loadProfile();
		tracker = ((MainApplication) this.getApplication()).getTracker();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/* Inicio do Google Analytics */
		this.tracker.setScreenName("SocialPerfilActivity");
		this.tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Called only from case 1 of uiHandler, after loadProfile has checked that paciente and
	 * fotoUrl are non-null.
	 */
	private void bindProfile() {
		findViewById(R.id.social_perfil_voltar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Seta o icone da medalha
		ImageView medalha = (ImageView) findViewById(R.id.social_perfil_medalha);
		if (!paciente.isMedalha())
			Glide.with(context).load(R.drawable.ic_medalha_off).into(medalha);
		else
			Glide.with(context).load(R.drawable.ic_medalha_on).into(medalha);

		// Seta o nome paciente
		((TextView) findViewById(R.id.social_perfil_nome)).setText(paciente.getNome());

		// Seta o tipo de cadastro do paciente
		TextView tipoCadastro = (TextView) findViewById(R.id.social_perfil_tipocadastro);
		// Values 1 to 5 get a label and a colour. A value of 6 hides the badge but keeps its
		// space. Any other value leaves the view as the layout defines it.
		switch (paciente.getTipoCadastro()) {
		case 1: // Paciente
			tipoCadastro.setVisibility(View.VISIBLE);
			tipoCadastro.setText("Paciente".toUpperCase());
			tipoCadastro.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_1));
			break;

		case 2: // Profissional
			tipoCadastro.setVisibility(View.VISIBLE);
			tipoCadastro.setText("Profissional de Saúde".toUpperCase());
			tipoCadastro.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_2));
			break;

		case 3: // Ex-Paciente
			tipoCadastro.setVisibility(View.VISIBLE);
			tipoCadastro.setText("Ex-Paciente".toUpperCase());
			tipoCadastro.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_3));
			break;

		case 4: // Amigo/Familiar
			tipoCadastro.setVisibility(View.VISIBLE);
			tipoCadastro.setText("Amigo ou Familiar".toUpperCase());
			tipoCadastro.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_4));
			break;

		case 5: // Parceiro
			tipoCadastro.setVisibility(View.VISIBLE);
			tipoCadastro.setText("Parceiro".toUpperCase());
			tipoCadastro.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_5));
			break;

		case 6:
			tipoCadastro.setVisibility(View.INVISIBLE);
			break;
		}

		// Seta a foto do paciente
		Glide.with(context).load(fotoUrl).error(R.drawable.perfil_semfoto).placeholder(R.drawable.perfil_semfoto).dontAnimate()
				.into((ImageView) findViewById(R.id.social_perfil_fotopaciente));

		findViewById(R.id.social_perfil_fotopaciente).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SocialZoomImage.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("url", fotoUrl);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// Adiciona açao para setar o follow do paciente
		findViewById(R.id.social_perfil_seguir).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading(true);
				Thread followPacienteThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// The request is chosen from the current model state, so a tap while
						// following sends unfollow. Only success sends arg1 2, which lets the
						// handler redraw the button and flip the state.
						boolean response;
						if (paciente.isSeguindo())
							response = new PacienteDao(context).unfollowPaciente(pacienteId);
						else
							response = new PacienteDao(context).followPaciente(pacienteId);

						Message m = new Message();
						if (response)
							m.arg1 = 2; // sucesso
						else
							m.arg1 = -1; // connection error
						uiHandler.sendMessage(m);
					}
				});
				followPacienteThread.start();
			}
		});

		// Seta a descricao do paciente
		int codOwner = new PacienteDao(context).getCodPaciente();
		// A non-empty description is always shown. An empty one is hidden only from other users,
		// so the owner can still see and tap the view to add one. The owner is found by comparing
		// the local user's code with pacienteId.
		if (!paciente.getDescricao().equals("")) {
			((TextView) findViewById(R.id.social_perfil_descricao)).setText(paciente.getDescricao());
		} else if (codOwner != pacienteId) {
			findViewById(R.id.social_perfil_descricao).setVisibility(View.GONE);
		}

		// Request code 1 must match the check in onActivityResult.
		if (codOwner == pacienteId) { // so o dono do perfil pode alterar a descricao
			findViewById(R.id.social_perfil_descricao).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SocialAlterarDescricaoActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("paciente", paciente);
					intent.putExtras(b);
					((AppCompatActivity) context).startActivityForResult(intent, 1);
				}
			});
		}
		// Seta botao seguindo
		TextView textoSeguir = (TextView) findViewById(R.id.social_perfil_seguir);
		int vpadding = DaldatiaUtils.dpToPx(context, 5);
		int hpadding = DaldatiaUtils.dpToPx(context, 15);

		// The initial button reflects the follow state that loadProfile read from isFollowing.
		if (paciente.isSeguindo()) {
			textoSeguir.setBackgroundResource(R.drawable.rectangle_rounded_blue);
			textoSeguir.setText("seguindo");
		} else {
			textoSeguir.setBackgroundResource(R.drawable.rectangle_rounded_transparent);
			textoSeguir.setText("seguir");
		}
		textoSeguir.setPadding(hpadding, vpadding, hpadding, vpadding);
	}

	/**
	 * The steps run in order: the patient must load first because the follow state is stored on
	 * it. A null patient, a null photo URL or a null post list each sends arg1 -1 and stops the
	 * thread. A retry from the error dialog repeats every step.
	 */
	private void loadProfile() {
		setLoading(true);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final Message msg = new Message();

				// Carrega os dados do paciente
				PacienteDao pacienteDao = new PacienteDao(context);
				paciente = pacienteDao.fetchPacienteByCodigo(pacienteId);

				// Se nao conseguiu carregar o paciente
				if (paciente == null) {
					msg.arg1 = -1;
					uiHandler.sendMessage(msg);
					return;
				}

				// Carrega o follow do paciente
				paciente.setSeguindo(pacienteDao.isFollowing(pacienteId));

				// Carrega a foto do paciente
				photoProvider = new ImageUrlBuilder();
				fotoUrl = photoProvider.getProfileImageUrl(pacienteId);

				// Se não conseguiu recuperar a url da imagem
				if (fotoUrl == null) {
					msg.arg1 = -1;
					uiHandler.sendMessage(msg);
					return;
				}
				
				// Recupera o feed de posts
				int codSolicitante = new PacienteDao(context).getCodPaciente();
				SocialWebService postsService = new SocialWebService(context);				
				ArrayList<SocialPost> posts = postsService.fetchProfilePosts(codSolicitante, pacienteId,photoProvider);
				if (posts == null) {
					msg.arg1 = -1;
					uiHandler.sendMessage(msg);
					return;
				}

				// Atualiza tela
				msg.obj = posts;
				msg.arg1 = 1; // carregou feed
				uiHandler.sendMessage(msg);
			}
		});
		thread.start();
	}

	/**
	 * The only effect is syncFollowers() on a new service instance, done off the main thread.
	 */
	private void refreshPostsCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SocialWebService postsService = new SocialWebService(context);
				postsService.syncFollowers();
			}
		}).start();
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose. Confirm calls loadProfile again,
	 * which opens its own loading dialog; cancel leaves through onBackPressed. An exception while
	 * building or showing the dialog is printed and sent to the crash reporter.
	 */
	public void showConnectionError() {
		try {
			SweetAlertDialog sweet = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
			sweet.setTitleText("Falha no acesso a internet");
			sweet.setCancelable(false);
			sweet.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
			sweet.setConfirmText("Tentar novamente");
			sweet.setCancelText("Cancelar");
			sweet.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					loadProfile();
				}
			});
			sweet.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					onBackPressed();
				}
			});
			sweet.show();
		} catch (Exception e) {
			e.printStackTrace();
			com.crash.reporting.CrashReporter.logException(e);
		}
	}

	/**
	 * Any exception is swallowed. For example, dismissing when no dialog was ever created would
	 * otherwise throw, and the method just returns.
	 */
	private void setLoading(boolean loading) {
		try {
			if (loading) {
				this.loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
				this.loadingDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
				this.loadingDialog.setTitleText("Carregando ...");
				this.loadingDialog.setCancelable(false);
				this.loadingDialog.show();
			} else {
				this.loadingDialog.dismiss();
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful edit, the new description updates the model and the view directly,
		// without reloading the profile.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			boolean sucesso = data.getBooleanExtra("sucesso", false);
			if (sucesso) {
				String descricao = data.getStringExtra("descricao");
				paciente.setDescricao(descricao);
				((TextView) findViewById(R.id.social_perfil_descricao)).setText(descricao);
			}
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its font handling applies to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
}
