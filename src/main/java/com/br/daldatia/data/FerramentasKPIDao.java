/*
 * Keeps one set of tool-usage flags (RegistroDiario, Alarme, Mapa, Online) in the local
 * FerramentasKPI table and pushes them to the Ferramentas_KPI_Manager SOAP service. Every database
 * step sits between useDatabase(1) before and useDatabase(2) after. Online acts as a
 * pending-upload marker: resetKpi sets it to 1, and syncOnline posts only while it reads false,
 * then writes 1 back once the service answers "true".
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.br.daldatia.objects.FerramentasKPI;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acesso efetivo ao banco de dados. Contem as queries basicas SELECT e UPDATE. Responsavel por converte-las em objetos
 */
public class FerramentasKPIDao extends DatabaseAccess {

    private Context context;

    public FerramentasKPIDao(Context context) {
        super(context);
        this.context = context;
    }

    public void updateKpi(FerramentasKPI kpi) {
        useDatabase(1);

        ContentValues values = new ContentValues();
        values.put("RegistroDiario", kpi.isRegistroDiario());
        values.put("Alarme", kpi.isAlarme());
        values.put("Mapa", kpi.isMapa());
        values.put("Online", kpi.isOnline());

        // There is no where clause, so every row in the table gets these values; the table is
        // treated as holding a single row.
        database.update("FerramentasKPI", values, null, null);

        useDatabase(2);
    }

    public void resetKpi() {
        useDatabase(1);

        ContentValues values = new ContentValues();
        values.put("RegistroDiario", 0);
        values.put("Alarme", 0);
        values.put("Mapa", 0);
        // Online is set to 1 here, so a freshly reset row is not posted by syncOnline.
        values.put("Online", 1);

        database.update("FerramentasKPI", values, null, null);

        useDatabase(2);
    }

    public FerramentasKPI readKpi() {
        int codPaciente = getCodPaciente();

        useDatabase(1);

        // The limit "1" reads only the first row; if the table is empty the cursor has no rows and
        // the method returns null.
        Cursor cursor = database.query("FerramentasKPI", new String[]{"RegistroDiario", "Alarme", "Mapa", "Online"}, null, null, null, null, null, "1");
        FerramentasKPI kpi = null;
        if (cursor.moveToFirst()) {
            kpi = new FerramentasKPI();
            // Any stored value other than 1 reads as false.
            kpi.setRegistroDiario(cursor.getInt(0) == 1);
            kpi.setAlarme(cursor.getInt(1) == 1);
            kpi.setMapa(cursor.getInt(2) == 1);
            kpi.setOnline(cursor.getInt(3) == 1);
            kpi.setCodPaciente(codPaciente);
        }

        cursor.close();

        useDatabase(2);

        return kpi;
    }

    /**
     * Efetua POST offline para o KPIManager.
     * Caso a requisicao seja bem sucedida, a coluna Online no banco local eh atualizada para 1
     */
    public void syncOnline() {
        FerramentasKPI kpi = readKpi();

        if (!kpi.isOnline()) {
            JSONObject json = new JSONObject();
            int codPaciente = getCodPaciente();

            try {
                json.put("codpaciente", codPaciente);
                // The flags travel as 1/0 integers inside one JSON string, which is passed as the
                // only SOAP property.
                json.put("registrodiario", kpi.isRegistroDiario() ? 1 : 0);
                json.put("alarme", kpi.isAlarme() ? 1 : 0);
                json.put("mapa", kpi.isMapa() ? 1 : 0);
            } catch (JSONException e) {
                com.crash.reporting.CrashReporter.logException(e);
                return;
            }

            SoapObject request = new SoapObject("urn:Ferramentas_KPI_Manager", "updateFerramentasKPI");
            request.addProperty("ferramentaskpi", json.toString());

            Object object = callWebService(request, "Ferramentas_KPI_Manager", 0);
            // Success needs the exact reply text "true" and no request failure; otherwise Online
            // stays unset, so the next call posts the same values again.
            if (!requestFailed && object != null && object.toString().equals("true")) {
                useDatabase(1);

                ContentValues values = new ContentValues();
                values.put("Online", 1);
                database.update("FerramentasKPI", values, null, null);

                useDatabase(2);
            }
        }
    }
}
