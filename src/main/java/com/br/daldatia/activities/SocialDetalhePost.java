/*
 * Shows one social post received in the intent, with its image, author, like state, description
 * and comment list, and lets the user like it, comment on it, open the author's profile or likers,
 * and report or delete it. Network work runs on plain threads. Each thread reports back by sending
 * a Message whose arg1 is one of the status constants, and the handler dismisses the loading
 * dialog and acts on that status on the main thread. Likes and new comments change the local post
 * and set postChanged. onBackPressed then returns the updated like and comment counts to the
 * caller as an activity result.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.adapter.SocialCommentAdapter;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.data.SocialWebService;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.ferramentas.IntercomTracker;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.objects.SocialComentario;
import com.br.daldatia.objects.SocialPost;
import com.br.daldatia.views.OptionsDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.Tracker;

import io.github.rockerhieu.emojicon.EmojiconMultiAutoCompleteTextView;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SocialDetalhePost extends AppCompatActivity{

	/**
	 * Holds the activity itself. Threads and listeners use it as a Context, and showPostOptions
	 * casts it back to AppCompatActivity.
	 */
	private Context context;
	/**
	 * Deserialized from the "post" intent extra. toggleLike and the comment-success branch change
	 * it in place, and onBackPressed returns its like and comment fields.
	 */
	private SocialPost post;
	private ImageUrlBuilder contentLoader;

	private RecyclerView commentsView;
	private RecyclerView.LayoutManager layoutManager;
	private SocialCommentAdapter commentAdapter;
	/**
	 * Set true by any like toggle or successful comment. It decides whether onBackPressed sends
	 * RESULT_OK with the new counts.
	 */
	private boolean postChanged;

	private EmojiconMultiAutoCompleteTextView commentInput;
	/**
	 * Mirrors the input box through the TextWatcher. The sending thread reads it, and so does the
	 * handler after the send succeeds.
	 */
	private String commentText;

	/**
	 * Time in milliseconds from SystemClock.elapsedRealtime of the last accepted send tap. It
	 * starts at 0, so the first tap is compared against time since boot.
	 */
	private long lastClickTime = 0;

	private Tracker tracker;

	/**
	 * The loader thread writes both URLs. The main thread reads them in the handler and the photo
	 * click listener.
	 */
	private String imageUrl; 
	private String patientPhotoUrl;

	/**
	 * Each showLoading(true) replaces this reference, so showLoading(false) dismisses only the
	 * most recently shown dialog.
	 */
	private SweetAlertDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_detalhe_post);

		context = this;

		// Every later step dereferences post, so the caller must always supply this extra.
		post = (SocialPost) getIntent().getSerializableExtra("post");

		contentLoader = new ImageUrlBuilder();

		commentsView = (RecyclerView) findViewById(R.id.social_detalhe_recycleview_comentarios);
		// The height is set by hand in adjustCommentsHeight, so the size is not declared fixed.
		commentsView.setHasFixedSize(false);
		layoutManager = new LinearLayoutManager(context);
		commentsView.setLayoutManager(layoutManager);

		// The outcome arrives through handler on the main looper, so it is handled only after
		// onCreate returns and the listeners below are attached.
		loadPostData();

		NestedScrollView mainScrollView = (NestedScrollView) findViewById(R.id.social_detalhe_scroll);
		mainScrollView.smoothScrollTo(0,0);

		final View imageFoto = findViewById(R.id.social_detalhe_foto);
		imageFoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the image URL resolved by loadPostData under the key "url".
				Intent zoomImage = new Intent(context, SocialZoomImage.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("url", imageUrl);
				zoomImage.putExtras(bundle);
				context.startActivity(zoomImage);} } );

		View iconPatient = findViewById(R.id.social_detalhe_fotopaciente);
		iconPatient.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent perfilActivity = new Intent(context, SocialPerfilActivity.class);
				Bundle bundle = new Bundle();
				// SocialPerfilActivity receives the post author's id under "codpaciente".
				bundle.putSerializable("codpaciente", post.getCodPaciente());
				perfilActivity.putExtras(bundle);
				context.startActivity(perfilActivity);
			}
		});

		View comentarioButton = findViewById(R.id.social_detalhe_comentario_enviar);
		comentarioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Evita envios repetidos em menos de um segundo
				if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();
				
				// commentText stays null until the first edit, so null, empty and whitespace-only
				// text all open the alert.
				if(commentText != null && !commentText.trim().equals("")){
					// The handler closes this dialog when the send thread reports, whether or not
					// it succeeded.
					showLoading(true);
					new Thread(new Runnable() {

						@Override
						public void run() {
							int pacienteId = new PacienteDao(context).getCodPaciente();
							// Trims, then HTML-escapes the text, so "  Oi & <b>tchau</b> " is sent
							// as "Oi &amp; &lt;b&gt;tchau&lt;/b&gt;".
							String text = StringEscapeUtils.escapeHtml4(commentText.trim());
							boolean saveWentOk = new SocialWebService(context).insertComment(post.getCodPost(), pacienteId, text);

							// arg1 carries the outcome. A failure sends Connection_ERROR, so the user sees the
							// connection dialog. Its retry reloads the post; it does not resend the comment.
							Message msg = new Message();
							if(saveWentOk == false){
								msg.arg1 = Connection_ERROR;
							}else{
								msg.arg1 = CommentPostidSuccess;
							}
							// handler is bound to the main looper, so the result is processed on
							// the UI thread even though it is sent from this worker.
							handler.sendMessage(msg);
						}
					}).start();

				} else {
					SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
					alert.setTitleText("Preencha as Informações");
					alert.setContentText("Fale um pouco mais sobre sua foto =)");
					alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						} } );
					alert.setConfirmText("Combinado!");
					// The alert is not cancelable, so only the confirm button closes it.
					alert.setCancelable(false);
					alert.show();
				}
			}

		});

		commentInput = (EmojiconMultiAutoCompleteTextView) findViewById(R.id.social_detalhe_comentario_texto);
		commentInput.setUseSystemDefault(true);
		commentInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including the setText("") the handler makes after a
				// successful send, which resets this to an empty string.
				commentText = s.toString();
			}
		});
		
		// Kept for onResume, which sends a screen view on every resume, not only on first
		// creation.
		tracker = ((MainApplication) getApplication()).getTracker();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		tracker.setScreenName("SocialDetalhePost");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Runs on the loader thread. It only builds the adapter; the handler attaches it and sizes the
	 * list on SUCCESS. A null list from the service counts as a failure.
	 */
	private boolean loadComments() {
		// Uses a new ImageUrlBuilder rather than contentLoader. On failure the previous
		// commentAdapter is left in place.
		ArrayList<SocialComentario> comments = new SocialWebService(context).fetchComments(post.getCodPost(), new ImageUrlBuilder());
		if (comments == null) {
			return false;
		} else {
			commentAdapter = new SocialCommentAdapter(comments, context);
			return true;
		}
	}

	/**
	 * Gives the list a fixed 100dp per comment. At density 2.0 that is 200px, so 5 comments make
	 * it 1000px tall and zero comments give height 0. It must run after commentAdapter is set,
	 * because it reads the adapter's comments list directly.
	 */
	public void adjustCommentsHeight() {
		int commentsSize = commentAdapter.comments.size();
		int commentAverageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
		commentsView.getLayoutParams().height = commentAverageSize * commentsSize;
		commentsView.requestLayout();
	}

	/**
	 * Shows the loading dialog and starts a new thread each call. onCreate, the connection-error
	 * retry and a successful comment all reload the full post this way.
	 */
	private void loadPostData() {
		showLoading(true);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// One Message per run. Every path through the thread sends it exactly once, with
				// either Connection_ERROR or SUCCESS.
				Message msg = new Message();

				// Carregando as URLS
				imageUrl = contentLoader.getPostImageUrl(post.getCodPost());
				patientPhotoUrl = contentLoader.getProfileImageUrl(post.getCodPaciente());

				// Se ocorrer algum tipo de erro, o aplicativo para de executar este processo.
				if(imageUrl == null || patientPhotoUrl == null){
					msg.arg1 = Connection_ERROR;
					handler.sendMessage(msg);
					return;
				}

				// loadComments runs on this worker thread too. It only builds the adapter and
				// leaves attaching it to the handler.
				boolean loadCommentsWentOK = loadComments();

				if(!loadCommentsWentOK) {
					msg.arg1 = Connection_ERROR;
					handler.sendMessage(msg);
				}else{
					msg.arg1 = SUCCESS;
					handler.sendMessage(msg);
				}
			}

		}).start();
	}

	/**
	 * Updates the post and views at once, then sends the request on a thread whose result is not
	 * read, so the local state stays as set. For example, unliking a post with 2 likes leaves 1
	 * and shows "1 curtida", while any other count uses "curtidas".
	 */
	private void toggleLike(){
		if(post.isCurtido()){
			post.setCurtido(false);
			post.setQtdCurtidas(post.getQtdCurtidas() - 1);

			if(post.getQtdCurtidas() == 1){
				TextView qtdcurtidas = (TextView) findViewById(R.id.social_detalhe_qtdcurtidas);
				qtdcurtidas.setText(post.getQtdCurtidas() + " curtida");
			}else{
				TextView qtdcurtidas = (TextView) findViewById(R.id.social_detalhe_qtdcurtidas);
				qtdcurtidas.setText(post.getQtdCurtidas() + " curtidas");
			}

			Glide.with(context)
			.load(R.drawable.icon_curtir_false)
			.into((ImageView) findViewById(R.id.social_detalhe_curtiucoracao));

			Glide.with(context)
			.load(R.drawable.icon_curtirlateral_post_off)
			.into((ImageView) findViewById(R.id.card_social_detalhe_curtirbotao_imagem));

			new Thread(new Runnable() {

				@Override
				public void run() {
					int pacienteId = new PacienteDao(context).getCodPaciente();
					new SocialWebService(context).removeLike(pacienteId, post.getCodPost());
				}
			}).start();

			// Marks the post changed so the caller receives the lower count.
			postChanged = true;
		}else{
			post.setCurtido(true);
			post.setQtdCurtidas(post.getQtdCurtidas() + 1);

			if(post.getQtdCurtidas() == 1){
				TextView qtdcurtidas = (TextView) findViewById(R.id.social_detalhe_qtdcurtidas);
				qtdcurtidas.setText(post.getQtdCurtidas() + " curtida");
			}else{
				TextView qtdcurtidas = (TextView) findViewById(R.id.social_detalhe_qtdcurtidas);
				qtdcurtidas.setText(post.getQtdCurtidas() + " curtidas");
			}

			Glide.with(context)
			.load(R.drawable.icon_curtir_true)
			.into((ImageView) findViewById(R.id.social_detalhe_curtiucoracao));

			Glide.with(context)
			.load(R.drawable.icon_curtirlateral_post_on)
			.into((ImageView) findViewById(R.id.card_social_detalhe_curtirbotao_imagem));

			new Thread(new Runnable() {

				@Override
				public void run() {
					int pacienteId = new PacienteDao(context).getCodPaciente();
					new SocialWebService(context).insertLike(pacienteId, post.getCodPost());
				}
			}).start();

			// Only a new like notifies the author through their push id and is logged to Intercom.
			// Removing a like does neither.
			new PushManager(context).sendPostNotification("Você recebeu uma nova curtida!", post.getUserIDPush(), post.getCodPost());
			postChanged = true;
			new IntercomTracker(context).logLikePhoto(post.getCodPost());
		}
	}

	/**
	 * Retry dismisses the dialog and reruns the whole of loadPostData. Cancel goes through
	 * onBackPressed, so changes already made are still returned. Any exception while building the
	 * dialog is printed and reported, not thrown.
	 */
	public void showConnectionError(){
		try{
			SweetAlertDialog connectionError = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
			connectionError.setTitleText("Falha no acesso a internet");
			connectionError.setCancelable(false);
			connectionError.setContentText("Por favor verifique sua conexão com internet e tente novamente.");
			connectionError.setConfirmText("Tentar novamente");
			connectionError.setCancelText("Cancelar");
			connectionError.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					loadPostData();
				}});
			connectionError.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					onBackPressed();
				}});
			connectionError.show();

		}catch(Exception E){
			E.printStackTrace(); CrashReporter.logException(E);
		}
	}

	/**
	 * Any exception is swallowed. The handler calls this with false for every message, including
	 * delete outcomes that never showed a dialog, so it may dismiss a dialog that is already
	 * closed.
	 */
	private void showLoading(boolean show){
		try{
			if(show){
				progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
				progressDialog.getProgressHelper().setBarColor(Color.parseColor("#2d99ec"));
				progressDialog.setTitleText("Carregando ...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}else{
				progressDialog.dismiss();
			}
		}catch(Exception E){

		}
	}

	/**
	 * Values carried in Message.arg1.
	 */
	static private final int SUCCESS = 1;
	/**
	 * The handler's switch dispatches on these values, so each must stay distinct.
	 */
	static private final int CommentPostidSuccess = 4;
	static private final int Connection_ERROR = -1;
	static private final int POST_NOT_REMOVED = 2;
	static private final int POST_REMOVED = 3;

	/**
	 * Built during construction on the main thread, so this Handler uses the main looper. Every
	 * message from the worker threads is handled on the UI thread. The callback returns false.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Runs first for every status, so no outcome leaves the loading dialog open.
			showLoading(false);
			switch(msg.arg1){
			case SUCCESS:
				// Attaches the adapter that loadComments built on the loader thread, then sizes
				// the list to match.
				commentsView.setAdapter(commentAdapter);
				adjustCommentsHeight();
				ImageView perfilIcon = (ImageView) findViewById(R.id.social_detalhe_fotopaciente);
				FrameLayout imageLayout = (FrameLayout) findViewById(R.id.card_social_detalhe_layoutfoto);
				ImageView postImageView = (ImageView) findViewById(R.id.social_detalhe_foto);

				// Type 1 shows the image in a frame as tall as the screen width minus 6px, so a
				// 1080px screen gives 1074. Type 2 hides the frame. Other values leave it as laid
				// out.
				switch(post.getTipoPost()){
				case 1:
					imageLayout.getLayoutParams().height = DaldatiaUtils.getScreenWidth(context) - 6;
					imageLayout.setVisibility(View.VISIBLE);
					Glide.with(context)
					.load(post.getUrlPost())
					.placeholder(R.drawable.imagem_indisponivel)
					.error(R.drawable.imagem_indisponivel)
					.override(600,600)
					.into(postImageView);
					break;
				case 2:
					imageLayout.setVisibility(View.GONE);
					break;
				}

				Glide.with(context)
				.load(patientPhotoUrl)
				.error(R.drawable.perfil_semfoto)
				.placeholder(R.drawable.perfil_semfoto)
				.dontAnimate()
				.into(perfilIcon);

				TextView tipoCadastroTextView = (TextView) findViewById(R.id.social_detalhe_tipocadastro);
				// Types 1 to 5 show an upper-cased label with that type's color, and 6 hides the
				// label. Any other value leaves the view as the layout defines it.
				switch(post.getTipoCadastro()){
				case 1:
					tipoCadastroTextView.setVisibility(View.VISIBLE);
					tipoCadastroTextView.setText("Paciente".toUpperCase());
					tipoCadastroTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_1));
					break;
				case 2:
					tipoCadastroTextView.setVisibility(View.VISIBLE);
					tipoCadastroTextView.setText("Profissional de Saúde".toUpperCase());
					tipoCadastroTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_2));
					break;
				case 3:
					tipoCadastroTextView.setVisibility(View.VISIBLE);
					tipoCadastroTextView.setText("Ex-Paciente".toUpperCase());
					tipoCadastroTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_3));
					break;
				case 4:
					tipoCadastroTextView.setVisibility(View.VISIBLE);
					tipoCadastroTextView.setText("Amigo ou Familiar".toUpperCase());
					tipoCadastroTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_4));
					break;
				case 5:
					tipoCadastroTextView.setVisibility(View.VISIBLE);
					tipoCadastroTextView.setText("Parceiro".toUpperCase());
					tipoCadastroTextView.setBackgroundColor(ContextCompat.getColor(context, R.color.social_tipocadastro_5));
					break;
				case 6:
					tipoCadastroTextView.setVisibility(View.GONE);
					break;
				}

				TextView userName = (TextView) findViewById(R.id.social_detalhe_nomepaciente);
				userName.setText(post.getNomePaciente());

				// Exactly 1 uses the singular "curtida", and every other count, including 0, uses
				// "curtidas".
				if(post.getQtdCurtidas() == 1){
					TextView qtdcurtidas = (TextView) findViewById(R.id.social_detalhe_qtdcurtidas);
					qtdcurtidas.setText(post.getQtdCurtidas() + " curtida");
				}else{
					TextView qtdcurtidas = (TextView) findViewById(R.id.social_detalhe_qtdcurtidas);
					qtdcurtidas.setText(post.getQtdCurtidas() + " curtidas");
				}

				findViewById(R.id.social_detalhe_qtdcurtidas).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent curtidaIntent = new Intent(context, SocialCurtidasActivity.class);
						Bundle curtidaIntentBundle = new Bundle();
						curtidaIntentBundle.putSerializable("codpost", post.getCodPost());
						curtidaIntent.putExtras(curtidaIntentBundle);
						startActivity(curtidaIntent);
					}
				});

				findViewById(R.id.social_detalhe_qtdcurtidas).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent curtidaIntent = new Intent(context, SocialCurtidasActivity.class);
						Bundle curtidaIntentBundle = new Bundle();
						curtidaIntentBundle.putSerializable("codpost", post.getCodPost());
						curtidaIntent.putExtras(curtidaIntentBundle);
						startActivity(curtidaIntent);
					} });

				// Sets both heart icons from the post's current like state, so a reload after
				// toggling shows the local state.
				if(post.isCurtido() == true){

					Glide.with(context)
					.load(R.drawable.icon_curtir_true)
					.into((ImageView) findViewById(R.id.social_detalhe_curtiucoracao));

					Glide.with(context)
					.load(R.drawable.icon_curtirlateral_post_on)
					.into((ImageView) findViewById(R.id.card_social_detalhe_curtirbotao_imagem));

				}else{

					Glide.with(context)
					.load(R.drawable.icon_curtir_false)
					.into((ImageView) findViewById(R.id.social_detalhe_curtiucoracao));

					Glide.with(context)
					.load(R.drawable.icon_curtirlateral_post_off)
					.into((ImageView) findViewById(R.id.card_social_detalhe_curtirbotao_imagem));

				}

				TextView contentText = (TextView) findViewById(R.id.social_detalhe_texto);
				String dt = post.getDescricao();	
				// Se não houver descrição, então será escondido.
				if(post.getDescricao().isEmpty() == true){
					contentText.setVisibility(View.GONE);
				}else{
					contentText.setVisibility(View.VISIBLE);
					contentText.setText(dt);

					// Adicionando links
					Linkify.addLinks(contentText, Linkify.WEB_URLS);
				}


				// Both branches show the count in parentheses, so 3 becomes "( 3 )".
				if(post.getQtdComentarios() == 1){
					TextView comentarios = (TextView) findViewById(R.id.social_detalhe_qtdcomentarios);
					comentarios.setText("( " + post.getQtdComentarios() + " )");
				}else{
					TextView comentarios = (TextView) findViewById(R.id.social_detalhe_qtdcomentarios);
					comentarios.setText("( " + post.getQtdComentarios() + " )");
				}


				// Adicionando o evento de curtir.
				findViewById(R.id.card_detalhe_curtirbotao).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleLike();
					}
				});

				// Adicionando o evento de curtir
				findViewById(R.id.card_social_detalhe_curtirbotao_imagem).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleLike();
					}});

				// Adicionando evento de denunciar. 
				findViewById(R.id.social_detalhe_denunciar).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showPostOptions();
					}
				});

				break;

			case Connection_ERROR:
				// Shown for failed URL resolution, comment loading or comment sending.
				showConnectionError();
				break;

			case POST_NOT_REMOVED:
				Toast.makeText(context, "Houve algum problema, a publicação não foi removida!", Toast.LENGTH_SHORT).show();
				break;

			case POST_REMOVED:
				// Leaves through onBackPressed, which returns the counts only if postChanged is
				// already set.
				onBackPressed();
				break;

			case CommentPostidSuccess:
				// Logs commentText before commentInput.setText("") below, whose TextWatcher clears
				// the field.
				new IntercomTracker(context).logCommentPhoto(post.getCodPost(), StringEscapeUtils.escapeHtml4(commentText.trim()));
				// Raises the count locally so the parenthesized total and the returned result
				// include the new comment.
				post.setQtdComentarios(post.getQtdComentarios() + 1);
				postChanged = true;
				new PushManager(context).sendPostNotification("Você recebeu um novo comentário!", post.getUserIDPush(), post.getCodPost());
				// Reloads the post and its comments from the service and shows the loading dialog
				// again.
				loadPostData();
				commentInput.setText("");
				final NestedScrollView scroll = (NestedScrollView) findViewById(R.id.social_detalhe_scroll);
				// Runs after the pending layout pass. It scrolls to the last item of whichever
				// adapter commentAdapter holds at that moment.
				scroll.post(new Runnable() {
					public void run() {
						scroll.fullScroll(View.FOCUS_DOWN);
						commentsView.scrollToPosition(commentAdapter.getItemCount() - 1);
					}
				});

				break;

			}
			return false;
		}
	});





	/**
	 * With no changes, the default back behavior runs. Otherwise it finishes with RESULT_OK and
	 * the extras "curtiu", "curtida" and "comentario" built from the post.
	 */
	@Override
	public void onBackPressed() {
		if(postChanged == false){
			super.onBackPressed();
		}else{
			Bundle retData = new Bundle();
			retData.putBoolean("curtiu", post.isCurtido());
			retData.putInt("curtida", post.getQtdCurtidas());
			retData.putInt("comentario", post.getQtdComentarios());
			Intent intend = new Intent();
			intend.putExtras(retData);
			setResult(RESULT_OK, intend);
			finish();
		}
	}

	/**
	 * Compares the stored patient id with the post's author. The two conditions are complementary,
	 * so the sheet always holds exactly one option: delete for the author, report for anyone else.
	 */
	private void showPostOptions() {
		final OptionsDialog dialog = new OptionsDialog();

		// Reads the patient id through PacienteDao on the main thread, unlike the other call
		// sites, which read it on workers.
		int pacienteId = new PacienteDao(context).getCodPaciente();

		if(pacienteId == this.post.getCodPaciente()){
			dialog.addOption(R.drawable.icon_excluirpost, 0, "Excluir publicação", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					confirmDeletePost();
				} 
			});

		}

		if(pacienteId != this.post.getCodPaciente()){
			dialog.addOption(R.drawable.icon_denunciar, 0, "Denunciar publicação", null, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent denuncia = new Intent(context, SocialDenunciaDialogActivity.class);
					Bundle bundle = new Bundle();

					// The report activity receives the whole serialized post, plus a report type.
					bundle.putSerializable("post", post);
					bundle.putSerializable("tipodenuncia", 1); // 1 é uma denuncia de POST
					denuncia.putExtras(bundle);
					context.startActivity(denuncia);
				} 
			});
		}

		dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), OptionsDialog.class.getSimpleName());
	}

	/**
	 * Asks for confirmation, then calls removePost on a worker thread without showing a loading
	 * dialog. The handler then either goes back or shows a toast.
	 */
	private void confirmDeletePost(){
		SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
		dialog.setTitleText("Excluir publicação");
		dialog.setContentText("Você deseja mesmo excluir esta publicação?");
		dialog.setCancelText("Cancelar");
		dialog.setConfirmText("Confirmar");
		dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
			}

		});
		dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sDialog) {
				sDialog.dismiss();
				new Thread(new Runnable() {

					@Override
					public void run() {
						boolean successEx = new SocialWebService(context).removePost(post.getCodPost());

						Message msg = new Message();
						if(successEx == true){
							msg.arg1 = POST_REMOVED;
						}else{
							msg.arg1 = POST_NOT_REMOVED;
							// A failed removal is reported as a synthetic RuntimeException before
							// the handler shows the toast.
							CrashReporter.logException(new RuntimeException("Falha ao remover o post"));
						}
						handler.sendMessage(msg);
					}
				}).start();
			} } );
		dialog.show();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so its fonts apply to the views this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
