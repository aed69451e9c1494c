/*
 * Stores alarms and their times of day (AlarmeHorario rows) in local SQLite tables and keeps them
 * in step with a SOAP service. A negative CodAlarme marks an alarm the server has never received,
 * and Online = 0 marks one with unsent changes. insertAlarme and updateAlarme set these markers,
 * and partitionOfflineAlarmes reads them. syncAlarmes uploads new and changed alarms, then sends
 * the codes that deleteAlarme queued in AlarmeRemovido. Each database step is bracketed by
 * useDatabase(1) and useDatabase(2) from DatabaseAccess.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.br.daldatia.ferramentas.AlarmeManager;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmeDao extends DatabaseAccess {

	private Context context;

	public AlarmeDao( Context context ) {
		super( context );
		this.context = context;
	}

	/**
	 * Example: if local codes -1 and -3 exist, ascending order puts -3 first, so the new alarm
	 * gets -4. With no negative codes it gets -1. A code of 0 or more, such as one from the
	 * server, is kept as given.
	 */
	public void insertAlarme( Alarme alarme ) {
		int codAlarme;
		useDatabase( 1 );

		if ( alarme.getCodAlarme() >= 0 ){
			codAlarme = alarme.getCodAlarme();
		} else {
			Cursor c = database.query( "Alarme", new String[]{ "CodAlarme" }, "CodAlarme < 0", null, null, null, "CodAlarme", null );

			codAlarme = -1;
			if ( c.moveToNext() ) {
				codAlarme = c.getInt( 0 ) - 1;
			}
			c.close();
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put( "CodAlarme", codAlarme );
		contentValues.put( "TipoAlarme", alarme.getTipoAlarme() );
		contentValues.put( "Descricao", alarme.getDescricao() );
		contentValues.put( "DataInicio", DaldatiaUtils.formatDateDashed( alarme.getDataInicio() ) );
		contentValues.put( "IntervaloDias", alarme.getIntervaloDias() );
		contentValues.put( "Online", alarme.isOnline() ? 1 : 0 );

		int codAlarmeHorario;
		for( AlarmeHorario a : alarme.getAlarmeHorario() ){
			// Queried again for each time, so consecutive times get consecutive codes. If the
			// largest existing code is 7, three times get 8, 9 and 10; an empty table starts at 1.
			Cursor c = database.query( "AlarmeHorario", new String[]{ "CodAlarmeHorario" }, null, null, null, null, "CodAlarmeHorario", null);
			if( c.moveToLast() ){
				codAlarmeHorario = c.getInt( 0 ) + 1;
			}else{
				codAlarmeHorario = 1;
			}
			c.close();
			ContentValues contentValues2 = new ContentValues();
			contentValues2.put( "CodAlarmeHorario", codAlarmeHorario );
			contentValues2.put( "CodAlarme", codAlarme );
			contentValues2.put( "Hora", a.getHora() );
			contentValues2.put( "Minuto", a.getMinuto() );
			database.insert( "AlarmeHorario", null, contentValues2 );
			a.setCodAlarmeHorario( codAlarmeHorario );
		}
		// The Alarme row is inserted after its time rows. setCodAlarme writes the chosen code back
		// into the caller's object.
		database.insert( "Alarme", null, contentValues );
		alarme.setCodAlarme( codAlarme );

		useDatabase( 2 );
	}

	/**
	 * Replaces the alarm's times wholesale: all its AlarmeHorario rows are deleted and the kept
	 * times reinserted. Codes above 0 are reused, and other times are numbered as in insertAlarme.
	 */
	public void updateAlarme( Alarme alarme ) {
		useDatabase( 1 );

		ContentValues contentValues = new ContentValues();

		contentValues.put( "TipoAlarme", alarme.getTipoAlarme() );
		contentValues.put( "Descricao", alarme.getDescricao() );
		contentValues.put( "DataInicio", DaldatiaUtils.formatDateDashed( alarme.getDataInicio() ) );
		contentValues.put( "IntervaloDias", alarme.getIntervaloDias() );
		// Stored as 0, so partitionOfflineAlarmes picks the alarm up on the next sync. It is sent
		// as new if its code is negative and as an update otherwise.
		contentValues.put( "Online", false );

        int codAlarmeHorario;

		database.delete( "AlarmeHorario", "CodAlarme = ?", new String[]{ "" + alarme.getCodAlarme() } );

		for( AlarmeHorario a : alarme.getAlarmeHorario() ){
			// a dropped dose (-1) is not stored again; AlarmeManager.updateAlarm cancels its alarm
			if( a.getHora() < 0 || a.getMinuto() < 0 ) continue;
			if( a.getCodAlarmeHorario() > 0 ){
				codAlarmeHorario = a.getCodAlarmeHorario();
			} else {
				Cursor c = database.query( "AlarmeHorario", new String[]{ "CodAlarmeHorario" }, null, null, null, null, "CodAlarmeHorario", null);
				if( c.moveToLast() ){
					codAlarmeHorario = c.getInt( 0 ) + 1;
				}else{
					codAlarmeHorario = 1;
				}
				c.close();
			}
			ContentValues contentValues2 = new ContentValues();
			contentValues2.put( "CodAlarmeHorario", codAlarmeHorario );
			contentValues2.put( "CodAlarme", alarme.getCodAlarme() );
			contentValues2.put( "Hora", a.getHora() );
			contentValues2.put( "Minuto", a.getMinuto() );
			database.insert( "AlarmeHorario", null, contentValues2 );
			a.setCodAlarmeHorario( codAlarmeHorario );
		}

		// CodAlarme is not among the updated values, so this never changes the alarm's code.
		database.update( "Alarme", contentValues, "CodAlarme = ?", new String[]{ "" + alarme.getCodAlarme() } );

		useDatabase( 2 );
	}

	public void deleteAlarme( Alarme alarme ) {
		useDatabase( 1 );

		// Only an alarm marked Online = 1 is queued in AlarmeRemovido for removal on the server.
		// An alarm with Online = 0 is deleted locally without being queued.
		Cursor c = database.query( "Alarme", new String[]{ "CodAlarme" }, "CodAlarme = '" + alarme.getCodAlarme() + "' AND Online = 1", null, null, null, null, null);

		if( c.moveToNext() ){
			Log.d( this.getClass().getSimpleName(), "Cod Alarme = " + alarme.getCodAlarme() );
			Log.d( this.getClass().getSimpleName(), "Cod c.getInt() = " + c.getInt( 0 ) );
			ContentValues contentValues = new ContentValues();
			contentValues.put( "CodAlarme", c.getInt( 0 ) );
			database.insert( "AlarmeRemovido", null, contentValues );
		}
		c.close();

		// Time rows are deleted by the codes held in the given object, so it must carry the codes
		// loaded from the database.
		for( AlarmeHorario a : alarme.getAlarmeHorario() ){
			database.delete( "AlarmeHorario", "CodAlarmeHorario = ?", new String[]{ "" + a.getCodAlarmeHorario() } );
		}
		database.delete( "Alarme", "CodAlarme = ?", new String[]{ "" + alarme.getCodAlarme() } );

		useDatabase( 2 );
	}

    /**
     * Also empties AlarmeRemovido, so removals not yet sent to the server are dropped.
     */
    public void deleteAll(){
        useDatabase( 1 );

        database.delete( "AlarmeHorario", null, null );
        database.delete( "AlarmeRemovido", null, null );
        database.delete( "Alarme", null, null );

        useDatabase( 2 );
    }

    /**
     * Loads every alarm whatever its Online value, running a nested query per alarm for its times.
     * Returns an empty list when the table is empty. The Online column is not read.
     */
    public ArrayList<Alarme> fetchAlarmes() {
        ArrayList<Alarme> alarmes = new ArrayList<>();
        Cursor c;

        useDatabase( 1 );

        c = database.query( "Alarme", new String[]{ "CodAlarme", "TipoAlarme", "Descricao", "DataInicio", "IntervaloDias" }, null, null, null, null, null, null );

        while( c.moveToNext() ){
            Alarme alar = new Alarme();
            alar.setCodAlarme( c.getInt( 0 ) );
            alar.setTipoAlarme( c.getInt( 1 ) );
            alar.setDescricao( c.getString( 2 ) );
				alar.setDataInicio( DaldatiaUtils.parseDateDashed( c.getString( 3 ) ) );
            alar.setIntervaloDias( c.getInt( 4 ) );

            ArrayList<AlarmeHorario> horarios = new ArrayList<>();
            Cursor c2 = database.query( "AlarmeHorario", new String[]{ "CodAlarmeHorario", "Hora", "Minuto" }, "CodAlarme = ?", new String[]{ "" + alar.getCodAlarme() }, null, null, null, null );
            while( c2.moveToNext() ){
                AlarmeHorario horario = new AlarmeHorario();
                horario.setCodAlarmeHorario( c2.getInt( 0 ) );
                horario.setHora( c2.getInt( 1 ) );
                horario.setMinuto( c2.getInt( 2 ) );
                horarios.add( horario );
            }
            c2.close();
            alar.setAlarmeHorario( horarios );

            alarmes.add( alar );
        }
        c.close();

        useDatabase( 2 );

        return alarmes;
    }
	
	/**
	 * Appends to the caller's lists without clearing them, using only rows with Online = 0. A
	 * negative code means the alarm was never sent, so it goes to newAlarmes; any other code goes
	 * to alarmesToUpdate.
	 */
	private void partitionOfflineAlarmes( ArrayList<Alarme> newAlarmes, ArrayList<Alarme> alarmesToUpdate ) {
		useDatabase( 1 );

		Cursor c = database.query( "Alarme", new String[]{ "CodAlarme", "TipoAlarme", "Descricao", "DataInicio", "IntervaloDias" }, "Online = 0", null, null, null, null, null );

		while( c.moveToNext() ){
			Alarme alarme = new Alarme();
			alarme.setCodAlarme( c.getInt( 0 ) );
			alarme.setTipoAlarme( c.getInt( 1 ) );
			alarme.setDescricao( c.getString( 2 ) );
			alarme.setDataInicio( DaldatiaUtils.parseDateDashed( c.getString( 3 ) ) );
			alarme.setIntervaloDias( c.getInt( 4 ) );

			ArrayList<AlarmeHorario> horarios = new ArrayList<>();
			Cursor c2 = database.query( "AlarmeHorario", new String[]{ "CodAlarmeHorario", "Hora", "Minuto" }, "CodAlarme = ?", new String[]{ "" + alarme.getCodAlarme() }, null, null, null, null );
			while( c2.moveToNext() ){
				AlarmeHorario horario = new AlarmeHorario();
				horario.setCodAlarmeHorario( c2.getInt( 0 ) );
				horario.setHora( c2.getInt( 1 ) );
				horario.setMinuto( c2.getInt( 2 ) );
				horarios.add( horario );
			}
			c2.close();
			alarme.setAlarmeHorario( horarios );

			if( alarme.getCodAlarme() < 0 ){
				newAlarmes.add( alarme );
			}else{
				alarmesToUpdate.add( alarme );
			}
		}
		c.close();

		useDatabase( 2 );
	}


	/**
	 * Returns without changes when the request fails or the reply is null. Each parsed alarm keeps
	 * its server code, is marked online and is handed to AlarmeManager.addAlarm; its times carry
	 * no code. A JSONException ends the loop, so earlier alarms have already been handed over and
	 * later ones are skipped.
	 */
	public void fetchAlarmesFromServer(){

		org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject( "urn:Alarme_Manager",  "getAlarmes" );

		request.addProperty( "codpaciente", getCodPaciente() );

		Object response = callWebService( request, "Alarme_Manager", 0 );

		if( response == null || requestFailed ){
            return;
        } else {
			try {
				JSONArray alarmesArray = new JSONArray( response.toString() );
                Alarme alarme;
                for ( int i = 0; i < alarmesArray.length(); i++ ) {
					JSONObject alarmeObj = new JSONObject( alarmesArray.get( i ).toString() );
					alarme = new Alarme();
					alarme.setCodAlarme( alarmeObj.getInt( "codalarme" ) );
					alarme.setTipoAlarme( alarmeObj.getInt( "tipoalarme" ) );
					alarme.setDescricao( alarmeObj.getString( "descricao" ) );
					alarme.setIntervaloDias( alarmeObj.getInt( "intervalodias" ) );
					alarme.setOnline( true );
					alarme.setDataInicio( DaldatiaUtils.parseDateDashed( alarmeObj.getString( "datainicio" ) ) );

					ArrayList<AlarmeHorario> horarios = new ArrayList<>();
					JSONArray jsonHorarios = alarmeObj.getJSONArray( "alarmehorario" );

					AlarmeHorario horario;
					for ( int j = 0; j < jsonHorarios.length(); j++ ) {
						JSONObject horarioObj = new JSONObject( jsonHorarios.get( j ).toString() );
						horario = new AlarmeHorario();
						horario.setHora( horarioObj.getInt( "hora" ) );
						horario.setMinuto( horarioObj.getInt( "minuto" ) );
						horarios.add( horario );
					}
					alarme.setAlarmeHorario( horarios );
					AlarmeManager.addAlarm( context, alarme );
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * New and edited alarms are sent before removals. A failure in the first step only returns
	 * from sendLocalChanges, so removals are still attempted.
	 */
	public void syncAlarmes(){
		sendLocalChanges();
		sendRemovedAlarmes();
	}

	private void sendRemovedAlarmes(){
		ArrayList<Integer> alarmesToRemove		= new ArrayList<>();
		Object response;
		
		useDatabase( 1 );
		
		Cursor c = database.query( "AlarmeRemovido", new String[]{ "CodAlarme" }, null, null, null, null, null);
		while( c.moveToNext() ){
			alarmesToRemove.add( c.getInt( 0 ) );
		}
		c.close();
		
		// The database is closed before the network loop, so no connection is held during the
		// requests.
		useDatabase( 2 );
		
		if( !alarmesToRemove.isEmpty() ){
			for( int i = 0; i < alarmesToRemove.size(); i++ ){
				org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject( "urn:Alarme_Manager",  "removeAlarme" );
				request.addProperty( "codalarme", alarmesToRemove.get( i ) );
				
				response = callWebService( request, "Alarme_Manager", 0 );
				// Only the exact reply "true" counts as success. The first failure returns with
				// the whole table kept, so codes already removed on the server are sent again on
				// the next sync.
				if( response == null || !String.valueOf( response.toString() ).equals( "true" ) ){
					Log.e( this.getClass().getSimpleName(), "Erro ao remover os alarmes no servidor!" );
					return;
				}else{
					Log.d( this.getClass().getSimpleName(), "Removeu o alarme cod=" + alarmesToRemove.get( i ) + " no servidor!" );
				}
			}
			useDatabase( 1 );
			
			// Reached only after every queued code was accepted.
			database.delete( "AlarmeRemovido", null, null );
			
			useDatabase( 2 );
		}
	}	
	
	private void sendLocalChanges(){
		ArrayList<Alarme>	newAlarmes			= new ArrayList<>();
		ArrayList<Alarme>	alarmesToUpdate		= new ArrayList<>();
		JSONArray			newAlarmesJSON		= null;
		JSONArray			updateAlarmesJSON	= null;
		
		ContentValues contentValues;
		JSONArray jsonArray;
		Object response;
		
		// Runs first because the codes it loads are the ones rewritten below.
		partitionOfflineAlarmes( newAlarmes, alarmesToUpdate );
		
		int codpaciente = getCodPaciente();
		
		newAlarmesJSON = buildAlarmesJson( newAlarmes, codpaciente );
		updateAlarmesJSON = buildAlarmesJson( alarmesToUpdate, codpaciente );
		
		// The setAlarme reply must be a JSON array with one server code per new alarm, in the
		// order of newAlarmes. A null reply, a parse error or a length mismatch leaves every row
		// unchanged for the next sync, and also skips the update step below.
		if ( newAlarmesJSON.length() != 0 ){
			response = postAlarmes( newAlarmesJSON, "setAlarme" );
			if( response == null ){
				System.out.println( "Carla - Resposta == null || erro conexao" );
				return;
			}else{
				try{
					jsonArray = new JSONArray( response.toString() );
					if( jsonArray.length() != newAlarmes.size() ){
						System.out.println( "Marcos - Tamanhos diferentes" );
						return;
					}
				}catch( Exception e){
					return;
				}

				useDatabase( 1 );
				ContentValues contentValues2;
				
				for ( int i = 0; i < newAlarmes.size(); i++ ) {
					try{
						contentValues = new ContentValues();
						// Example: if newAlarmes holds -1 and -2 and the server replies
						// ["15","16"], row -1 becomes 15 and row -2 becomes 16, both with Online =
						// 1. Their time rows are repointed to the new codes.
						contentValues.put( "CodAlarme", Integer.parseInt( jsonArray.getString( i ) ) );
						contentValues.put( "Online", 1 );

						contentValues2 = new ContentValues();
						contentValues2.put( "CodAlarme", Integer.parseInt( jsonArray.getString( i ) ) );
					}catch ( Exception e ) {
						// A non-numeric code stops the loop at that alarm. Rows rewritten in
						// earlier iterations stay rewritten, and later ones stay offline.
						com.crash.reporting.CrashReporter.logException( e );
						useDatabase( 2 );
						return;
					}
					
					Alarme a = newAlarmes.get( i );
					database.update( "Alarme", contentValues, "CodAlarme = " + a.getCodAlarme(), null );
					
					for( AlarmeHorario ah : a.getAlarmeHorario() ){
						// Time rows are matched by the CodAlarmeHorario values that
						// partitionOfflineAlarmes loaded.
						database.update( "AlarmeHorario", contentValues2, "CodAlarmeHorario = " + ah.getCodAlarmeHorario(), null );
					}
				}
				
				useDatabase( 2 );
			}	
		}
		
		if ( updateAlarmesJSON.length() != 0 ){
			response = postAlarmes( updateAlarmesJSON, "updateAlarme" );
			if( response == null ){
				System.out.println( "Carla - Resposta == null || erro conexao" );
				
			}else{
				// Only the exact reply "true" marks the whole batch online. Any other reply leaves
				// every alarm at Online = 0 for the next sync.
				if( response.toString().equals( "true" ) ){
					useDatabase( 1 );
					
					for ( int i = 0; i < alarmesToUpdate.size(); i++ ) {
						try{
							contentValues = new ContentValues();
							contentValues.put( "Online", 1 );
						} catch ( Exception e ) {
							com.crash.reporting.CrashReporter.logException( e );
							useDatabase( 2 );
							return;
						}
						
						Alarme a = alarmesToUpdate.get( i );
						database.update( "Alarme", contentValues, "CodAlarme = " + a.getCodAlarme(), null );
					}
					
					useDatabase( 2 );
					
				}else{
					System.out.println( "Carla - Erro no update do alarme!" );
				}
			}
			
		}
	}
	
	/**
	 * Sends the whole list as one JSON string under "listalarme". callWebService returns null
	 * whenever it sets requestFailed, so callers treat null as failure.
	 */
	private Object postAlarmes( JSONArray alarmesJSON, String method ){
	
		Object response;
		
		org.ksoap2.serialization.SoapObject request = new org.ksoap2.serialization.SoapObject( "urn:Alarme_Manager", method );		
		request.addProperty( "listalarme", alarmesJSON.toString() );
		
		response = callWebService( request, "Alarme_Manager", 0 );
		
		if( response == null || requestFailed ){
			System.out.println( "Carla - enviarAlarmes retornou null!" );
		}
		
		return response;
	}
	
	/**
	 * Builds one JSON object per alarm, adding the patient code. Times carry only hora and minuto,
	 * not their codes. An empty list gives an empty array, and a JSONException returns null rather
	 * than a partial array.
	 */
	private JSONArray buildAlarmesJson( ArrayList<Alarme> alarmes, int codpaciente ){
		
		JSONObject	alarmeObj	= null;
		JSONArray ja = null;
		JSONArray	horariosArray;
		JSONObject	horarioJSON;
		
		
		ja = new JSONArray();
		for( Alarme a : alarmes ){
			alarmeObj = new JSONObject();
			try {
				alarmeObj.put( "codpaciente", codpaciente );
				alarmeObj.put( "codalarme", a.getCodAlarme() );
				alarmeObj.put( "tipoalarme", a.getTipoAlarme() );
				alarmeObj.put( "descricao", a.getDescricao() );
				alarmeObj.put( "intervalodias", a.getIntervaloDias() );
				alarmeObj.put( "datainicio", DaldatiaUtils.formatDateDashed( a.getDataInicio() ) );
				
				horariosArray = new JSONArray();
				for( AlarmeHorario h : a.getAlarmeHorario() ){
					horarioJSON = new JSONObject();
					horarioJSON.put( "hora", h.getHora() );
					horarioJSON.put( "minuto", h.getMinuto() );
					
					horariosArray.put( horarioJSON );
				}
				alarmeObj.put( "alarmehorario", horariosArray );
				
				ja.put( alarmeObj );
				
			} catch ( JSONException e ) {
				e.printStackTrace();
				ja = null;
				break;
			}
		}
		return ja;
	}

}
