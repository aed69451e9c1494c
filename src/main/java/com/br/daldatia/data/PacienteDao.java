/*
 * Keeps the signed-in patient in step between the local Paciente table and the SOAP service under
 * urn:Paciente_Manager. Registration and login query the server first and, on success, copy the
 * patient into the local table through saveLocalPaciente, which getLocalPaciente, isStaffAccount
 * and syncPaciente then read. A pacienteAlterado flag in the default SharedPreferences records
 * unsent local edits: updateUserIdPush raises it, syncPaciente clears it once the server accepts
 * an update, and while it is clear syncPaciente pulls the server copy instead. The methods that
 * touch the table bracket their work between useDatabase(1) and useDatabase(2), and server calls
 * go through the inherited callWebService and requestFailed.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.br.daldatia.activities.ViewPagerTutorial;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.ferramentas.PushManager;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.PacientePermissao;

import java.io.File;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONObject;

public class PacienteDao extends DatabaseAccess {

	/**
	 * Kept for SharedPreferences, PushManager, the other DAOs built here and the activity started
	 * by logout.
	 */
	private Context context;

	public PacienteDao(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Asks the server to record the patient from getCodPaciente() as a follower of codPaciente;
	 * true only when the reply text is exactly "true", false when offline, when the request fails
	 * or on any other reply.
	 */
	public boolean followPaciente(int codPaciente) {
		boolean result = false;
		if (isNetworkAvailable()) {
			int codPacienteSeguidor = getCodPaciente();
			SoapObject request = new SoapObject("urn:Paciente_Manager", "setSeguidor");
			request.addProperty("codpacienteseguidor", codPacienteSeguidor);
			request.addProperty("codpacienteseguido", codPaciente);
			Object response = callWebService(request, "Paciente_Manager", 0);
			if (!requestFailed && response != null)
				if (response.toString().equals("true"))
					result = true;
		}
		return result;
	}

	/**
	 * Same request shape and result rule as followPaciente, but asks the server to drop the
	 * follow.
	 */
	public boolean unfollowPaciente(int codPaciente) {
		boolean result = false;
		if (isNetworkAvailable()) {
			int codPacienteSeguidor = getCodPaciente();
			SoapObject request = new SoapObject("urn:Paciente_Manager", "removeSeguidor");
			request.addProperty("codpacienteseguidor", codPacienteSeguidor);
			request.addProperty("codpacienteseguido", codPaciente);
			Object response = callWebService(request, "Paciente_Manager", 0);
			if (!requestFailed && response != null)
				if (response.toString().equals("true"))
					result = true;
		}
		return result;
	}

	/**
	 * Same request shape and result rule as followPaciente; a failed or missing reply reads as not
	 * following.
	 */
	public boolean isFollowing(int codPaciente) {
		boolean result = false;
		if (isNetworkAvailable()) {
			int codPacienteSeguidor = getCodPaciente();
			SoapObject request = new SoapObject("urn:Paciente_Manager", "isSeguindo");
			request.addProperty("codpacienteseguidor", codPacienteSeguidor);
			request.addProperty("codpacienteseguido", codPaciente);
			Object response = callWebService(request, "Paciente_Manager", 0);
			if (!requestFailed && response != null)
				if (response.toString().equals("true"))
					result = true;
		}
		return result;
	}

	/**
	 * Registers a new account and returns 0 on success, 1 when offline or when a server call gives
	 * no usable reply, 2 when the email is taken, 3 on any exception. getPacienteEmail answers
	 * "true" when the email is free, so any other reply counts as taken; only after insertPaciente
	 * returns the new code are the local row, the default permission and the push tag written.
	 */
	public int saveNewPaciente(Paciente paciente) {
		int result = 1;
		boolean connected = isNetworkAvailable();
		try {
			if (connected) {
				SoapObject request = new SoapObject("urn:Paciente_Manager", "getPacienteEmail");
				request.addProperty("email", paciente.getEmail());
				Object response = callWebService(request, "Paciente_Manager", 0);
				if (response != null) {
					if (!response.toString().equals("true"))
						result = 2;
					else {
						// Insere no banco de dados do servidor
						JSONObject pacienteObject = new JSONObject();
						pacienteObject.put("nome", paciente.getNome());
						pacienteObject.put("tipocadastro", paciente.getTipoCadastro());
						pacienteObject.put("useridpush", paciente.getUserIDPush());
						pacienteObject.put("pais", paciente.getPais());
						pacienteObject.put("email", paciente.getEmail());
						pacienteObject.put("senha", paciente.getSenha());

						request = new SoapObject("urn:Paciente_Manager", "insertPaciente");
						request.addProperty("paciente", pacienteObject.toString());
						response = callWebService(request, "Paciente_Manager", 0);
						if (!requestFailed && response != null) {
							// A non-numeric reply throws NumberFormatException here, which the
							// catch turns into 3 before anything is saved locally.
							int codPaciente = Integer.parseInt(response.toString());
							paciente.setCodPaciente(codPaciente);
							// Insere no banco de dados local
							saveLocalPaciente(paciente);
							// New accounts start with diary permission on; insertPacientePermissao
							// stores it with Online 1, so uploadPacientePermissao does not resend
							// it.
							PacientePermissao permissao = new PacientePermissao();
							permissao.setCodPaciente(codPaciente);
							permissao.setDiario(true);
							new PacientePermissaoDao(context).insertPacientePermissao(permissao);
							new PushManager(this.context).sendPatientRegisteredTag(true);
							result = 0;
						}
					}
				}				
			}
		} catch (Exception ex) {
			result = 3;
		}
		return result;
	}

	/**
	 * Fills paciente from the server record for its email and returns one of the codes listed on
	 * result. The same getPacienteEmail call answers "true" for an unknown email (2) and "false"
	 * for a rejected password (4); any other reply is parsed as the patient JSON. A missing key or
	 * bad date makes getString or parse throw, giving 3, and the fields already set stay on
	 * paciente.
	 */
	public int loginPaciente(Paciente paciente) {
		int result = 0; //0 - OK / 1 - Erro conexão / 2 - Email inexistente / 3 - erro desconhecido / 4 - senha incorreta
		boolean connected = isNetworkAvailable();
		try {
			if (connected) {
				SoapObject request = new SoapObject("urn:Paciente_Manager", "getPacienteEmail");
				request.addProperty("email", paciente.getEmail());
				request.addProperty("senha", paciente.getSenha());
				Object response = callWebService(request, "Paciente_Manager", 0);
				if (!requestFailed && response != null) {
					if (response.toString().equals("true"))
						result = 2;
					else if (response.toString().equals("false")) // O servidor confere a senha e não a devolve
						result = 4;
					else {
						// Preenche os dados do paciente
						JSONObject pacienteObject = new JSONObject(response.toString());
						paciente.setCodPaciente(pacienteObject.getInt("codpaciente"));
						paciente.setNome(pacienteObject.getString("nome"));
						paciente.setTipoCadastro(pacienteObject.getInt("tipocadastro"));
						// The push id comes from this device's PushManager, not from the server
						// record.
						paciente.setUserIDPush(new PushManager(this.context).getUserIdPush());
						paciente.setDescricao(pacienteObject.getString("descricao"));
						paciente.setSexo(pacienteObject.getInt("sexo"));
						if (pacienteObject.getString("datanascimento") != null && !pacienteObject.getString("datanascimento").equals("")) {
							// The server writes dd/MM/yyyy whatever the phone's language (parseDateSlash reads MM/dd in "en")
							Calendar calendar = new GregorianCalendar();
							// Example: "05/03/1980" parses as 5 March 1980 with this explicit
							// pattern.
							calendar.setTime(new java.text.SimpleDateFormat("dd/MM/yyyy").parse(pacienteObject.getString("datanascimento")));
							paciente.setDataNascimento(new java.sql.Date(calendar.getTimeInMillis()));
						}
						paciente.setMedalha((pacienteObject.getInt("medalha") > 0));
						paciente.setPais(pacienteObject.getString("pais"));
						paciente.setEstado(pacienteObject.getInt("estado"));
						paciente.setMunicipio(pacienteObject.getInt("municipio"));
						paciente.setTelCelular(pacienteObject.getString("telcelular"));
						paciente.setDataCadastro(pacienteObject.getString("datacadastro"));

						// Valida a senha
						String senhaPaciente = pacienteObject.optString("senha", null);
						if (senhaPaciente != null && !senhaPaciente.equals(paciente.getSenha()))
							result = 4;
						else {
							//Armazena data de primeiro acesso do paciente
							SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
							SharedPreferences.Editor editor = sharedPrefs.edit();
							// saveLocalPaciente does not write the registration date, so it is
							// kept here under data_primeiro_acesso.
							editor.putString("data_primeiro_acesso", paciente.getDataCadastro());
							editor.commit();

							//Insere no banco de dados local
							saveLocalPaciente(paciente);
							new PushManager(this.context).sendPatientRegisteredTag(true);
						}
					}
				} else
					result = 1;
			} else
				result = 1;			
		} catch (Exception ex) {
			result = 3;
		}
		return result;
	}

	/**
	 * Writes paciente by an update with no where clause, so every existing row is overwritten and
	 * nothing is inserted; with an empty table nothing is stored. The push id column takes the
	 * current PushManager value, not paciente's own field.
	 */
	public void saveLocalPaciente(Paciente paciente) {
		useDatabase(1);
		ContentValues values = new ContentValues();
		values.put("CodPaciente", paciente.getCodPaciente());
		values.put("Nome", paciente.getNome());
		values.put("TipoCadastro", paciente.getTipoCadastro());
		values.put("UserIDPush", new PushManager(this.context).getUserIdPush());
		values.put("Descricao", paciente.getDescricao());
		values.put("Sexo", paciente.getSexo());
		if (paciente.getDataNascimento() != null) {
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(paciente.getDataNascimento());
			// Stored as text in the dashed format that getLocalPaciente reads back with
			// parseDateDashed; a null birth date is written as SQL NULL.
			values.put("DataNascimento", DaldatiaUtils.formatDateDashed(calendar));
		} else
			values.putNull("DataNascimento");
		// Stored as an integer; getLocalPaciente reads any value above 0 as true.
		values.put("Medalha", DaldatiaUtils.booleanToInt(paciente.isMedalha()));
		values.put("Pais", paciente.getPais());
		values.put("Estado", paciente.getEstado());
		values.put("Municipio", paciente.getMunicipio());
		values.put("TelCelular", paciente.getTelCelular());
		values.put("Email", paciente.getEmail());
		values.put("Senha", paciente.getSenha());
		database.update("Paciente", values, null, null);
		useDatabase(2);
	}

	/**
	 * Overwrites the push id on every row and raises pacienteAlterado, so the next syncPaciente
	 * sends the whole record to the server.
	 */
	public void updateUserIdPush(String userIdPush) {
		useDatabase(1);
		ContentValues values = new ContentValues();
		values.put("UserIDPush", userIdPush);
		database.update("Paciente", values, null, null);
		useDatabase(2);
		setPacienteAlterado(true);
	}

	/**
	 * Returns the first row mapped by the projection's column order, or null when the table is
	 * empty; the finally block closes the cursor and runs useDatabase(2) even if a read throws.
	 */
	public Paciente getLocalPaciente() {
		Paciente paciente = null;
		useDatabase(1);
		Cursor c = database.query("Paciente", new String[] {"CodPaciente", "Nome", "TipoCadastro",
				"UserIDPush", "Descricao", "Sexo", "DataNascimento", "Medalha",
				"Pais", "Estado", "Municipio", "TelCelular", "Email", "Senha"}, 
				null, null, null, null, null, null);
		try {
			if (c.moveToNext()) {
				paciente = new Paciente();
				paciente.setCodPaciente(c.getInt(0));
				paciente.setNome(c.getString(1));
				paciente.setTipoCadastro(c.getInt(2));
				paciente.setUserIDPush(c.getString(3));
				paciente.setDescricao(c.getString(4));
				paciente.setSexo(c.getInt(5));
				// An empty or NULL date leaves the birth date unset on the returned object.
				if (c.getString(6) != null && !c.getString(6).equals(""))
					paciente.setDataNascimento(new java.sql.Date((DaldatiaUtils.parseDateDashed(c.getString(6)).getTimeInMillis())));
				paciente.setMedalha((c.getInt(7) > 0));
				paciente.setPais(c.getString(8));
				paciente.setEstado(c.getInt(9));
				paciente.setMunicipio(c.getInt(10));
				paciente.setTelCelular(c.getString(11));
				paciente.setEmail(c.getString(12));
				paciente.setSenha(c.getString(13));
			}
		} finally {
			c.close();
			useDatabase(2);
		}
		return paciente;
	}

	/**
	 * Counts the registered patients. The seeded guest row has CodPaciente 0, so only rows with
	 * a positive code count: 0 means nobody is logged in.
	 */
	public int countPacientes() {
		int count = 0;
		useDatabase(1);
		Cursor c = database.rawQuery("SELECT COUNT(*) FROM Paciente WHERE CodPaciente > ?",
				new String[] {"0"});
		if (c.moveToFirst())
			count = c.getInt(0);
		c.close();
		useDatabase(2);
		return count;
	}

	/**
	 * Returns 1 when the server reports the email as registered (any reply but "true"), 3 when it
	 * answers "true", 2 when there is no reply and requestFailed is set, and 4 when offline or
	 * when there is no reply without requestFailed.
	 */
	public int checkEmail(String email) {
		if (isNetworkAvailable()) {
			SoapObject request = new SoapObject("urn:Paciente_Manager", "getPacienteEmail");
			request.addProperty("email", email);
			Object response = callWebService(request, "Paciente_Manager", 0);
			if (response != null) { //Verifica se email existe
				if (!response.toString().equals("true")) //Email existente
					return 1;
				else
					return 3; //Email inexistente
			} else if (requestFailed) //Falha de comunicacao
				return 2;
		}
		return 4; //Sem rede ou falha desconhecida
	}

	/**
	 * Sends the local Patient data to the server when it has changed,
	 * otherwise refreshes the local data from the server.
	 */
	public void syncPaciente() {
		// Read first because both branches use it; the server copy replaces it only on the fetch
		// branch.
		Paciente paciente = getLocalPaciente();
		if (hasPacienteChanged()) {
			try {
				// Updates the data on the server
				JSONObject pacienteObject = new JSONObject();
				pacienteObject.put("codpaciente", paciente.getCodPaciente());
				pacienteObject.put("nome", paciente.getNome());
				pacienteObject.put("tipocadastro", paciente.getTipoCadastro());
				pacienteObject.put("useridpush", paciente.getUserIDPush());
				pacienteObject.put("descricao", paciente.getDescricao());
				pacienteObject.put("sexo", paciente.getSexo());
				// With a null birth date, put drops the datanascimento key, so the request omits
				// it.
				pacienteObject.put("datanascimento", paciente.getDataNascimento());
				pacienteObject.put("pais", paciente.getPais());
				pacienteObject.put("estado", paciente.getEstado());
				pacienteObject.put("municipio", paciente.getMunicipio());
				pacienteObject.put("telcelular", paciente.getTelCelular());
				pacienteObject.put("email", paciente.getEmail());
				pacienteObject.put("senha", paciente.getSenha());
				SoapObject request = new SoapObject("urn:Paciente_Manager", "updatePaciente");
				request.addProperty("paciente", pacienteObject.toString());
				Object response = callWebService(request, "Paciente_Manager", 0);
				// Only a literal "true" clears the flag; any other reply, no reply or a swallowed
				// exception leaves it set, so the next call uploads again instead of fetching.
				if (response != null)
					if (response.toString().equals("true"))
						setPacienteAlterado(false);
			} catch (Exception e) {}
		} else { //Fetches Patient data
			// A failed fetch returns null and leaves the local row untouched.
			Paciente fetchedPaciente = fetchPacienteByCodigo(paciente.getCodPaciente());
			if (fetchedPaciente != null) {
				fetchedPaciente.setSenha(paciente.getSenha()); // o servidor não devolve a senha
				saveLocalPaciente(fetchedPaciente);
			}
		}
	}

	/**
	 * Retrieves Patient information from the server.
	 * @param codPaciente The Patient's code related to the Patient information.
	 * @return An object containing the Patient's information (the server sends no password), or null on failure.
	 */
	public Paciente fetchPacienteByCodigo(int codPaciente) {
		// Calls the server without checking isNetworkAvailable; the result takes codPaciente from
		// the argument, leaves UserIDPush and the password unset, and any JSON or date parse error
		// discards the partly filled object.
		Paciente fetchedPaciente = null;
		SoapObject request = new SoapObject("urn:Paciente_Manager", "getPacienteCodigo");
		request.addProperty("codpaciente", codPaciente);
		Object response = callWebService(request, "Paciente_Manager", 0);
		if (!requestFailed && response != null) {
			try {
				fetchedPaciente = new Paciente();
				JSONObject pacienteObject = new JSONObject(response.toString());
				fetchedPaciente.setCodPaciente(codPaciente);
				fetchedPaciente.setNome(pacienteObject.getString("nome"));
				fetchedPaciente.setTipoCadastro(pacienteObject.getInt("tipocadastro"));
				fetchedPaciente.setDescricao(pacienteObject.getString("descricao"));
				fetchedPaciente.setSexo(pacienteObject.getInt("sexo"));
				if (pacienteObject.getString("datanascimento") != null && !pacienteObject.getString("datanascimento").equals("")) {
					Calendar calendar = new GregorianCalendar(); // the server writes dd/MM/yyyy, as in loginPaciente
					calendar.setTime(new java.text.SimpleDateFormat("dd/MM/yyyy").parse(pacienteObject.getString("datanascimento")));
					fetchedPaciente.setDataNascimento(new java.sql.Date(calendar.getTimeInMillis()));
				}
				fetchedPaciente.setMedalha((pacienteObject.getInt("medalha") > 0));
				fetchedPaciente.setPais(pacienteObject.getString("pais"));
				fetchedPaciente.setEstado(pacienteObject.getInt("estado"));
				fetchedPaciente.setMunicipio(pacienteObject.getInt("municipio"));
				fetchedPaciente.setTelCelular(pacienteObject.getString("telcelular"));
				fetchedPaciente.setEmail(pacienteObject.getString("email"));
				fetchedPaciente.setDataCadastro(pacienteObject.getString("datacadastro"));
			} catch (Exception exception) {
				fetchedPaciente = null;
			}
		}
		return fetchedPaciente;
	}
	
	/**
	 * Sends an image file to the server.
	 * @param imageFile The file to be uploaded.
	 * @return False if the upload failed, true otherwise (also when the file could not be read).
	 */
	public boolean uploadPhoto(File imageFile) {
		boolean result = true;
		byte[] imageData = DaldatiaUtils.readFileBytes(imageFile);
		if (imageData != null) {
		    // Base64.DEFAULT wraps the output with line breaks; the whole encoded file travels in
		    // one SOAP property.
		    String encodedImageData = Base64.encodeToString(imageData, Base64.DEFAULT);
		    SoapObject request = new SoapObject("urn:Paciente_Manager", "updatePhoto");
		    request.addProperty("codpaciente", getCodPaciente());
		    request.addProperty("photo", encodedImageData);
		    Object response = callWebService(request, "Paciente_Manager", 0);
			// False on a failed request, no reply, or any reply other than "true".
			if (!requestFailed && response != null) {
				if (!response.toString().equals("true"))
					result = false;
			} else
				result = false;
		}
		return result;
	}
	
	/**
	 * Reads the flag written by setPacienteAlterado; false when it was never written.
	 */
	public boolean hasPacienteChanged() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean("pacienteAlterado", false);
	}
	
	public void setPacienteAlterado(boolean alterado) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("pacienteAlterado", alterado);
		// commit writes synchronously, so the flag is stored before the caller's next step.
		editor.commit();
	}
	
	/**
	 * Deletes any locally stored Patient information and sends
	 * the user back to the tutorial screen.
	 */
	public void logout() {
		//Removes stored user info
		new DiaryDao(context).clearDiaries();
		new AlarmeDao(this.context).deleteAll();
		new PacienteTipoCancerDao(context).deleteAllPacienteTipoCancer();
		new PacientePermissaoDao(context).deletePacientePermissao();
		new FerramentasKPIDao(context).resetKpi();

		//Empties patient info
		Paciente paciente = new Paciente();
		// The patient row is overwritten with a fresh Paciente's values rather than deleted, after
		// the related tables above have been cleared.
		saveLocalPaciente(paciente);

		//Resets some settings
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("tutorialviewed", false);
		editor.putBoolean("primeiropost", false);
		editor.commit();

		// Drops any unsent edits of the previous patient, so the next syncPaciente fetches instead
		// of uploading.
		setPacienteAlterado(false);

		//Navigates to the tutorial screen
		Intent intent = new Intent(context, ViewPagerTutorial.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	/**
	 * True only when a local record exists and its email is non-blank and contains the fixed
	 * domain text anywhere; no row gives false.
	 */
	public boolean isStaffAccount() {
		boolean result = false;
		Paciente paciente = getLocalPaciente();
		if (paciente != null) {
			String email = paciente.getEmail();
			if (email != null && !email.trim().equals("") && email.contains("@company.example"))
				result = true;
		}
		return result;
	}
}
