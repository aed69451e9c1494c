package com.br.daldatia.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.ksoap2.serialization.SoapObject;

public class EmailSender extends DatabaseAccess {

	/**
	 * Static, so shared by all instances: a later constructor replaces the handler that a
	 * still-pending thread will use. Each thread sends the values of its own call.
	 */
	private static Handler handler;

	public EmailSender(Handler h, Context context) {
		super(context);
		handler = h;
	}

	public boolean sendEmail(String recipient, String message, String subject) {
		// The return value only says whether the thread was started. The outcome arrives in the
		// handler message: arg1 is 1 when a response came back and 0 when none did.
		if(!this.isNetworkAvailable())
			return false;
		else{
			Thread thread = new Thread(){
				// The loop body runs exactly once, since firstRun is cleared at its start.
				boolean firstRun = true;
				public void run(){
					while(firstRun){
						firstRun = false;
						
						final String METHOD_NAME = "sendEmail"; 
						boolean requestOK = false;						

						SoapObject request = new SoapObject("urn:Email_Manager", METHOD_NAME);
						request.addProperty("destino", recipient);
						request.addProperty("mensagem", message);
						request.addProperty("assunto", subject);

						Object o = callWebService(request, "Email_Manager", 20000);

						if(o != null)
							requestOK = true;

						if(handler != null){
							Message msg = new Message();
							msg.arg1 = (requestOK ? 1 : 0);
							handler.sendMessage(msg);
						}
					}
				}
			};

			thread.start();
		}

		return true;
	}
	
	public boolean sendPasswordReminder(String email){
		if(!this.isNetworkAvailable())
			return false;
		else{
			
			Thread thread = new Thread(){
				public void run(){
					final String METHOD_NAME = "esqueceuSenha";
					int matchCode = 1;

					SoapObject request = new SoapObject("urn:Email_Manager", METHOD_NAME);
					request.addProperty("email", email);

					Object o = callWebService(request, "Email_Manager", 20000);

					// enviando matchcode para verificar o reminder da senha
					if(o != null)
						matchCode = 5;
					   					
					// verificando se email existe
					Message msg = new Message();
					// arg1 is 5 when any response arrived and 1 when none did. arg2 is 1 only for
					// the exact response "true", and -1 otherwise.
					msg.arg1 = matchCode;
					
					if(o != null && o.toString().equals("true"))
						msg.arg2 = 1;
					else
						msg.arg2 = -1;
					
					handler.sendMessage(msg);
				}

			};

			thread.start();
		}

		return true;
	}
}
