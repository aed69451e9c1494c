/*
 * Records reading-time entries in the local "BlogKPI" table and sends them in batches to the
 * Blog_KPI_Manager SOAP service. insert numbers each row itself and stamps it with the current
 * date and time. getBlogKpis reads every row back and adds the local patient's data from
 * PacienteDao. uploadBlogKpis turns that list into one JSON array and deletes the sent rows by
 * code only after the call succeeds.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.BlogKPI;
import com.br.daldatia.objects.Paciente;

import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogKpiDao extends DatabaseAccess {

	/**
	 * Kept so getBlogKpis can build a PacienteDao.
	 */
	private Context context;

	public BlogKpiDao(Context context) {
		super(context);
		this.context = context;
	}

	/*
	 * CRUD methods
	 */

	public void insert(BlogKPI o){
		this.useDatabase(1);

		//selecionar o proximo codigo de BlogKPI
		int cod = 1;
		
		// The next code is the highest positive CodBlogKPI plus one, e.g. highest 7 gives 8; an
		// empty table gives 1.
		Cursor c = database.query("BlogKPI", 
				new String[]{
					"CodBlogKPI"
		}, "CodBlogKPI > 0", null, null, null, "CodBlogKPI DESC", null);
		
		if(c.moveToNext()){
			cod = c.getInt(0)+1;
		}
		
		c.close();

		ContentValues values = new ContentValues();
		values.put("CodBlogKPI", cod);
		values.put("CodArtigoBlog", o.getCodArtigoBlog());
		values.put("TituloArtigo", o.getTituloArtigoBlog());
		values.put("TimeSpend", o.getTimeSpend());
		// DataCadastro always comes from the clock at insert time, not from o.
		values.put("DataCadastro", DaldatiaUtils.formatDateTime(Calendar.getInstance()));

		database.insert("BlogKPI", null, values);

		// The assigned code is written back to o so the row can later be deleted by code.
		o.setCodBlogKPI(cod);
		
		this.useDatabase(2);
	}

	public void delete(int CodBlogKPI){
		useDatabase(1);

		database.delete("BlogKPI", "CodBlogKPI = ?", new String[]{ CodBlogKPI + "" });

		useDatabase(2);
	}

	/*
	 * Reading methods
	 */

	public ArrayList<BlogKPI> getBlogKpis() {
		ArrayList<BlogKPI> result = new ArrayList<BlogKPI>();

		BlogKPI o;
		PacienteDao pacienteDB = new PacienteDao(this.context);
		
		// The patient is read before this DAO opens its database, so the two DAOs' useDatabase
		// brackets do not overlap.
		Paciente paciente = pacienteDB.getLocalPaciente();
		
		this.useDatabase(1);

		Cursor c = database.query("BlogKPI", new String[] 
				{ "CodBlogKPI",
				"CodArtigoBlog",
				"TituloArtigo", 
				"TimeSpend", 
				"DataCadastro" }, 
				null, null, null, null, null, null);

		while (c.moveToNext()) {
			o = new BlogKPI();
			o.setCodBlogKPI(c.getInt(0));
			o.setCodArtigoBlog(c.getInt(1));
			o.setTituloArtigoBlog(c.getString(2));
			o.setTimeSpend(c.getInt(3));
			try {
				// Read back with the date and time insert wrote, so the upload carries the reading's time
				o.setDataCadastro(DaldatiaUtils.parseDateTime(c.getString(4)));
			} catch (java.text.ParseException e) {
				CrashReporter.logException(e);
			}
			// Every row gets the same patient fields; a patient code of 0 gives the name " ".
			o.setNomePaciente(paciente.getCodPaciente() == 0 ? " " : paciente.getNome());
			o.setCodPaciente(paciente.getCodPaciente());
			o.setSistemaOperacional("Android");

			result.add(o);
		}

		c.close();

		this.useDatabase(2);

		return result;
	}

	/*
	 * Web service methods
	 */

	public void uploadBlogKpis() {
		final String METHODNAME = "insertBlogKPI";

		// kpis holds only the rows present at this moment. Rows added while the call runs are not
		// in it and stay for the next upload.
		ArrayList<BlogKPI> kpis = this.getBlogKpis();

		if(!kpis.isEmpty()){
			JSONArray arr = new JSONArray();

			for(BlogKPI o: kpis){
				JSONObject obj = new JSONObject();

				try{
					obj.put("codpaciente", o.getCodPaciente());
					obj.put("nomepaciente", o.getNomePaciente());
					obj.put("codartigoblog", o.getCodArtigoBlog());
					obj.put("tituloartigo", o.getTituloArtigoBlog());
					obj.put("sistemaoperacional", o.getSistemaOperacional());
					obj.put("timespend", o.getTimeSpend());
					obj.put("data", DaldatiaUtils.formatDateTime(o.getDataCadastro()));

					arr.put(obj);
				}catch(JSONException e){
					CrashReporter.logException(e);
					// A JSONException stops the upload before any call, so no row is sent or
					// deleted and all stay for the next try.
					return;
				}
			}

			SoapObject request = new SoapObject("urn:Blog_KPI_Manager", METHODNAME);
			request.addProperty("listblogkpi", arr.toString());
			
			Object response = callWebService(request, "Blog_KPI_Manager", 0);
			
			// Rows are deleted one by one only on success; on failure every row stays and is sent
			// again next time.
			if(!requestFailed && response != null){
				for(BlogKPI o: kpis){
					this.delete(o.getCodBlogKPI());
				}
			}
		}
	}
}
