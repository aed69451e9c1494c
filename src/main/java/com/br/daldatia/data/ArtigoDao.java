/*
 * Keeps the local "Artigo" table of articles in step with the Artigo_Manager SOAP service and
 * reads it back for display. downloadArtigos takes the newest DataAtualizacao stored locally,
 * sends it to the service, and passes each returned JSON object to saveOrUpdate. saveOrUpdate
 * inserts the article when no row has its GUID and otherwise updates the row matched by GUID.
 * findById and getArtigos map the same fifteen columns, in the same order, back into Artigo
 * objects. Each method wraps its database work between useDatabase(1) and useDatabase(2), and none
 * of them calls another in between.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.br.daldatia.objects.Artigo;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONObject;

public class ArtigoDao extends DatabaseAccess {

	public ArtigoDao(Context context) {
		super(context);
	}
	
	/*
	 * CRUD methods
	 */
	
	public void insert(Artigo o){
		// Every column is written, Lido included, so a new article downloaded from the service
		// starts as unread (0), because the download never sets the read flag.
		this.useDatabase(1);
		
		ContentValues values = new ContentValues();
		values.put("CodArtigo", o.getCodArtigo());
		values.put("GUID", o.getGuid());
		values.put("Titulo", o.getTitulo());
		values.put("Conteudo", o.getConteudo());
		values.put("UrlDaldatia", o.getUrlDaldatia());
		values.put("UrlOrigem", o.getUrlOrigem());
		values.put("UrlImagem", o.getUrlImagem());
		values.put("DataPublicacao", o.getDataPublicacao());
		values.put("DataAtualizacao", o.getDataAtualizacao());
		// Booleans are stored as 1 or 0, and readers treat only 1 as true; getArtigos lists only
		// Status 1 rows, so an article stored with Status false stays in the table but is never
		// listed.
		values.put("Status", o.isStatus() ? 1 : 0);
		values.put("NomeCategoria", o.getNomeCategoria());
		values.put("CorCategoria", o.getCorCategoria());
		values.put("CodOrigem", o.getCodOrigem());
		values.put("NomeOrigem", o.getNomeOrigem());
		values.put("Lido", o.isLido() ? 1 : 0);
		
		// No duplicate check is made here; saveOrUpdate runs existsByGuid before choosing insert.
		database.insert("Artigo", null, values);
		
		this.useDatabase(2);
	}
	
	/**
	 * Rows are matched by GUID, not CodArtigo, so CodArtigo itself is overwritten with the
	 * incoming value on every matching row.
	 */
	public void update(Artigo o){
		this.useDatabase(1);
		
		ContentValues values = new ContentValues();
		values.put("CodArtigo", o.getCodArtigo());
		values.put("GUID", o.getGuid());
		values.put("Titulo", o.getTitulo());
		values.put("Conteudo", o.getConteudo());
		values.put("UrlDaldatia", o.getUrlDaldatia());
		values.put("UrlOrigem", o.getUrlOrigem());
		values.put("UrlImagem", o.getUrlImagem());
		values.put("DataPublicacao", o.getDataPublicacao());
		values.put("DataAtualizacao", o.getDataAtualizacao());
		values.put("Status", o.isStatus() ? 1 : 0);
		values.put("NomeCategoria", o.getNomeCategoria());
		values.put("CorCategoria", o.getCorCategoria());
		values.put("CodOrigem", o.getCodOrigem());
		values.put("NomeOrigem", o.getNomeOrigem());
		// Lido is written only to mark the article read: the server's articles carry no read flag,
		// so an update from a download keeps the read state stored for the article.
		if (o.isLido())
			values.put("Lido", 1);
		
		// The int GUID is passed as a text argument, e.g. 42 becomes "42".
		database.update("Artigo", values, "GUID = ?", new String[]{o.getGuid()+""});
		
		this.useDatabase(2);
	}
	
	/**
	 * Looks the article up by CodArtigo with a limit of "1", so at most one row is read; returns
	 * null when no row matches.
	 */
	public Artigo findById(int cod){
		this.useDatabase(1);
		
		Artigo result = null;
		
		Cursor c = database.query("Artigo", 
				new String[]{
						"CodArtigo",
						"GUID",
						"Titulo",
						"Conteudo",
						"UrlDaldatia",
						"UrlOrigem",
						"UrlImagem",
						"DataPublicacao",
						"DataAtualizacao",
						"Status",
						"NomeCategoria",
						"CorCategoria",
						"CodOrigem",
						"NomeOrigem",
						"Lido" 
					}, "CodArtigo = ?", 
					new String[]{cod+""}, null, null, null, "1");
		
		// On a fresh cursor moveToNext moves to the first row and returns false on an empty
		// result, leaving result null.
		if(c.moveToNext()){
			result = new Artigo();
			result.setCodArtigo(c.getInt(0));
			// Cursor indexes follow the projection order above; changing the column list means
			// changing these indexes here and in getArtigos.
			result.setGuid(c.getInt(1));
			result.setTitulo(c.getString(2));
			result.setConteudo(c.getString(3));
			result.setUrlDaldatia(c.getString(4));
			result.setUrlOrigem(c.getString(5));
			result.setUrlImagem(c.getString(6));
			result.setDataPublicacao(c.getString(7));
			result.setDataAtualizacao(c.getString(8));
			result.setStatus(c.getInt(9) == 1);
			result.setNomeCategoria(c.getString(10));
			result.setCorCategoria(c.getString(11));
			result.setCodOrigem(c.getInt(12));
			result.setNomeOrigem(c.getString(13));
			result.setLido(c.getInt(14) == 1);
		}
		
		c.close();
		this.useDatabase(2);
		
		return result;
	}
	
	/*
	 * Reading methods
	 */
	
	public ArrayList<Artigo> getArtigos(){
		ArrayList<Artigo> artigos = new ArrayList<Artigo>();
		this.useDatabase(1);
		
		// Returns an empty list, never null, when no row has Status 1; rows come newest
		// DataPublicacao first.
		Cursor c = database.query("Artigo", 
								  new String[]{
										"CodArtigo",
										"GUID",
										"Titulo",
										"Conteudo",
										"UrlDaldatia",
										"UrlOrigem",
										"UrlImagem",
										"DataPublicacao",
										"DataAtualizacao",
										"Status",
										"NomeCategoria",
										"CorCategoria",
										"CodOrigem",
										"NomeOrigem",
										"Lido" 
									}, "Status = ?", 
									   new String[]{"1"}, null, null, 
									   "DataPublicacao DESC", null);
		Artigo a = null;
		
		while(c.moveToNext()){
			a = new Artigo();
			a.setCodArtigo(c.getInt(0));
			a.setGuid(c.getInt(1));
			a.setTitulo(c.getString(2));
			a.setConteudo(c.getString(3));
			a.setUrlDaldatia(c.getString(4));
			a.setUrlOrigem(c.getString(5));
			a.setUrlImagem(c.getString(6));
			a.setDataPublicacao(c.getString(7));
			a.setDataAtualizacao(c.getString(8));
			a.setStatus(c.getInt(9) == 1);
			a.setNomeCategoria(c.getString(10));
			a.setCorCategoria(c.getString(11));
			a.setCodOrigem(c.getInt(12));
			a.setNomeOrigem(c.getString(13));
			a.setLido(c.getInt(14) == 1);
			artigos.add(a);
		}
		
		c.close();
		this.useDatabase(2);
		
		return artigos;
	}
	
	/*
	 * Web service methods
	 */
	
	public void downloadArtigos() {
		final String METHODNAME = "getArtigos";

		// A null date means the table holds no article, or only a null DataAtualizacao, and an
		// empty string is sent instead.
		String lastDate = this.lastUpdateDate();

		if(lastDate == null)
			lastDate = "";

		SoapObject request = new SoapObject("urn:Artigo_Manager", METHODNAME);
		request.addProperty("dataatualizacao", lastDate);

		Object response = callWebService(request, "Artigo_Manager", 0);

		// Nothing is stored unless requestFailed is false and the response is non-null; the
		// response text must parse as a JSON array.
		if(!requestFailed && response != null){
			try{
				JSONArray jArray = new JSONArray(response.toString());

				if(jArray.length() != 0){
					JSONObject jArtigo;
					Artigo a;

					// A missing key or a non-object element throws and ends the whole loop:
					// articles saved before it stay, later ones are skipped until the next
					// download.
					for(int i = 0; i < jArray.length(); i ++){
						jArtigo = (JSONObject) jArray.get(i);

						a = new Artigo();
						a.setCodArtigo(jArtigo.getInt("codartigo"));
						a.setGuid(jArtigo.getInt("guid"));
						a.setTitulo(jArtigo.getString("titulo"));
						a.setConteudo(jArtigo.getString("conteudo"));
						// The service sends this field under the key "urlkimeo".
						a.setUrlDaldatia(jArtigo.getString("urlkimeo"));
						a.setUrlOrigem(jArtigo.getString("urlorigem"));
						a.setUrlImagem(jArtigo.getString("urlimagem"));
						a.setDataPublicacao(jArtigo.getString("datapublicacao"));
						a.setDataAtualizacao(jArtigo.getString("dataatualizacao"));
						a.setStatus(jArtigo.getInt("status") == 1);
						a.setNomeCategoria(jArtigo.getString("nomecategoria"));
						a.setCorCategoria(jArtigo.getString("corcategoria"));
						a.setCodOrigem(jArtigo.getInt("codorigem"));
						// Lido is left false here, which makes update keep the stored read state
						// and insert write 0.
						a.setNomeOrigem(jArtigo.getString("nomeorigem"));

						saveOrUpdate(a);
					}
				}
			}catch(Exception e){
				System.out.println("Bruno - Erro: "+ e.getMessage());
			}
		}
	}
	
	/*
	 * Private methods
	 */
	
	private void saveOrUpdate(Artigo o) {
		// existsByGuid and the write each open and release the database separately.
		if (!existsByGuid(o.getGuid()))
			insert(o);
		else
			update(o);
	}

	/**
	 * Reads the single highest DataAtualizacao by sorting descending with a limit of "1"; returns
	 * null on an empty table.
	 */
	private String lastUpdateDate() {
		this.useDatabase(1);

		String date = null;

		Cursor c = database.query("Artigo", 
				new String[] { "DataAtualizacao" }, 
				null, 
				null, null, null, "DataAtualizacao DESC", "1");

		if (c.moveToNext())
			date = c.getString(0);

		c.close();

		this.useDatabase(2);

		return date;
	}

	/**
	 * Any number of rows with the GUID, one or several, gives true.
	 */
	private boolean existsByGuid(int guid) {
		this.useDatabase(1);

		boolean result = false;

		Cursor c = database.query("Artigo", 
				new String[] { "CodArtigo" }, 
				"GUID = ?",
				new String[] { guid + "" }, 
				null, null, null, null);

		if (c.moveToNext())
			result = true;

		c.close();
		this.useDatabase(2);

		return result;
	}
}
