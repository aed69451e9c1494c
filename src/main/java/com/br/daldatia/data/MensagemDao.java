/*
 * Reads, marks and downloads the patient's messages kept in the local Mensagem table. getMensagens
 * and markAsRead work only on local rows. fetchMensagens asks the Mensagem_Manager SOAP service,
 * on a background thread, for messages newer than the highest stored CodMensagem and inserts them.
 * Every database step sits between useDatabase(1) and useDatabase(2), including the steps on the
 * background thread. Dates are kept as text and read back with java.sql.Date.valueOf, so stored
 * values must follow its year-month-day form.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Message;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acesso efetivo ao banco de dados. Contem as queries basicas SELECT, UPDATE e INSERT. Responsavel por converte-las em objetos
 */
public class MensagemDao extends DatabaseAccess {

    private Context context;

    public MensagemDao(Context context) {
        super(context);
        this.context = context;
    }

    public ArrayList<Message> getMensagens(boolean alerta) {
        ArrayList<Message> mensagens = new ArrayList<>();

        useDatabase(1);

        // Newest date comes first; messages on the same date fall back to descending CodMensagem.
        Cursor cursor = database.query("Mensagem", new String[]{"CodMensagem", "TipoMensagem", "CodPaciente", "Data", "Mensagem", "Lida"}, null, null, null, null, "Data DESC, CodMensagem DESC", null);
        while (cursor.moveToNext()) {
            Message mensagem = new Message();
            mensagem.setCodMensagem(cursor.getInt(0));
            mensagem.setTipoMensagem(cursor.getInt(1));
            mensagem.setCodPaciente(cursor.getInt(2));
            mensagem.setData(Date.valueOf(cursor.getString(3)));
            mensagem.setMensagem(cursor.getString(4));
            // Any positive Lida counts as read.
            mensagem.setLida(cursor.getInt(5) > 0);
            mensagens.add(mensagem);
        }

        cursor.close();

        // The update runs after the cursor has been read, so the returned list keeps each
        // message's read state from before this call, while the table now marks every message
        // read.
        if (alerta) {
            ContentValues values = new ContentValues();
            values.put("Lida", 1);

            database.update("Mensagem", values, null, null);
        }

        useDatabase(2);

        return mensagens;
    }

    public void markAsRead(int codMensagem) {
        useDatabase(1);

        ContentValues values = new ContentValues();
        values.put("Lida", 1);

        // The int code is concatenated into the where clause, so only rows with exactly that
        // CodMensagem change; an unknown code changes nothing.
        database.update("Mensagem", values, "CodMensagem = " + codMensagem, null);

        useDatabase(2);
    }

    /**
     * Efetua chamada ao Mensagem_Manager a fim de obter a lista de mensagens do usuario e atualiza-las no app
     */
    public void fetchMensagens() {
        if (isNetworkAvailable()) {
            // The request runs on a new thread, so this method returns at once and callers see new
            // rows only after the thread finishes; without network nothing is fetched.
            new Thread() {
                @Override
                public void run() {
                    int codMensagem = getLastCodMensagem();
                    int codPaciente = getCodPaciente(); // Paciente logado (-1 sem cadastro)

                    SoapObject request = new SoapObject("urn:Mensagem_Manager", "getMensagens");
                    request.addProperty("codpaciente", codPaciente);
                    request.addProperty("ultimamensagem", codMensagem); //Envia o ultimo codmensagem salvo

                    Object object = callWebService(request, "Mensagem_Manager", 0);
                    if (!requestFailed && object != null) {
                        ArrayList<Message> mensagens = new ArrayList<>();
                        try {
                            JSONArray jsonArray = new JSONArray(object.toString());

                            // Every element is parsed before any insert, so one malformed element
                            // aborts the whole batch and nothing is stored.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = new JSONObject(jsonArray.get(i).toString());

                                Message mensagem = new Message();
                                mensagem.setCodMensagem(json.getInt("codmensagem"));
                                mensagem.setTipoMensagem(json.getInt("tipomensagem"));
                                mensagem.setCodPaciente(codPaciente);
                                mensagem.setData(Date.valueOf(json.getString("data")));
                                mensagem.setMensagem(json.getString("mensagem"));

                                mensagens.add(mensagem);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        useDatabase(1);

                        // With an empty table the last code is 0, so firstLoad is true and every
                        // downloaded message is stored as already read; on later downloads, with a
                        // last code such as 12, new messages are stored unread.
                        boolean firstLoad = codMensagem == 0;
                        for (Message mensagem : mensagens) {
                            Calendar data = new GregorianCalendar();
                            data.setTime(mensagem.getData());

                            ContentValues values = new ContentValues();
                            values.put("CodMensagem", mensagem.getCodMensagem());
                            values.put("TipoMensagem", mensagem.getTipoMensagem());
                            values.put("CodPaciente", mensagem.getCodPaciente());
                            values.put("Data", DaldatiaUtils.formatDateDashed(data));
                            values.put("Mensagem", mensagem.getMensagem());
                            values.put("Lida", firstLoad);

                            // Rows are inserted one by one, outside any transaction, and the
                            // result of insert is not checked.
                            database.insert("Mensagem", null, values);
                        }

                        useDatabase(2);
                    }
                }

                private int getLastCodMensagem() {
                    useDatabase(1);

                    // Descending order puts the highest code in the first row; the method returns
                    // 0 when the table is empty.
                    Cursor cursor = database.query("Mensagem", new String[]{"CodMensagem"}, null, null, null, null, "CodMensagem DESC", null);
                    int codMensagem = 0;
                    if (cursor.moveToNext()) {
                        codMensagem = cursor.getInt(0);
                    }

                    cursor.close();

                    useDatabase(2);

                    return codMensagem;
                }
            }.start();
        }
    }
}
