/*
 * Holds the patient's cancer types in the local PacienteTipoCancer table and syncs them with
 * urn:PacienteTipoCancer_Manager. replacePacienteTipoCancer swaps the whole local list for one
 * marked Online 0; uploadPacienteTipoCancer sends the Online 0 rows as a JSON array and, once the
 * server replies, sets Online to 1 on every row. downloadPacienteTipoCancer parses the server's
 * array completely before inserting anything, and PacienteDao.logout empties the table through
 * deleteAllPacienteTipoCancer.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.br.daldatia.objects.PacienteTipoCancer;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PacienteTipoCancerDao extends DatabaseAccess {

	private Context context;

	public PacienteTipoCancerDao(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Delete and inserts share one useDatabase(1)/useDatabase(2) pair; each item is stored under
	 * the code from getCodPaciente() whatever its own CodPaciente, and an empty list leaves the
	 * table empty.
	 */
	public void replacePacienteTipoCancer(ArrayList<PacienteTipoCancer> listPacienteTipoCancer) {
		useDatabase(1);
		database.delete("PacienteTipoCancer", null, null); //Deletes all stored cancer types
		
		for (int i = 0; i < listPacienteTipoCancer.size(); i++) {
			PacienteTipoCancer pacienteTipoCancer = listPacienteTipoCancer.get(i);
			ContentValues values = new ContentValues();
			values.put("CodPaciente", getCodPaciente());
			values.put("CodTipoCancer", pacienteTipoCancer.getCodTipoCancer());
			values.put("Descricao", pacienteTipoCancer.getDescricao());
			// Marks the new rows for uploadPacienteTipoCancer.
			values.put("Online", 0);
			database.insert("PacienteTipoCancer", null, values);
		}
		useDatabase(2);		
	}

	public ArrayList<PacienteTipoCancer> getAllPacienteTipoCancer() {
		ArrayList<PacienteTipoCancer> listPacienteTipoCancer = new ArrayList<PacienteTipoCancer>();
		useDatabase(1);
		Cursor c = database.query("PacienteTipoCancer", new String[] {"CodPaciente", "CodTipoCancer",
				"Descricao", "Online"}, null, null, null, null, null, null);
		while (c.moveToNext()) {
			PacienteTipoCancer pacienteTipoCancer = new PacienteTipoCancer();
			pacienteTipoCancer.setCodPaciente(c.getInt(0));
			pacienteTipoCancer.setCodTipoCancer(c.getInt(1));
			pacienteTipoCancer.setDescricao(c.getString(2));
			// Online reads as true for any value above 0.
			pacienteTipoCancer.setOnline((c.getInt(3) > 0));
			listPacienteTipoCancer.add(pacienteTipoCancer);
		}
		c.close();
		useDatabase(2);
		return listPacienteTipoCancer;
	}
	
	/**
	 * Same mapping as getAllPacienteTipoCancer, limited to Online = 0; returns an empty list,
	 * never null, when all rows are synced.
	 */
	public ArrayList<PacienteTipoCancer> getUnsyncedPacienteTipoCancer() {
		ArrayList<PacienteTipoCancer> listPacienteTipoCancer = new ArrayList<PacienteTipoCancer>();
		useDatabase(1);
		Cursor c = database.query("PacienteTipoCancer", new String[] {"CodPaciente", "CodTipoCancer",
				"Descricao", "Online"}, "Online = 0", null, null, null, null, null);
		while (c.moveToNext()) {
			PacienteTipoCancer pacienteTipoCancer = new PacienteTipoCancer();
			pacienteTipoCancer.setCodPaciente(c.getInt(0));
			pacienteTipoCancer.setCodTipoCancer(c.getInt(1));
			pacienteTipoCancer.setDescricao(c.getString(2));
			pacienteTipoCancer.setOnline((c.getInt(3) > 0));
			listPacienteTipoCancer.add(pacienteTipoCancer);
		}
		c.close();
		useDatabase(2);
		return listPacienteTipoCancer;
	}
	
	public void deleteAllPacienteTipoCancer() {
		useDatabase(1);
		database.delete("PacienteTipoCancer", null, null); //Deletes all stored cancer types
		useDatabase(2);
	}
	
	/**
	 * Uploads Patient cancer types to the server.
	 */
	public void uploadPacienteTipoCancer() {
		// With no unsynced rows the array stays empty and "[]" is still sent for the current
		// patient.
		ArrayList<PacienteTipoCancer> listPacienteTipoCancer = getUnsyncedPacienteTipoCancer(); //Retrieves unsynced content
		JSONArray pactipocanArray = new JSONArray();
		for (PacienteTipoCancer pacienteTipoCancer : listPacienteTipoCancer) {
			JSONObject pacienteTipoCancerObject = new JSONObject();
			try {
				pacienteTipoCancerObject.put("codpaciente", pacienteTipoCancer.getCodPaciente());
				pacienteTipoCancerObject.put("codtipocancer", pacienteTipoCancer.getCodTipoCancer());
				pacienteTipoCancerObject.put("descricao", pacienteTipoCancer.getDescricao());
				pactipocanArray.put(pacienteTipoCancerObject);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		}
		SoapObject request = new SoapObject("urn:PacienteTipoCancer_Manager", "setPacienteTipoCadastro");
		request.addProperty("codpaciente", getCodPaciente());
		request.addProperty("listpactipocancer", pactipocanArray.toString());
		Object response = callWebService(request, "PacienteTipoCancer_Manager", 0);
		// The update has no where clause, so every row is marked synced, including rows not in the
		// sent list; the reply text is not checked.
		if (!requestFailed && response != null) {
			useDatabase(1);
			ContentValues values = new ContentValues();
			values.put("Online", 1);
			database.update("PacienteTipoCancer", values, null, null);
			useDatabase(2);
		}
	}
	
	/**
	 * Downloads Patient cancer types from the server.
	 */
	public void downloadPacienteTipoCancer() {
		SoapObject request = new SoapObject("urn:PacienteTipoCancer_Manager", "getPacienteTipoCancer");
		request.addProperty("codpaciente", getCodPaciente());
		Object response = callWebService(request, "PacienteTipoCancer_Manager", 0);
		if (!requestFailed && response != null) {
			ArrayList<PacienteTipoCancer> listPacienteTipoCancer = new ArrayList<PacienteTipoCancer>();
			try {
				JSONArray pactipocanArray = new JSONArray(response.toString());
				// Example: a reply [{"codpaciente":7,"codtipocancer":2,"descricao":"x"}] yields
				// one item stored for patient 7.
				for (int i = 0; i < pactipocanArray.length(); i++) { //Fill cancer types
					JSONObject pacienteTipoCancerObject = new JSONObject(pactipocanArray.get(i).toString());
					PacienteTipoCancer pacienteTipoCancer = new PacienteTipoCancer();
					pacienteTipoCancer.setCodPaciente(pacienteTipoCancerObject.getInt("codpaciente"));
					pacienteTipoCancer.setCodTipoCancer(pacienteTipoCancerObject.getInt("codtipocancer"));
					pacienteTipoCancer.setDescricao(pacienteTipoCancerObject.getString("descricao"));
					listPacienteTipoCancer.add(pacienteTipoCancer);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Rows are added without clearing the table and without an Online value, so the
			// column's default applies.
			useDatabase(1);
			for (PacienteTipoCancer pacienteTipoCancer : listPacienteTipoCancer) {
				ContentValues values = new ContentValues();
				values.put("CodPaciente", pacienteTipoCancer.getCodPaciente());
				values.put("CodTipoCancer", pacienteTipoCancer.getCodTipoCancer());
				values.put("Descricao", pacienteTipoCancer.getDescricao());
				database.insert("PacienteTipoCancer", null, values);
			}
			useDatabase(2);
		}
	}
}
