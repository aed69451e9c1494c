/*
 * Handles the diary feed, both in a local "DiarioPost" table and through the DiarioPost_Manager
 * and DiarioCurtida_Manager SOAP services. replaceAll overwrites the local table with a list of
 * posts and getDiarioPosts reads it back. fetchDiarioPosts pulls one page from the service. The
 * other methods create or delete a post and add or remove a like. Both local reads and remote
 * fetches attach a profile image URL built from the patient code, which is not stored. Remote
 * methods return a fallback value (a null list, -1 or false) when requestFailed is set, the
 * response is null or an exception is caught.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.DiarioPost;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONObject;

public class DiarioPostDao extends DatabaseAccess {

	public DiarioPostDao(Context context) {
		super(context);
	}

	public ArrayList<DiarioPost> getDiarioPosts(){
		ArrayList<DiarioPost> result = new ArrayList<DiarioPost>();

		this.useDatabase(1);

		// Rows come highest CodDiarioPost first, so the local list follows post codes rather than
		// dates.
		Cursor c = database.query("DiarioPost", 
				new String[] {
					"CodDiarioPost", 
					"CodPaciente", 
					"NomePaciente",
					"UserIDPush", 
					"Descricao", 
					"QtdCurtidas", 
					"Curtido", 
					"TipoCadastro", 
					"DataCadastro"},
					null, null, null, null, "CodDiarioPost DESC", null);

		DiarioPost dp;
		ImageUrlBuilder urlBuilder = new ImageUrlBuilder();

		while(c.moveToNext()){
			dp = new DiarioPost();
			dp.setCodDiarioPost(c.getInt(0));
			dp.setCodPaciente(c.getInt(1));
			dp.setNomePaciente(c.getString(2));
			dp.setUserIDPush(c.getString(3));
			dp.setDescricao(c.getString(4));
			dp.setQtdCurtidas(c.getInt(5));
			// Curtido is stored as an int; any value above 0 reads as liked.
			dp.setCurtido(c.getInt(6) > 0);
			dp.setTipoCadastro(c.getInt(7));
			dp.setDataCadastro(c.getString(8));
			// The profile URL is not a column; it is rebuilt from CodPaciente on every read.
			dp.setUrlPaciente(urlBuilder.getProfileImageUrl(dp.getCodPaciente()));

			result.add(dp);
		}

		c.close();

		this.useDatabase(2);

		return result;
	}

	/**
	 * Clears every row first, so the table ends up holding exactly the posts passed in; an empty
	 * list leaves it empty.
	 */
	public void replaceAll(ArrayList<DiarioPost> posts){
		this.useDatabase(1);

		// A null where clause deletes all rows of the table.
		database.delete("DiarioPost", null, null);

		ContentValues values;

		for(DiarioPost post: posts){
			values = new ContentValues();

			values.put("CodDiarioPost", post.getCodDiarioPost());
			values.put("CodPaciente", post.getCodPaciente());
			values.put("NomePaciente", post.getNomePaciente());
			values.put("UserIDPush", post.getUserIDPush());
			values.put("Descricao", post.getDescricao());
			values.put("QtdCurtidas", post.getQtdCurtidas());
			values.put("Curtido", DaldatiaUtils.booleanToInt(post.isCurtido()));
			values.put("TipoCadastro", post.getTipoCadastro());
			values.put("DataCadastro", post.getDataCadastro());

			database.insert("DiarioPost", null, values);
		}

		this.useDatabase(2);
	}

	/**
	 * Web service methods
	 */

	public ArrayList<DiarioPost> fetchDiarioPosts(int lastCod, int quantity, int codPaciente) {
		final String METHOD_NAME = "getDiarioPostTodos";

		ArrayList<DiarioPost> result = null;

		SoapObject request = new SoapObject("urn:DiarioPost_Manager", METHOD_NAME);

		request.addProperty("codultimopost", lastCod);
		request.addProperty("quantidade", quantity);
		request.addProperty("codpaciente", codPaciente);

		Object response = callWebService(request, "DiarioPost_Manager", 0);

		if(!requestFailed && response != null){
			try {
				DiarioPost dp;
				JSONObject obj;
				// The response text must parse as a JSON array; otherwise the exception below
				// turns the result into null.
				JSONArray arr = new JSONArray(response.toString());
				result = new ArrayList<DiarioPost>();
				ImageUrlBuilder urlBuilder = new ImageUrlBuilder();

				for(int i=0; i<arr.length(); i++){
					try{
						obj = new JSONObject(arr.get(i).toString());
						dp = new DiarioPost();

						dp.setCodDiarioPost(obj.getInt("coddiariopost"));
						dp.setCodPaciente(obj.getInt("codpaciente"));
						dp.setNomePaciente(obj.getString("nomepaciente"));
						dp.setTipoCadastro(obj.getInt("tipocadastro"));
						dp.setUserIDPush(obj.getString("useridpush"));
						dp.setDescricao(obj.getString("descricao"));
						dp.setQtdCurtidas(obj.getInt("qtdcurtidas"));
						dp.setDataCadastro(obj.getString("datacadastro"));
						// Any curtido value above 0 counts as liked, matching how the local table
						// is read.
						dp.setCurtido(obj.getInt("curtido") > 0);
						// The description arrives HTML-escaped and is unescaped here, e.g. "&amp;"
						// becomes "&".
						dp.setDescricao(org.apache.commons.lang3.StringEscapeUtils.unescapeHtml4(dp.getDescricao()));

						dp.setUrlPaciente(urlBuilder.getProfileImageUrl(dp.getCodPaciente()));

						result.add(dp);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				CrashReporter.logException(e);
				result = null;
			}
		}

		return result;
	}

	/**
	 * Returns the value the service sends back, parsed as an int; -1 when the call fails or the
	 * response is not a number.
	 */
	public int createDiarioPost(int codPaciente, String descricao){
		final String METHOD_NAME = "insertDiarioPost";

		int result = -1;

		try {
			SoapObject request = new SoapObject("urn:DiarioPost_Manager", METHOD_NAME);
			JSONObject obj = new JSONObject();
			obj.put("codpaciente", codPaciente);
			obj.put("descricao", descricao);

			// The post travels as one JSON string in the diariopost property.
			request.addProperty("diariopost", obj.toString());

			Object response = callWebService(request, "DiarioPost_Manager", 0);

			if(!requestFailed && response != null)
				result = Integer.parseInt(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean addCurtida(int codPaciente, int codPost){
		final String METHOD_NAME = "insertDiarioCurtida";

		boolean result = false;

		try {
			SoapObject request = new SoapObject("urn:DiarioCurtida_Manager", METHOD_NAME);
			JSONObject obj = new JSONObject();
			obj.put("codpaciente", codPaciente);
			obj.put("coddiariopost", codPost);

			request.addProperty("diariocurtida", obj.toString());

			Object response = callWebService(request, "DiarioCurtida_Manager", 0);

			if(!requestFailed && response != null){
				// Only the exact text "true" counts as success; any other response gives false.
				if(response.toString().equals("true"))
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean removeCurtida(int codPaciente, int codPost){
		final String METHOD_NAME = "removeDiarioCurtida";

		boolean result = false;

		try {
			SoapObject request = new SoapObject("urn:DiarioCurtida_Manager", METHOD_NAME);
			// Unlike addCurtida, the codes are sent as separate properties, not as a JSON string.
			request.addProperty("coddiariopost", codPost);
			request.addProperty("codpaciente", codPaciente);

			Object response = callWebService(request, "DiarioCurtida_Manager", 0);

			if(!requestFailed && response != null){
				if(response.toString().equals("true"))
					result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public boolean removeDiarioPost(int codDiarioPost){
		final String METHOD_NAME = "removeDiarioPost";

		boolean result = false;

		try {
			SoapObject request = new SoapObject("urn:DiarioPost_Manager", METHOD_NAME);
			request.addProperty("coddiariopost", codDiarioPost);

			Object response = callWebService(request, "DiarioPost_Manager", 0);

			// Only the exact response "true" means the post was removed.
			if(!requestFailed && response != null){
				if(response.toString().equals("true"))
					result = true;
			}
		} catch (Exception e) {
			CrashReporter.logException(e);
		}

		return result;
	}

}
