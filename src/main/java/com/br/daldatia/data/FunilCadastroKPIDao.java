package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.FunilCadastroKPI;

import org.ksoap2.serialization.SoapObject;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acesso efetivo ao banco de dados. Contem as queries basicas SELECT, UPDATE e INSERT. Responsavel por converte-las em objetos
 */
public class FunilCadastroKPIDao extends DatabaseAccess {

    private Context context;

    public FunilCadastroKPIDao(Context context) {
        super(context);
        this.context = context;
    }

    public void insertKpi(FunilCadastroKPI kpi) {
        useDatabase(1);

        // Only local, unsynced codes are negative. Ascending order puts the most negative one
        // first. For example, with -1 and -2 already stored, the new row gets -3.
        Cursor cursor = database.query("FunilCadastroKPI", new String[]{"CodInteracao"}, "CodInteracao < 0", null, null, null, "CodInteracao", null);
        // O CodInteracao comeca em -1 (valor negativo enquanto o kpi nao eh inserido no banco online)
        //Por isso ele sempre inicializa em -1 e decrementa uma unidade a cada kpi inserido
        int codInteracao = cursor.moveToNext() ? cursor.getInt(0) - 1 : -1;
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("CodInteracao", codInteracao);
        values.put("Splash", kpi.isSplash());
        values.put("Introducao", kpi.isIntroducao());
        values.put("Login", kpi.isLogin());
        values.put("Cadastro", kpi.isCadastro());
        values.put("PularCadastro", kpi.isPularCadastro());

        database.insert("FunilCadastroKPI", null, values);

        // The caller's object keeps the local code so that updateKpi and syncKpiOnline can find
        // this row.
        kpi.setCodInteracao(codInteracao);
        useDatabase(2);
    }

    public void updateKpi(FunilCadastroKPI kpi) {
        useDatabase(1);

        ContentValues values = new ContentValues();
        values.put("CodInteracao", kpi.getCodInteracao());
        values.put("Splash", kpi.isSplash() ? 1 : 0);
        values.put("Introducao", kpi.isIntroducao() ? 1 : 0);
        values.put("Login", kpi.isLogin() ? 1 : 0);
        values.put("Cadastro", kpi.isCadastro() ? 1 : 0);
        values.put("PularCadastro", kpi.isPularCadastro() ? 1 : 0);

        // The row is matched by its current code, and CodInteracao is rewritten with that same
        // value.
        database.update("FunilCadastroKPI", values, "CodInteracao = ?", new String[]{kpi.getCodInteracao() + ""});

        useDatabase(2);
    }

    public FunilCadastroKPI readKpi() {
        useDatabase(1);

        // Reads the first row without any ordering. Returns null when the table is empty.
        Cursor cursor = database.query("FunilCadastroKPI", new String[]{"CodInteracao", "Splash", "Introducao", "Login", "Cadastro", "PularCadastro"}, null, null, null, null, null, "1");
        FunilCadastroKPI funilCadastroKPI = null;
        if (cursor.moveToNext()) {
            funilCadastroKPI = new FunilCadastroKPI();
            funilCadastroKPI.setCodInteracao(cursor.getInt(0));
            funilCadastroKPI.setSplash(cursor.getInt(1) == 1);
            funilCadastroKPI.setIntroducao(cursor.getInt(2) == 1);
            funilCadastroKPI.setLogin(cursor.getInt(3) == 1);
            funilCadastroKPI.setCadastro(cursor.getInt(4) == 1);
            funilCadastroKPI.setPularCadastro(cursor.getInt(5) == 1);
        }

        cursor.close();

        useDatabase(2);

        return funilCadastroKPI;
    }

    /**
     * Registra a passagem do usuario por uma tela do funil de cadastro.
     * Sao guardadas no sharedpreferences as telas visitadas (0 = registrada localmente,
     * 1 = enviada ao KPIManager), e o push para o KPIManager eh feito quando houver internet disponivel.
     *
     * @param step String funil_splash | funil_introducao | funil_login | funil_cadastro | funil_pularcadastro
     */
    public void onFunnelStep(String step) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        if (step.equals("funil_splash")) {
            // Preference states are -1 for never seen, 0 for stored locally but not pushed, and 1
            // for pushed. State 1 falls through with no action.
            switch (pref.getInt(step, -1)) {
                case 0: //Passou no splash, mas nao deu push para o KPIManager
                    saveStepPreference(step, 1);
                    break;
                case -1:
                    // On this path no row is inserted, and every step is marked 1. Later steps
                    // therefore never reach the -1 branch that reads the row.
                    if (pref.getBoolean("tutorialviewed", false)) {//Usuario visualizou o tutorial e ainda nao registramos interacoes no app
                        //Marca todos os steps como enviados
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("funil_splash", 1);
                        editor.putInt("funil_introducao", 1);
                        editor.putInt("funil_login", 1);
                        editor.putInt("funil_cadastro", 1);
                        editor.putInt("funil_pularcadastro", 1);
                        editor.commit();
                    } else { //Primeiro step, usuario ainda nao viu o tutorial
                        FunilCadastroKPI kpi = new FunilCadastroKPI();
                        kpi.setSplash(true);
                        insertKpi(kpi);

                        // 0 is written before the push. If there is no network or the push fails,
                        // the value stays 0 and the next call for this step retries the push.
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt(step, 0);
                        editor.commit();

                        saveStepPreference(step, 1);
                    }
                    break;
            }
        } else {
            switch (pref.getInt(step, -1)) {
                case 0: //Passou em determinado step, mas nao deu push para o KPIManager
                    saveStepPreference(step, 1);
                    break;
                case -1:
                    // The flag is set on top of the stored row, so flags from earlier steps are
                    // kept. An unknown step name changes no flag but is still updated and marked.
                    FunilCadastroKPI kpi = readKpi();

                    switch (step) {
                        case "funil_introducao":
                            kpi.setIntroducao(true);
                            break;
                        case "funil_login":
                            kpi.setLogin(true);
                            break;
                        case "funil_cadastro":
                            kpi.setCadastro(true);
                            break;
                        case "funil_pularcadastro":
                            kpi.setPularCadastro(true);
                            break;
                    }

                    // completeStep writes 0 before the push, so a failed push leaves the step
                    // pending. An exception here is reported, and the preference keeps whatever
                    // value was last written.
                    try {
                        completeStep(kpi, step);
                        saveStepPreference(step, 1);
                    } catch (Exception e) {
                        com.crash.reporting.CrashReporter.logException(e);
                    }
                    break;
            }
        }
    }

    private void completeStep(FunilCadastroKPI kpi, String step) {
        updateKpi(kpi);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(step, 0);
        prefEditor.commit();
    }


    /**
     * Caso o usuario tenha internet, realiza o push para o KPIManager e, se bem sucedido, grava o valor
     * informado no sharedpreferences, indicando ao app que o KPI ja foi registrado online.
     * Para fins de armazenamento, utiliza-se um inteiro para representar um boolean
     */
    private void saveStepPreference(String step, int value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // Without network, or when the sync fails, the preference is left unchanged, usually at 0.
        if (DaldatiaUtils.isNetworkAvailable(context)) {
            // The push sends the whole row, so it also carries the flags of other pending steps.
            // Their preferences only change when their own step is called again.
            if (syncKpiOnline()) {
                SharedPreferences.Editor prefEditor = pref.edit();
                prefEditor.putInt(step, value);
                prefEditor.commit();
            }
        }
    }

    /**
     * Efetua POST para o KPIManager.
     * Caso a requisicao seja bem sucedida, o CodInteracao do KPI no banco interno eh atualizado
     * com o codinteracao gerado no banco online
     */
    private boolean syncKpiOnline() {
        boolean success = false;
        FunilCadastroKPI kpi = readKpi();
        if (kpi == null) {
            com.crash.reporting.CrashReporter.logException(new RuntimeException("SincronizarFunilOnline - Funil nao existe no banco interno!"));
        } else {
            JSONObject json = new JSONObject();

            try {
                // Negative local codes and 0 are never sent. Only a code already returned by the
                // server is included.
                if (kpi.getCodInteracao() > 0) {
                    json.put("codinteracao", kpi.getCodInteracao());
                }
                json.put("splash", kpi.isSplash() ? 1 : 0);
                json.put("introducao", kpi.isIntroducao() ? 1 : 0);
                json.put("login", kpi.isLogin() ? 1 : 0);
                json.put("cadastro", kpi.isCadastro() ? 1 : 0);
                json.put("pularcadastro", kpi.isPularCadastro() ? 1 : 0);
            } catch (JSONException e) {
                com.crash.reporting.CrashReporter.logException(e);
                return success;
            }

            SoapObject request = new SoapObject("urn:FunilCadastro_KPI_Manager", "insertOrUpdateFunilCadastroKPI");
            request.addProperty("funilcadastrokpi", json.toString());

            Object object = callWebService(request, "FunilCadastro_KPI_Manager", 0);
            if (!requestFailed && object != null) {
                int codInteracao;
                try {
                    // The reply must be integer text. Any other reply returns false and leaves the
                    // local code and the preference unchanged.
                    codInteracao = Integer.valueOf(object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    return success;
                }
                useDatabase(1);

                ContentValues values = new ContentValues();
                values.put("CodInteracao", codInteracao);

                // The row is found by the code read at the start and takes the server's code, for
                // example -1 becomes 57. Later syncs then include codinteracao.
                database.update("FunilCadastroKPI", values, "CodInteracao = ?", new String[]{kpi.getCodInteracao() + ""});

                useDatabase(2);

                success = true;
            }
        }

        return success;
    }
}
