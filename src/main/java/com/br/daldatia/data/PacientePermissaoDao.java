/*
 * Stores the patient's diary permission in the local PacientePermissao table and syncs it with
 * urn:PacientePermissao_Manager. The Online column marks sync state: insertPacientePermissao
 * writes 1, updatePacientePermissao copies the object's flag, getUnsyncedPacientePermissao picks
 * the current patient's row with 0, and uploadPacientePermissao sends it and sets 1 once the
 * server replies. downloadPacientePermissao inserts the server's value only when the patient has
 * no local row, so an existing row is never replaced by it.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.objects.PacientePermissao;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

public class PacientePermissaoDao extends DatabaseAccess {

	public PacientePermissaoDao(Context context) {
		super(context);
	}
	
	public void insertPacientePermissao(PacientePermissao pacientePermissao) {
		useDatabase(1);
		ContentValues values = new ContentValues();
		values.put("CodPaciente", pacientePermissao.getCodPaciente());
		// Diario goes in as a Boolean, which SQLite keeps as 1 or 0; the readers below compare
		// with 1.
		values.put("Diario", pacientePermissao.isDiario());
		// A freshly inserted row counts as already on the server.
		values.put("Online", 1);
		database.insert("PacientePermissao", null, values);
		useDatabase(2);
	}
	
	public void updatePacientePermissao(PacientePermissao pacientePermissao) {
		useDatabase(1);
		ContentValues values = new ContentValues();
		values.put("Diario", pacientePermissao.isDiario());
		values.put("Online", pacientePermissao.isOnline());
		String sqlCodPaciente = "CodPaciente = ?";
		// Matches by the object's own code, not getCodPaciente(); with no matching row nothing
		// changes.
		database.update("PacientePermissao", values, sqlCodPaciente, new String[] {"" + pacientePermissao.getCodPaciente()});
		useDatabase(2);
	}
	
	public void deletePacientePermissao() {
		// The code is read before the database work starts; only that patient's rows are removed.
		int codPaciente = getCodPaciente();
		useDatabase(1);
		String sqlCodPaciente = "CodPaciente = ?";
		database.delete("PacientePermissao", sqlCodPaciente, new String[] {"" + codPaciente});
		useDatabase(2);
	}
	
	/**
	 * Returns the first matching row's diary flag, or null when the patient has no row; Online is
	 * not read.
	 */
	public PacientePermissao getPacientePermissao(int codPaciente) {
		PacientePermissao pacientePermissao = null;
		useDatabase(1);
		String sqlCodPaciente = "CodPaciente = ?";
		Cursor cursor = database.query("PacientePermissao", new String[] {"Diario"}, sqlCodPaciente, new String[] {"" + codPaciente}, null, null, null, null);
		if (cursor.moveToNext()) {
			pacientePermissao = new PacientePermissao();
			pacientePermissao.setCodPaciente(codPaciente);
			pacientePermissao.setDiario(cursor.getInt(0) == 1);
		}
		cursor.close();
		useDatabase(2);
		return pacientePermissao;
	}
	
	private PacientePermissao getUnsyncedPacientePermissao() {
		PacientePermissao pacientePermissao = null;
		int codPaciente = getCodPaciente();
		useDatabase(1);
		String sqlGetPacientePermissao = "CodPaciente = ? AND Online = 0";
		Cursor cursor = database.query("PacientePermissao", new String[] {"Diario"}, sqlGetPacientePermissao, new String[] {"" + codPaciente}, null, null, null, null);
		if (cursor.moveToNext()) {
			pacientePermissao = new PacientePermissao();
			pacientePermissao.setCodPaciente(codPaciente);
			pacientePermissao.setDiario(cursor.getInt(0) == 1);
		}
		cursor.close();
		useDatabase(2);
		return pacientePermissao;
	}
	
	public void downloadPacientePermissao() {
		int codPaciente = getCodPaciente();
		PacientePermissao pacientePermissao = getPacientePermissao(codPaciente);
		// Any local row, synced or not, skips the download.
		if (pacientePermissao == null) { //Retrieve Patient Permissions
			SoapObject request = new SoapObject("urn:PacientePermissao_Manager", "getPacientePermissao");
			request.addProperty("codpaciente", codPaciente);
			Object response = callWebService(request, "PacientePermissao_Manager", 0);
			if (!requestFailed && response != null) {
				try {
					//Fills Patient Permission fields
					JSONObject pacientePermissaoObject = new JSONObject(response.toString());
					pacientePermissao = new PacientePermissao();
					pacientePermissao.setCodPaciente(codPaciente);
					pacientePermissao.setDiario(pacientePermissaoObject.getInt("diario") == 1);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				insertPacientePermissao(pacientePermissao);
			}
		}
	}
	
	/**
	 * Uploads Patient Permissions for a Patient to the server.
	 */
	public void uploadPacientePermissao() {
		PacientePermissao pacientePermissao = getUnsyncedPacientePermissao();
		if (pacientePermissao != null) {
			int codPaciente = getCodPaciente();
			JSONObject pacientePermissaoObject = new JSONObject();
			try {
				pacientePermissaoObject.put("codpaciente", codPaciente);
				pacientePermissaoObject.put("diario", (pacientePermissao.isDiario()) ? 1 : 0);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			SoapObject request = new SoapObject("urn:PacientePermissao_Manager", "updatePacientePermissao");
			request.addProperty("pacientepermissao", pacientePermissaoObject.toString());
			Object response = callWebService(request, "PacientePermissao_Manager", 0);
			// Any non-null reply marks the row synced; its text is not checked.
			if (!requestFailed && response != null) {
				useDatabase(1);
				ContentValues values;
				try {
					values = new ContentValues();
					values.put("CodPaciente", codPaciente);
					values.put("Diario", pacientePermissao.isDiario());
					values.put("Online", 1);
				} catch (Exception e) {
					CrashReporter.logException(e);
					useDatabase(2);
					return;
				}
				// Matches by the code from getCodPaciente() and rewrites Diario with the uploaded
				// value along with Online.
				database.update("PacientePermissao", values, "CodPaciente = " + codPaciente, null);
				useDatabase(2);
			}
		}
	}
}
