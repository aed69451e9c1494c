/*
 * Base class for data access objects. It reference-counts one SQLite connection per instance,
 * opened and closed through useDatabase under a lock shared by all instances. It also wraps SOAP
 * calls to the configured service and records failure in requestFailed. Subclasses must pair each
 * useDatabase(1) with a useDatabase(2) and use the database field only between them.
 */
package com.br.daldatia.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.br.daldatia.data.support.DatabaseManager;
import com.br.daldatia.data.support.OperationLock;

public class DatabaseAccess {
	private int openCount = 0;
	/**
	 * Static, so the open and close steps of all instances are serialized. Each instance still
	 * keeps its own connection and count.
	 */
	public static OperationLock lock = new OperationLock();
    public DatabaseManager dbOpener = null;
    public SQLiteDatabase database;
    public boolean requestFailed;
    private Context context;
    // The service address; a run or a test points it elsewhere with -Ddaldatia.serviceUrl=...
    private final String serviceUrl = System.getProperty("daldatia.serviceUrl", "http://tomcat.service.example/webservice_app/services/");


    public DatabaseAccess( Context context ) {
        this.context = context;
    }

    
    /**
     * Returns the code in the first Paciente row, or -1 when the table is empty.
     */
    public int getCodPaciente(){
    	int codPaciente;

    	useDatabase( 1 );
    	
        Cursor cursor = database.query( "Paciente", new String[]{ "CodPaciente" }, null, null, null, null, null, null);
        
        if ( cursor.moveToFirst() ) {
        	codPaciente = cursor.getInt( 0 );
        }
        else {
        	codPaciente = -1;
        }
        
        cursor.close();
        
        useDatabase( 2 );
        
    	return codPaciente;
    }

    /**
     * The endpoint is serviceUrl plus the service name, such as serviceUrl + "Alarme_Manager". A
     * timeout of 0 keeps the transport default. requestFailed is reset at the start and set on any
     * exception, in which case null is returned.
     */
    public Object callWebService( org.ksoap2.serialization.SoapObject request, String service, int timeout ){
        Object result = null;
        org.ksoap2.transport.HttpTransportSE androidHttpTransport;

        requestFailed = false;

        try {
            org.ksoap2.serialization.SoapSerializationEnvelope envelope = new org.ksoap2.serialization.SoapSerializationEnvelope( org.ksoap2.SoapEnvelope.VER11 );
            envelope.setOutputSoapObject( request );
            if ( timeout == 0 ) {
                androidHttpTransport = new org.ksoap2.transport.HttpTransportSE( serviceUrl + service );
            } else {
                androidHttpTransport = new org.ksoap2.transport.HttpTransportSE( serviceUrl + service, timeout );
            }
            androidHttpTransport.call( "", envelope );
            result = envelope.getResponse();
        } catch ( Exception e ) {
            requestFailed = true;
        }

        return result;
    }


    // mode 1 opens the database, mode 2 closes it
    public void useDatabase( final int mode ) {
    	lock.acquire();

        // Any other mode still takes and releases the lock but does nothing.
        switch ( mode ) {
	        case 1:
	            openDatabase();
	        break;
	        
	        case 2:
	            closeDatabase();
	        break;
        }

    	lock.release();
    }

 
    private void openDatabase() {
        // Nested opens only raise the count. Open, open, close leaves the connection open; the
        // second close brings the count to 0, closes it and clears database, so the next open
        // creates a new one.
        openCount++;
        if ( database == null ) {
            dbOpener = new DatabaseManager();
            database = dbOpener.getDatabase( context );
        }
    }
    
 
    private void closeDatabase() {
        openCount--;
        if ( openCount == 0 ) {
            dbOpener.close();
            database.close();
            database = null;
        }
    }
    
	/**
	 * Check if there is any open internet connection on the device and return true or false.
     *
	 */
	public boolean isNetworkAvailable(){
		// Any exception gives false. The loop stops at the first interface in the CONNECTED state.
		boolean available = false;

		try {
			ConnectivityManager connManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			if( connManager != null ){
				NetworkInfo[] networkInfo = connManager.getAllNetworkInfo();
				if( networkInfo != null ){
					for( NetworkInfo element : networkInfo ){
						if( element.getState() == NetworkInfo.State.CONNECTED ){
							available = true;
							break;
						}
					}
				}
			}

		} catch ( Exception e ) {
		}

		return available;
	}

}
