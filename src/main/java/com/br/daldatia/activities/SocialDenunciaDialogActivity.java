/*
 * Shows a dimmed dialog-sized window where the user types why they are reporting a social post, a
 * comment or a diary post, then emails that report to support. The integer extra "tipodenuncia"
 * decides both which serialized object is read from the intent and which email template is built
 * on send; a missing value closes the screen at once. Sending with a blank reason raises an error
 * alert, while a filled one HTML-encodes reporter, reported item and reason into the email body
 * and closes. Each resume records an analytics screen view.
 */
package com.br.daldatia.activities;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.MainApplication;
import com.br.daldatia.R;
import com.br.daldatia.data.EmailSender;
import com.br.daldatia.data.PacienteDao;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.SocialComentario;
import com.br.daldatia.objects.SocialPost;
import com.google.android.gms.analytics.Tracker;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SocialDenunciaDialogActivity extends AppCompatActivity {
	/**
	 * 1 means post, 2 comment, 3 diary post, -1 no extra; any other value loads no object and
	 * later sends nothing.
	 */
	private int tipoDenuncia;
	/**
	 * Only the field matching tipoDenuncia is filled; the other two stay null.
	 */
	private SocialPost post;
	private SocialComentario comentario;
	private DiarioPost diarioPost;
	private String motivo;
	private Context context;
	private Tracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners below can hand this activity to dialogs and helpers.
		context = this;
		
		// Window features must be requested before content is set, so this has to run before
		// setContentView.
		setupDialogWindow();
		setContentView(R.layout.activity_social_denuncia_dialog);
		
		tipoDenuncia = getIntent().getIntExtra("tipodenuncia", -1);
		switch (tipoDenuncia) {
			// Returning here skips the listeners and tracker; an activity finished inside onCreate
			// goes to onDestroy without reaching onResume.
			case -1:
				finish();
				return;
			case 1:
				post = (SocialPost) getIntent().getSerializableExtra("post");
				break;
			case 2:
				comentario = (SocialComentario) getIntent().getSerializableExtra("comentario");
				break;
			case 3:
				diarioPost = (DiarioPost) getIntent().getSerializableExtra("diariopost");
				break;
		}
		
		findViewById(R.id.social_denunciar_dialog_enviar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty reason, or one made only of spaces, is rejected.
				motivo = ((EditText) findViewById(R.id.social_denunciar_dialog_texto)).getText().toString();
				if(motivo.trim().equals("")){
					SweetAlertDialog alert = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);
					alert.setTitleText("Preencha as Informações");
					alert.setContentText("Qual é o motivo da denúncia?");
					alert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.dismiss();
						}
					});
					alert.setConfirmText("Combinado!");
					// The alert closes only through its confirm button, which just dismisses it
					// and leaves the typed text in place.
					alert.setCancelable(false);
					alert.show();
				}else{
					PacienteDao pacienteDao = new PacienteDao(context);
					// The reporter is always the locally stored patient, whatever item is
					// reported.
					Paciente paciente = pacienteDao.getLocalPaciente();
					
					switch (tipoDenuncia) {
						case 1:
							// Each template lists reporter, reported author and item codes, with
							// every value passed through html() so typed text cannot add markup.
							EmailSender emailSender = new EmailSender(null, context);
							emailSender.sendEmail("atendimento@suporte.example", "" +
									"Ola,<br><br>" +
									"Voce recebeu uma reclamação (postagem) no aplicativo Saude Viva: <br><br>" +
									"Denunciante:<br>" +
										"Nome: "+ html(paciente.getNome()) +"<br>" +
										"CodPaciente: "+ html(paciente.getCodPaciente()) +"<br><br>" +
									"Denunciado:<br>" +
										"Nome: "+ html(post.getNomePaciente()) +"<br>" +
										"CodPaciente: "+ html(post.getCodPaciente()) +"<br><br>" +
										"CodPost: "+ html(post.getCodPost()) +"<br><br>" +
									"Motivo da Denúncia: "+ html(motivo) +"" +
									"<br><br>Att. Equipe Saude Viva<br>www.saudeviva.example", 
									"Saude Viva - Conteúdo Impróprio Android");
							break;
						// Comments have no code of their own, so the post code plus the comment
						// date identify them.
						case 2:
							emailSender = new EmailSender(null, context);
							emailSender.sendEmail("atendimento@suporte.example", "" +
									"Ola,<br><br>" +
									"Voce recebeu uma reclamação (comentário) no aplicativo Saude Viva: <br><br>" +
									"Denunciante:<br>" +
										"Nome: "+ html(paciente.getNome()) +"<br>" +
										"CodPaciente: "+ html(paciente.getCodPaciente()) +"<br><br>" +
									"Denunciado:<br>" +
										"Nome: "+ html(comentario.getNomePaciente()) +"<br>" +
										"CodPaciente: "+ html(comentario.getCodPaciente()) +"<br><br>" +
										"CodPost: "+ html(comentario.getCodPost()) +"<br>" +
										"Data comentário: "+ html(comentario.getDataComentario()) +"<br><br>" +
									"Motivo da Denúncia: "+ html(motivo) +"" +
									"<br><br>Att. Equipe Saude Viva<br>www.saudeviva.example", 
									"Saude Viva - Conteúdo Impróprio Android");
							break;
						// Diary posts reuse the "Data comentário" label but fill it with the diary
						// post's registration date.
						case 3:
							emailSender = new EmailSender(null, context);
							emailSender.sendEmail("atendimento@suporte.example", "" +
									"Ola,<br><br>" +
									"Voce recebeu uma reclamação (Post do Diário) no aplicativo Saude Viva: <br><br>" +
									"Denunciante:<br>" +
										"Nome: "+ html(paciente.getNome()) +"<br>" +
										"CodPaciente: "+ html(paciente.getCodPaciente()) +"<br><br>" +
									"Denunciado:<br>" +
										"Nome: "+ html(diarioPost.getNomePaciente()) +"<br>" +
										"CodPaciente: "+ html(diarioPost.getCodPaciente()) +"<br><br>" +
										"CodDiarioPost: "+ html(diarioPost.getCodDiarioPost()) +"<br>" +
										"Data comentário: "+ html(diarioPost.getDataCadastro()) +"<br><br>" +
									"Motivo da Denúncia: "+ html(motivo) +"" +
									"<br><br>Att. Equipe Saude Viva<br>www.saudeviva.example", 
									"Saude Viva - Conteúdo Impróprio Android");
							break;
					}
					
					// Runs after any non-blank send, including an unmatched type where no email
					// was built.
					finish(); 
				}
			}
		});
		
		findViewById(R.id.social_denunciar_dialog_cancelar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Read last in onCreate; onResume depends on it being set.
		tracker = ((MainApplication) getApplication()).getTracker();
	}
	@Override
	protected void onResume() {
		super.onResume();
		tracker.setScreenName("SocialDenunciaDialogActivity");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * String.valueOf makes null print as "null", and htmlEncode escapes markup characters, so
	 * "a<b" becomes "a&lt;b".
	 */
	private static String html(Object value){
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	private void setupDialogWindow(){
		try{
			requestWindowFeature(Window.FEATURE_ACTION_BAR);
            // Dims the activity behind, at the 0.7 strength set below, so this window reads as a
            // modal dialog.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.alpha = 1.0f;
            attributes.dimAmount = 0.7f;
            getWindow().setAttributes(attributes);
            
    		Display display = getWindowManager().getDefaultDisplay();
    		Point size = new Point();
    		display.getSize(size);
    		int width = size.x;
    		int height = size.y;
    		
            // A 1080x1920 portrait screen gets 972x576; a 1920x1080 landscape one gets 1344x756. A
            // square screen takes the landscape branch.
            if(height > width){ //Modo retrato
            	getWindow().setLayout((int) (width*0.9), (int) (height*0.3));
            }else{ //Modo paisagem
            	getWindow().setLayout((int) (width*0.7), (int) (height*0.7));
            }
		} catch (Exception e) {
			e.printStackTrace();
			CrashReporter.logException(e);
		}
	}
	
    @Override
    protected void attachBaseContext(Context newBase){
    	// Wrapping the base context lets Calligraphy apply its custom fonts to views inflated
    	// here.
    	super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
