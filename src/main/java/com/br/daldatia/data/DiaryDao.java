/*
 * Keeps a local table of diary records in step with the RegistroDiario_Manager SOAP service. Local
 * inserts mark rows with Online = 0, downloadDiaries stores server rows with Online = 1, and
 * deleteDiary queues the codes of uploaded rows in RegistroDiarioRemovido. synchronize uploads
 * pending rows, rewrites their codes to the ones the server returns, and then sends the queued
 * removals. Each block of database work on the inherited database field sits between
 * useDatabase(1) and useDatabase(2), and the network calls in the push and download steps run
 * outside those blocks.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.RegistroDiario;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class DiaryDao extends DatabaseAccess {
	private Context context;

	public DiaryDao(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Adds one pending row with a newly generated code. Only the record type is taken from the
	 * argument: DataCadastro is always today's date, so a date already set on the passed diary is
	 * not stored.
	 */
	public void insertDiary(RegistroDiario diary) {
        useDatabase(1);

		// Gera um código para o registro
		int codDiary = 1;
		Cursor cursor = database.query("RegistroDiario",
				new String[] { "CodRegistro" }, null, null, null, null, "CodRegistro",
				null);

		// An empty table gives code 1. Otherwise the code is one above the greatest CodRegistro,
		// on the cursor's last row, so 7 becomes 8.
		if (cursor.moveToLast()) codDiary = cursor.getInt(0) + 1;
		cursor.close();

		// Data atual
		Date today = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(today);

        String todayString = DaldatiaUtils.formatDateDashed(calendar);

		ContentValues values = new ContentValues();
		values.put("CodRegistro", codDiary);
		values.put("TipoRegistro", diary.getTipoRegistro());
		values.put("DataCadastro", todayString);
		// Parte de registros "pendentes" de sincronização
		values.put("Online", 0);

		database.insert("RegistroDiario", null, values);

        useDatabase(2);
	}

	/**
	 * Rewrites type and date of the row whose CodRegistro matches the diary. Online is left as it
	 * is, so a row already uploaded keeps Online = 1 and is not picked up again by
	 * pushUnsyncedDiaries.
	 */
	public void updateDiary(RegistroDiario diary) {
        useDatabase(1);

		// Data do registro do diário
		Calendar dataRegistro = new GregorianCalendar();
		dataRegistro.setTime(diary.getDataCadastro());

		ContentValues values = new ContentValues();
		values.put("TipoRegistro", diary.getTipoRegistro());
        values.put("DataCadastro", DaldatiaUtils.formatDateDashed(dataRegistro));

		database.update("RegistroDiario",
				values,
				"CodRegistro = ?",
                new String[] { diary.getCodRegistro() + "" });

        useDatabase(2);
	}

	/**
	 * The lookup must run before the delete. Only a row already uploaded (Online = 1) has its code
	 * queued for pushDeletions; a pending row (Online = 0) is simply dropped and will not be
	 * uploaded.
	 */
	public void deleteDiary(RegistroDiario diary) {
        useDatabase(1);

		// Insere o código em uma tabela de diários removidos, para em seguida,
		// usado na sincronização
		Cursor c = database.query("RegistroDiario",
				new String[] { "CodRegistro" },
				"CodRegistro = '" + diary.getCodRegistro() + "' AND Online = 1",
				null, null, null, null, null);

		// Only the first match is queued, and nothing is queued when no uploaded row has this
		// code.
		if (c.moveToNext()) {
			ContentValues values = new ContentValues();
			values.put("CodRegistro", c.getInt(0));
			database.insert("RegistroDiarioRemovido", null, values);
		}

		c.close();

		database.delete("RegistroDiario",
				"CodRegistro = ?",
                new String[] { diary.getCodRegistro() + "" });

        useDatabase(2);
	}

	/**
	 * Empties both tables, so removals still waiting in RegistroDiarioRemovido are discarded and
	 * never reach the server.
	 */
	public void clearDiaries() {
        useDatabase(1);

		database.delete("RegistroDiarioRemovido", null, null);
		database.delete("RegistroDiario", null, null);

        useDatabase(2);
	}

	/**
	 * Returns every local diary, pending and uploaded, newest DataCadastro first; an empty table
	 * gives an empty list.
	 */
	public ArrayList<RegistroDiario> getDiaries() {
		ArrayList<RegistroDiario> diaries = new ArrayList<RegistroDiario>();
		RegistroDiario diary;

        useDatabase(1);

		Cursor cursor = database.query("RegistroDiario", new String[] {
				"CodRegistro", "TipoRegistro", "DataCadastro" }, null, null,
				null, null, "DataCadastro DESC", null);

		while (cursor.moveToNext()) {
			diary = new RegistroDiario();

			diary.setCodRegistro(cursor.getInt(0));
			diary.setTipoRegistro(cursor.getInt(1));
			// java.sql.Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
			// IllegalArgumentException otherwise, so the column must hold that form.
			diary.setDataCadastro(java.sql.Date.valueOf(cursor.getString(2)));

			diaries.add(diary);
		}

		cursor.close();
        useDatabase(2);

		return diaries;
	}

	/**
	 * Same read as getDiaries limited to Online = 0 rows. pushUnsyncedDiaries sends the rows in
	 * this list's order and pairs the server's codes with them by index.
	 */
	private ArrayList<RegistroDiario> getUnsyncedDiaries() {
		ArrayList<RegistroDiario> diaries = new ArrayList<RegistroDiario>();
		RegistroDiario diario;

        useDatabase(1);

		Cursor cursor = database.query("RegistroDiario", new String[] {
				"CodRegistro", "TipoRegistro", "DataCadastro" },
				"Online = 0", null, null, null,
				"DataCadastro DESC", null);

		while (cursor.moveToNext()) {
			diario = new RegistroDiario();

			diario.setCodRegistro(cursor.getInt(0));
			diario.setTipoRegistro(cursor.getInt(1));
			diario.setDataCadastro(java.sql.Date.valueOf(cursor.getString(2)));

			diaries.add(diario);
		}

		cursor.close();
        useDatabase(2);

		return diaries;
	}

	/**
	 * Fetches this patient's diaries and inserts them as Online = 1 rows without removing existing
	 * ones. Nothing is written when the request fails or the reply is not a JSON array, because
	 * the whole reply is parsed into a list before the database block starts.
	 */
	public void downloadDiaries() {
        SoapObject consultRequest = new SoapObject("urn:RegistroDiario_Manager", "getRegistroDiario");
        consultRequest.addProperty("codpaciente", this.getCodPaciente());
		Object result = callWebService(consultRequest,
									   "RegistroDiario_Manager",
									   0);

        if (requestFailed || result == null) return;

        ArrayList<RegistroDiario> diaries = new ArrayList<RegistroDiario>();
        RegistroDiario diary;
        JSONArray array;

        try {
            array = new JSONArray(result.toString());
            JSONObject object;

            for (int i = 0; i < array.length(); i++) {
                object = new JSONObject(array.get(i).toString());
                diary = new RegistroDiario();

                diary.setCodRegistro(object.getInt("codregistro"));
                diary.setTipoRegistro(object.getInt("tiporegistro"));
                diary.setDataCadastro(java.sql.Date.valueOf(object
                        .getString("datacadastro")));
                diaries.add(diary);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        useDatabase(1);

        for (RegistroDiario diario : diaries) {
            // Repassa a data para essa biblioteca
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(diario.getDataCadastro());

            ContentValues values = new ContentValues();
            values.put("CodRegistro", diario.getCodRegistro());
            values.put("TipoRegistro", diario.getTipoRegistro());
            values.put("DataCadastro", DaldatiaUtils.formatDateDashed(calendar));
            values.put("Online", 1);

            database.insert("RegistroDiario", null, values);
        }


        useDatabase(2);
	}

	/**
	 * Uploads pending rows before sending queued removals; each step returns early on its own
	 * failure and leaves its pending state for a later call.
	 */
	public void synchronize() {
		pushUnsyncedDiaries();
		pushDeletions();
	}

	private void pushDeletions() {
		// Efetua a sincronização dos diários removidos
		ArrayList<Integer> removedDiaries = new ArrayList<Integer>();

        useDatabase(1);

		Cursor c = database.query("RegistroDiarioRemovido",
				new String[] { "CodRegistro" }, null, null, null, null, null);

		while (c.moveToNext()) {
			removedDiaries.add(c.getInt(0));
		}

		c.close();

        // The codes are now in memory, so the database is released before any network call.
        useDatabase(2);

		if (!removedDiaries.isEmpty()) {
			for (int i = 0; i < removedDiaries.size(); i++) {
				SoapObject request = new SoapObject("urn:RegistroDiario_Manager", "removeRegistroDiario");
				request.addProperty("codregistro", removedDiaries.get(i));
				// A failed call keeps every pending removal for the next synchronization
				if (callWebService(request, "RegistroDiario_Manager", 0) == null || requestFailed) return;
			}

            // Reached only after every removal call returned a result, and the whole queue is
            // cleared at once. Example: with codes 3, 8 and 9 queued, a failure on 8 returns early
            // and keeps all three, so 3 is sent again next time.
            useDatabase(1);
			database.delete("RegistroDiarioRemovido", null, null);
            useDatabase(2);
		}

	}

	/**
	 * Sends all Online = 0 rows in one setRegistroDiario call as a JSON list of patient code, type
	 * and date. The reply must be a JSON array holding one server code per sent row, in the same
	 * order; otherwise nothing is marked and every row stays pending.
	 */
	private void pushUnsyncedDiaries() {
		JSONArray diariosJSON;
		JSONObject objetoJSON;
		SoapObject consultRequest = null;
		// Efetua a sincronização de diários adicionados
		ArrayList<RegistroDiario> unsyncedDiaries = getUnsyncedDiaries();

		// Se ouver diários offline...
		if (!unsyncedDiaries.isEmpty()) {
			int codPaciente = getCodPaciente();

			diariosJSON = new JSONArray();
			for (RegistroDiario diary : unsyncedDiaries) {
				objetoJSON = new JSONObject();
				try {
					objetoJSON.put("codpaciente", codPaciente);
					objetoJSON.put("tiporegistro", diary.getTipoRegistro());
					objetoJSON.put("datacadastro", diary.getDataCadastro());

					diariosJSON.put(objetoJSON);

				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}

			consultRequest = new SoapObject("urn:RegistroDiario_Manager",
										  "setRegistroDiario");
			consultRequest.addProperty("listregistro",
					diariosJSON.toString());

			Object result = callWebService(consultRequest,
										   "RegistroDiario_Manager", 0);
			
			if (requestFailed || result == null) {
				return;
			}

			JSONArray array;

            try{
                array = new JSONArray(result.toString());
                // With a different count the codes cannot be paired with rows, so the method
                // returns before touching the database.
                if(array.length() != unsyncedDiaries.size()){
                    System.out.println("Fulano - Tamanhos diferentes");
                    return;
                }
            } catch (Exception e) {
				return;
			}

            useDatabase(1);

			// Pairs by index. Example: pending rows 5 and 4 (newest first) and a reply of
			// ["120","121"] turn row 5 into code 120 and row 4 into code 121, both with Online =
			// 1.
			for (int i = 0; i < unsyncedDiaries.size(); i++) {
				ContentValues values;

                try {
                    values = new ContentValues();

                    values.put("CodRegistro", Integer.parseInt(array.getString(i)));
                    values.put("Online", 1);
                }catch (Exception e){
                    // An element that is not integer text stops the loop: rows before it are
                    // already updated, later ones stay pending, and useDatabase(2) runs first so
                    // the earlier useDatabase(1) is still matched.
                    CrashReporter.logException(e);
                    useDatabase(2);
                    return;
                }

                RegistroDiario diary = unsyncedDiaries.get(i);
                // The Online = 0 condition keeps an uploaded row that already has the same code
                // from being overwritten.
                database.update("RegistroDiario",
                                values,
                                "CodRegistro = " + diary.getCodRegistro() + " AND Online = ?",
                                new String[] {"0"});
            }

            useDatabase(2);
		}
	}
}
