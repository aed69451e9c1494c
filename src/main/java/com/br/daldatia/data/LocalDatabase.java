/*
 * Converts the app's objects to and from rows of an on-device SQLite database. The list loaders
 * read every row of one table, and the single-row loaders read only the first row. Each loader
 * lists its columns and queries them through the SQLiteDatabase given to the constructor. It reads
 * each value by its position in that list, reports any exception to CrashReporter and returns
 * null. Alarms and the patient fetch their child rows through private helpers keyed by the parent
 * code, and the matching savers write children with that same key. Savers mostly insert, update
 * the tools KPI and patient rows in place, and never delete rows.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.ferramentas.DaldatiaUtils;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.AlarmeHorario;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.objects.BlogKPI;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.objects.FerramentasKPI;
import com.br.daldatia.objects.FunilCadastroKPI;
import com.br.daldatia.objects.Message;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.PacientePermissao;
import com.br.daldatia.objects.PacienteTipoCancer;
import com.br.daldatia.objects.RegistroDiario;
import com.br.daldatia.objects.Seguidor;
import com.br.daldatia.objects.SocialPost;
import com.br.daldatia.objects.Video;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps no state except db, so every load runs its queries again and every save writes straight to
 * the database with no batching.
 */
public class LocalDatabase extends DatabaseAccess {

    /**
     * The one connection that every load and save method uses. This class never opens, closes or
     * replaces it, so its lifetime is up to whoever passes it in.
     */
    private SQLiteDatabase db;

    public LocalDatabase(SQLiteDatabase db) {
        // The base class receives null; every query here goes through db.
        super(null);
        this.db = db;
    }

    /* Leitura */

    public ArrayList<Alarme> loadAlarms() {
        // Builds one Alarme per row of Alarme, each with its schedules attached. It returns null
        // when the table is empty or when anything fails, so callers cannot tell "no alarms" from
        // an error.
        try {

            ArrayList<Alarme> results = new ArrayList();

            // The order of these names fixes the cursor indices read below. Inserting or
            // reordering a name means shifting every getInt/getString index after it.
            String fields[] = {
                    "CodAlarme",
                    "TipoAlarme",
                    "Descricao",
                    "DataInicio",
                    "IntervaloDias",
                    "Online"
            };

            // No selection, grouping, ordering or limit, so all rows come back in whatever order
            // SQLite yields them.
            Cursor cursor = this.db.query("Alarme", fields, null, null, null, null, null, null);

            // moveToFirst returns false for an empty cursor, which skips the do-while. Otherwise
            // the loop reads the current row before each moveToNext.
            if (cursor.moveToFirst()) {
                do {
                    Alarme object = new Alarme();
                    object.setCodAlarme(cursor.getInt(0));
                    object.setTipoAlarme(cursor.getInt(1));
                    object.setDescricao(cursor.getString(2));
                    // DaldatiaUtils.parseDateDashed reads the text that saveAlarms writes with
                    // DaldatiaUtils.formatDateDashed. Both must use the same format.
                    object.setDataInicio(DaldatiaUtils.parseDateDashed(cursor.getString(3)));
                    object.setIntervaloDias(cursor.getInt(4));
                    // Online is written by saveAlarms as a Boolean, which SQLite stores as 1 or 0.
                    // Any nonzero value reads back as true.
                    object.setOnline(cursor.getInt(5) > 0);

                    // Runs one extra query per alarm, so N alarms cost N+1 queries.
                    // loadAlarmSchedules catches its own exceptions, so a failed schedule query
                    // leaves this alarm with null schedules instead of dropping the whole list.
                    object.setAlarmeHorario(this.loadAlarmSchedules(object.getCodAlarme()));

                    results.add(object);
                } while (cursor.moveToNext());
            }

            // Reached only when no exception was thrown. On the catch path this method does not
            // close the cursor.
            cursor.close();

            // Empty results are turned into null, matching the value returned on failure.
            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            // Any exception, including a date that parseDateDashed cannot read, ends the whole
            // load. Rows already read are discarded.
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<Integer> loadRemovedAlarms() {
        // Returns the alarm codes stored in AlarmeRemovido by saveRemovedAlarms, one Integer per
        // row, or null when there are none or on failure.
        try {

            ArrayList<Integer> results = new ArrayList();

            String fields[] = {
                    "CodAlarme"
            };

            Cursor cursor = this.db.query("AlarmeRemovido", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    results.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    private ArrayList<AlarmeHorario> loadAlarmSchedules(int CodAlarme) {
        // Loads the schedules of one alarm. Only rows whose CodAlarme equals the argument are
        // returned, which is the key saveAlarmSchedules writes.
        try {

            ArrayList<AlarmeHorario> results = new ArrayList();

            String fields[] = {
                    "CodAlarmeHorario",
                    "Hora",
                    "Minuto"
            };

            String qCriteria = "CodAlarme = ?";
            // The int is bound as text through the ? placeholder. For example, alarm 7 becomes "7"
            // and the query matches CodAlarme = 7.
            String arguments[] = {
                    CodAlarme + ""
            };

            Cursor cursor = this.db.query("AlarmeHorario", fields, qCriteria, arguments, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    AlarmeHorario object = new AlarmeHorario();
                    object.setCodAlarmeHorario(cursor.getInt(0));
                    object.setHora(cursor.getInt(1));
                    object.setMinuto(cursor.getInt(2));

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            // An alarm with no schedule rows gets null rather than an empty list, so callers must
            // check for null before iterating.
            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<Artigo> loadArticles() {
        // Reads every article. The set of columns depends on the database's schema version, so the
        // same code works before and after the "Lido" column exists.
        try {

            ArrayList<Artigo> results = new ArrayList();

            String fields[] = {
                    "CodArtigo"
                    , "GUID"
                    , "Titulo"
                    , "Conteudo"
                    , "UrlDaldatia"
                    , "UrlOrigem"
                    , "UrlImagem"
                    , "DataPublicacao"
                    , "DataAtualizacao"
                    , "Status"
                    , "NomeCategoria"
                    , "CorCategoria"

                    , "CodOrigem"
                    , "NomeOrigem"
                    , "Lido"
            };

            Cursor cursor;

            // getVersion returns the user_version of the open file. Only version 10 and above is
            // queried for all 15 columns.
            if (this.db.getVersion() > 9) {
                cursor = this.db.query("Artigo", fields, null, null, null, null, null, null);
            } else {
                // Older schema versions have no "Lido" column
                String newFields[] = Arrays.copyOfRange(fields, 0, 14);

                // copyOfRange excludes its end index 14, so newFields holds fields[0] to
                // fields[13], "CodArtigo" to "NomeOrigem". This cursor therefore has 14 columns.
                cursor = this.db.query("Artigo", newFields, null, null, null, null, null, null);
            }

            if (cursor.moveToFirst()) {
                do {
                    Artigo object = new Artigo();
                    object.setCodArtigo(cursor.getInt(0));
                    object.setGuid(cursor.getInt(1));
                    object.setTitulo(cursor.getString(2));
                    object.setConteudo(cursor.getString(3));
                    object.setUrlDaldatia(cursor.getString(4));
                    object.setUrlOrigem(cursor.getString(5));
                    object.setUrlImagem(cursor.getString(6));
                    object.setDataPublicacao(cursor.getString(7));
                    object.setDataAtualizacao(cursor.getString(8));
                    // Only exactly 1 counts as true here. saveArticles writes Status as 1 or 0 to
                    // match.
                    object.setStatus(cursor.getInt(9) == 1);
                    object.setNomeCategoria(cursor.getString(10));
                    object.setCorCategoria(cursor.getString(11));
                    object.setCodOrigem(cursor.getInt(12));
                    object.setNomeOrigem(cursor.getString(13));
                    // A 15-column cursor exists only on the newer schema. On a 14-column cursor,
                    // index 14 is never read and Lido keeps the Artigo object's default.
                    if (cursor.getColumnCount() > 14) {
                        object.setLido(cursor.getInt(14) == 1);
                    }

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }
    
    public ArrayList<BlogKPI> loadBlogKpis() {
        // Reads every BlogKPI row. DataCadastro goes through parseDateTime, which reads the text
        // that saveBlogKpis writes with formatDateTime.
        try {

            ArrayList<BlogKPI> results = new ArrayList();

            String fields[] = {
                    "CodBlogKPI",
                    "CodArtigoBlog",
                    "TituloArtigo",
                    "TimeSpend",
                    "DataCadastro"
            };

            Cursor cursor = this.db.query("BlogKPI", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    BlogKPI object = new BlogKPI();
                    object.setCodBlogKPI(cursor.getInt(0));
                    object.setCodArtigoBlog(cursor.getInt(1));
                    object.setTituloArtigoBlog(cursor.getString(2));
                    object.setTimeSpend(cursor.getInt(3));
                    object.setDataCadastro(DaldatiaUtils.parseDateTime(cursor.getString(4)));

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<DiarioPost> loadDiaryPosts() {
        // Reads every DiarioPost row. DataCadastro stays as the raw stored text, exactly as
        // saveDiaryPosts wrote it.
        try {

            ArrayList<DiarioPost> results = new ArrayList();

            String fields[] = {
                    "CodDiarioPost",
                    "CodPaciente",
                    "NomePaciente",
                    "UserIDPush",
                    "Descricao",
                    "QtdCurtidas",
                    "Curtido",
                    "TipoCadastro",
                    "DataCadastro"
            };

            Cursor cursor = this.db.query("DiarioPost", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    DiarioPost object = new DiarioPost();
                    object.setCodDiarioPost(cursor.getInt(0));
                    object.setCodPaciente(cursor.getInt(1));
                    object.setNomePaciente(cursor.getString(2));
                    object.setUserIDPush(cursor.getString(3));
                    object.setDescricao(cursor.getString(4));
                    object.setQtdCurtidas(cursor.getInt(5));
                    // Curtido is stored from a Boolean as 1 or 0. Here any positive value counts
                    // as liked.
                    object.setCurtido(cursor.getInt(6) > 0);
                    object.setTipoCadastro(cursor.getInt(7));
                    object.setDataCadastro(cursor.getString(8));

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public FerramentasKPI loadToolsKpi() {
        // Starts as null, so the method returns null both for an empty FerramentasKPI table and
        // for a failed query.
        FerramentasKPI object = null;

        try {

            String fields[] = {
                    "RegistroDiario",
                    "Alarme",
                    "Mapa",
                    "Online"
            };

            Cursor cursor = this.db.query("FerramentasKPI", fields, null, null, null, null, null, null);

            // Only the first row is read. Any further rows in the table are ignored.
            if (cursor.moveToFirst()) {
                object = new FerramentasKPI();
                object.setRegistroDiario(cursor.getInt(0) == 1);
                object.setAlarme(cursor.getInt(1) == 1);
                object.setMapa(cursor.getInt(2) == 1);
                object.setOnline(cursor.getInt(3) == 1);
            }

            cursor.close();

        } catch (Exception exception) {
            CrashReporter.logException(exception);
            object = null;
        }

        return object;
    }

    public ArrayList<FunilCadastroKPI> loadSignupFunnelKpis() {
        // Reads every signup-funnel interaction. Each step flag is true only when its column holds
        // exactly 1.
        try {

            ArrayList<FunilCadastroKPI> results = new ArrayList();

            String fields[] = {
                    "CodInteracao",
                    "Splash",
                    "Introducao",
                    "Login",
                    "Cadastro",
                    "PularCadastro"
            };

            Cursor cursor = this.db.query("FunilCadastroKPI", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    FunilCadastroKPI object = new FunilCadastroKPI();
                    object.setCodInteracao(cursor.getInt(0));
                    object.setSplash(cursor.getInt(1) == 1);
                    object.setIntroducao(cursor.getInt(2) == 1);
                    object.setLogin(cursor.getInt(3) == 1);
                    object.setCadastro(cursor.getInt(4) == 1);
                    object.setPularCadastro(cursor.getInt(5) == 1);

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<Message> loadMessages() {
        // Declared outside the try so the catch block can close a cursor that was opened before
        // the failure.
        Cursor cursor = null;
        try {

            ArrayList<Message> results = new ArrayList();

            String fields[] = {
                    "CodMensagem",
                    "TipoMensagem",
                    "CodPaciente",
                    "Data",
                    "Mensagem",
                    "Lida"
            };

            cursor = this.db.query("Mensagem", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Message object = new Message();
                    object.setCodMensagem(cursor.getInt(0));
                    object.setTipoMensagem(cursor.getInt(1));
                    object.setCodPaciente(cursor.getInt(2));
                    // Date.valueOf accepts only yyyy-[m]m-[d]d text and throws
                    // IllegalArgumentException otherwise, including for null. One unreadable row
                    // makes the whole method return null.
                    object.setData(Date.valueOf(cursor.getString(3)));
                    object.setMensagem(cursor.getString(4));
                    object.setLida(cursor.getInt(5) > 0);

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            // Closes the cursor on the failure path too, for example when Date.valueOf throws
            // partway through the rows.
            if (cursor != null) cursor.close();
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<SocialPost> loadSocialPosts() {
        // Reads every row of the table named "Post" into SocialPost objects. Curtido counts as
        // true for any positive value.
        try {

            ArrayList<SocialPost> results = new ArrayList();

            String fields[] = {
                    "CodPost",
                    "CodPaciente",
                    "NomePaciente",
                    "UserIDPush",
                    "Descricao",
                    "QtdComentarios",
                    "QtdCurtidas",
                    "Curtido",
                    "TipoCadastro"
            };

            Cursor cursor = this.db.query("Post", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    SocialPost object = new SocialPost();
                    object.setCodPost(cursor.getInt(0));
                    object.setCodPaciente(cursor.getInt(1));
                    object.setNomePaciente(cursor.getString(2));
                    object.setUserIDPush(cursor.getString(3));
                    object.setDescricao(cursor.getString(4));
                    object.setQtdComentarios(cursor.getInt(5));
                    object.setQtdCurtidas(cursor.getInt(6));
                    object.setCurtido(cursor.getInt(7) > 0);
                    object.setTipoCadastro(cursor.getInt(8));

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public Paciente loadPatient() {
        // Reads the stored patient and that patient's cancer types.
        Paciente object = null;

        try {

            // The object is created before the query, so an empty Paciente table yields a Paciente
            // with default fields, not null. Null comes back only when an exception is caught.
            object = new Paciente();

            String fields[] = {
                    "CodPaciente",
                    "Nome",
                    "TipoCadastro",
                    "UserIDPush",
                    "Descricao",
                    "Sexo",
                    "DataNascimento",
                    "Medalha",
                    "Pais",
                    "Estado",
                    "Municipio",
                    "TelCelular",
                    "Email",
                    "Senha"
            };

            Cursor cursor = this.db.query("Paciente", fields, null, null, null, null, null, null);

            // Only the first row is used, which assumes the table holds a single patient.
            if (cursor.moveToFirst()) {
                object.setCodPaciente(cursor.getInt(0));
                object.setNome(cursor.getString(1));
                object.setTipoCadastro(cursor.getInt(2));
                object.setUserIDPush(cursor.getString(3));
                object.setDescricao(cursor.getString(4));
                object.setSexo(cursor.getInt(5));

                // Without this check, Date.valueOf(null) would throw and the catch would discard
                // the whole patient. A missing birth date therefore just leaves DataNascimento
                // unset.
                if (cursor.getString(6) != null) {
                    object.setDataNascimento(Date.valueOf(cursor.getString(6)));
                }

                object.setMedalha(cursor.getInt(7) > 0);
                object.setPais(cursor.getString(8));
                object.setEstado(cursor.getInt(9));
                object.setMunicipio(cursor.getInt(10));
                object.setTelCelular(cursor.getString(11));
                object.setEmail(cursor.getString(12));
                object.setSenha(cursor.getString(13));

                // The code just read from the row selects the cancer types. If none match,
                // TipoCancer is set to null.
                object.setTipoCancer(this.loadCancerTypes(object.getCodPaciente()));
            }

            cursor.close();

        } catch (Exception exception) {
            CrashReporter.logException(exception);
            object = null;
        }

        return object;
    }

    public PacientePermissao loadPatientPermission() {
        // Returns the first PacientePermissao row, or null when the table is empty or the query
        // fails.
        PacientePermissao object = null;

        try {

            String fields[] = {
                    "CodPaciente",
                    "Diario",
                    "Online"
            };

            Cursor cursor = this.db.query("PacientePermissao", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                object = new PacientePermissao();
                object.setCodPaciente(cursor.getInt(0));
                object.setDiario(cursor.getInt(1) == 1);
                object.setOnline(cursor.getInt(2) == 1);
            }

            cursor.close();

        } catch (Exception exception) {
            CrashReporter.logException(exception);
            object = null;
        }

        return object;
    }

    private ArrayList<PacienteTipoCancer> loadCancerTypes(int CodPaciente) {
        // Loads the cancer types stored for one patient. The filter uses the CodPaciente column
        // that saveCancerTypes writes from each object.
        try {

            ArrayList<PacienteTipoCancer> results = new ArrayList();

            String fields[] = {
                    "CodTipoCancer",
                    "Descricao",
                    "Online"
            };

            String qCriteria = "CodPaciente = ?";
            String arguments[] = {
                    CodPaciente + ""
            };

            Cursor cursor = this.db.query("PacienteTipoCancer", fields, qCriteria, arguments, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    PacienteTipoCancer object = new PacienteTipoCancer();
                    // CodPaciente is not among the queried columns, so it is copied from the
                    // argument, which every returned row matched.
                    object.setCodPaciente(CodPaciente);
                    object.setCodTipoCancer(cursor.getInt(0));
                    object.setDescricao(cursor.getString(1));
                    object.setOnline(cursor.getInt(2) > 0);

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<RegistroDiario> loadDiaryRecords() {
        // Reads every RegistroDiario row. DataCadastro must be yyyy-mm-dd text for Date.valueOf,
        // as saveDiaryRecords writes it.
        try {

            ArrayList<RegistroDiario> results = new ArrayList();

            String fields[] = {
                    "CodRegistro",
                    "TipoRegistro",
                    "DataCadastro",
                    "Online"
            };

            Cursor cursor = this.db.query("RegistroDiario", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    RegistroDiario object = new RegistroDiario();
                    object.setCodRegistro(cursor.getInt(0));
                    object.setTipoRegistro(cursor.getInt(1));
                    object.setDataCadastro(Date.valueOf(cursor.getString(2)));
                    object.setOnline(cursor.getInt(3) > 0);

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<Integer> loadRemovedDiaryRecords() {
        // Returns the codes saved by saveRemovedDiaryRecords, or null when there are none or on
        // failure.
        try {

            ArrayList<Integer> results = new ArrayList();

            String fields[] = {
                    "CodRegistro"
            };

            Cursor cursor = this.db.query("RegistroDiarioRemovido", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    results.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<Seguidor> loadFollowers() {
        // Reads every Seguidor row: the followed patient's code and name.
        try {

            ArrayList<Seguidor> results = new ArrayList();

            String fields[] = {
                    "CodPacienteSeguido",
                    "NomePaciente"
            };

            Cursor cursor = this.db.query("Seguidor", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Seguidor object = new Seguidor();
                    object.setCodPacienteSeguido(cursor.getInt(0));
                    object.setNomePaciente(cursor.getString(1));

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    public ArrayList<Video> loadVideos() {
        // Reads every Video row. Excluido and Assistido are true only when the stored value is
        // exactly 1, which saveVideos writes.
        try {

            ArrayList<Video> results = new ArrayList();

            String fields[] = {
                    "CodVideo",
                    "Url",
                    "Excluido",
                    "DataCadastro",
                    "DataAtualizacao",
                    "Assistido"
            };

            Cursor cursor = this.db.query("Video", fields, null, null, null, null, null, null);

            if (cursor.moveToFirst()) {
                do {
                    Video object = new Video();
                    object.setCodVideo(cursor.getInt(0));
                    object.setUrl(cursor.getString(1));
                    object.setExcluido(cursor.getInt(2) == 1);
                    object.setDataCadastro(cursor.getString(3));
                    object.setDataAtualizacao(cursor.getString(4));
                    object.setAssistido(cursor.getInt(5) == 1);

                    results.add(object);
                } while (cursor.moveToNext());
            }

            cursor.close();

            if (results.isEmpty()) {
                results = null;
            }

            return results;
        } catch (Exception exception) {
            CrashReporter.logException(exception);
        }

        return null;
    }

    /* Gravacao */

    public void saveAlarms(ArrayList<Alarme> source) {
        // A null list writes nothing. Each alarm becomes a new row, and existing rows are neither
        // checked nor removed, so saving the same list twice stores it twice unless the schema
        // rejects it.
        if (source != null) {
            for (Alarme object : source) {
                ContentValues values = new ContentValues();
                values.put("CodAlarme", object.getCodAlarme());
                values.put("TipoAlarme", object.getTipoAlarme());
                values.put("Descricao", object.getDescricao());
                values.put("DataInicio", DaldatiaUtils.formatDateDashed(object.getDataInicio()));
                values.put("IntervaloDias", object.getIntervaloDias());
                // ContentValues keeps the Boolean, and SQLite binds it as 1 or 0, which loadAlarms
                // reads back with > 0.
                values.put("Online", object.isOnline());

                // The schedules are inserted before their alarm, each under this alarm's code,
                // which is the key loadAlarmSchedules filters on.
                this.saveAlarmSchedules(object.getAlarmeHorario(), object.getCodAlarme());

                // insert reports a failure such as a constraint conflict by returning -1 rather
                // than throwing. The result is not checked, and the loop goes on to the next
                // alarm.
                this.db.insert("Alarme", null, values);
            }
        }
    }

    /**
     * Records each removed alarm code as its own row, which loadRemovedAlarms reads back.
     */
    public void saveRemovedAlarms(ArrayList<Integer> source) {
        if (source != null) {
            // Each Integer is unboxed to int, so a null element throws NullPointerException and
            // stops the loop partway through.
            for (int object : source) {
                ContentValues values = new ContentValues();
                values.put("CodAlarme", object);

                this.db.insert("AlarmeRemovido", null, values);
            }
        }
    }

    /**
     * The parent key comes from the parameter, not from the schedule objects, so every schedule in
     * the list is linked to the alarm passed by saveAlarms.
     */
    private void saveAlarmSchedules(ArrayList<AlarmeHorario> source, int CodAlarme) {
        if (source != null) {
            for (AlarmeHorario object : source) {
                ContentValues values = new ContentValues();
                values.put("CodAlarmeHorario", object.getCodAlarmeHorario());
                values.put("CodAlarme", CodAlarme);
                values.put("Hora", object.getHora());
                values.put("Minuto", object.getMinuto());

                this.db.insert("AlarmeHorario", null, values);
            }
        }
    }

    /**
     * Inserts one row per article, always including the "Lido" column.
     */
    public void saveArticles(ArrayList<Artigo> source) {
        if (source != null) {
            for (Artigo object : source) {
                ContentValues values = new ContentValues();
                values.put("CodArtigo", object.getCodArtigo());
                values.put("GUID", object.getGuid());
                values.put("Titulo", object.getTitulo());
                values.put("Conteudo", object.getConteudo());
                values.put("UrlDaldatia", object.getUrlDaldatia());
                values.put("UrlOrigem", object.getUrlOrigem());
                values.put("UrlImagem", object.getUrlImagem());
                values.put("DataPublicacao", object.getDataPublicacao());
                values.put("DataAtualizacao", object.getDataAtualizacao());
                // Written as an explicit 1 or 0 because loadArticles treats only 1 as true.
                values.put("Status", object.isStatus() ? 1 : 0);
                values.put("NomeCategoria", object.getNomeCategoria());
                values.put("CorCategoria", object.getCorCategoria());
                values.put("CodOrigem", object.getCodOrigem());
                values.put("NomeOrigem", object.getNomeOrigem());
                values.put("Lido", object.isLido() ? 1 : 0);

                this.db.insert("Artigo", null, values);
            }
        }
    }
    
    /**
     * Inserts one row per BlogKPI.
     */
    public void saveBlogKpis(ArrayList<BlogKPI> source) {
        if (source != null) {
            for (BlogKPI object : source) {
                ContentValues values = new ContentValues();
                values.put("CodBlogKPI", object.getCodBlogKPI());
                values.put("CodArtigoBlog", object.getCodArtigoBlog());
                values.put("TituloArtigo", object.getTituloArtigoBlog());
                values.put("TimeSpend", object.getTimeSpend());
                // formatDateTime must produce the text that parseDateTime in loadBlogKpis reads
                // back. Changing one without the other breaks loading every row.
                values.put("DataCadastro", DaldatiaUtils.formatDateTime(object.getDataCadastro()));

                this.db.insert("BlogKPI", null, values);
            }
        }
    }

    /**
     * Inserts one row per diary post. DataCadastro is stored exactly as the object holds it, and
     * loadDiaryPosts returns it unparsed.
     */
    public void saveDiaryPosts(ArrayList<DiarioPost> source) {
        if (source != null) {
            for (DiarioPost object : source) {
                ContentValues values = new ContentValues();
                values.put("CodDiarioPost", object.getCodDiarioPost());
                values.put("CodPaciente", object.getCodPaciente());
                values.put("NomePaciente", object.getNomePaciente());
                values.put("UserIDPush", object.getUserIDPush());
                values.put("Descricao", object.getDescricao());
                values.put("QtdCurtidas", object.getQtdCurtidas());
                values.put("Curtido", object.isCurtido());
                values.put("TipoCadastro", object.getTipoCadastro());
                values.put("DataCadastro", object.getDataCadastro());

                this.db.insert("DiarioPost", null, values);
            }
        }
    }

    /**
     * Inserts one row per message.
     */
    public void saveMessages(ArrayList<Message> source) {
        if (source != null) {
            for (Message object : source) {
                ContentValues values = new ContentValues();
                values.put("CodMensagem", object.getCodMensagem());
                values.put("TipoMensagem", object.getTipoMensagem());
                values.put("CodPaciente", object.getCodPaciente());
                // The date is stored as the getter's string form. loadMessages parses it with
                // Date.valueOf, so that text must be in yyyy-mm-dd form or the whole message list
                // fails to load.
                values.put("Data", object.getData() + "");
                values.put("Mensagem", object.getMensagem());
                values.put("Lida", object.isLida());

                this.db.insert("Mensagem", null, values);
            }
        }
    }
    
    /**
     * The update has no where clause, so it rewrites every row of FerramentasKPI. With no row
     * present, nothing is stored and loadToolsKpi still returns null.
     */
    public void saveToolsKpi(FerramentasKPI source) {
        if (source != null) {
            ContentValues values = new ContentValues();
            values.put("RegistroDiario", source.isRegistroDiario());
            values.put("Alarme", source.isAlarme());
            values.put("Mapa", source.isMapa());
            values.put("Online", source.isOnline());

            // The row goes over the one that onCreate seeds, the single row that readKpi reads.
            this.db.update("FerramentasKPI", values, null, null);
        }
    }

    /**
     * Inserts one row per funnel interaction. Each Boolean flag is stored as 1 or 0, which
     * loadSignupFunnelKpis compares against 1.
     */
    public void saveSignupFunnelKpis(ArrayList<FunilCadastroKPI> source) {
        if (source != null) {
            for (FunilCadastroKPI object : source) {
                ContentValues values = new ContentValues();
                values.put("CodInteracao", object.getCodInteracao());
                values.put("Splash", object.isSplash());
                values.put("Introducao", object.isIntroducao());
                values.put("Login", object.isLogin());
                values.put("Cadastro", object.isCadastro());
                values.put("PularCadastro", object.isPularCadastro());

                this.db.insert("FunilCadastroKPI", null, values);
            }
        }
    }

    /**
     * Inserts one row per social post into the table named "Post", the same name loadSocialPosts
     * queries.
     */
    public void saveSocialPosts(ArrayList<SocialPost> source) {
        if (source != null) {
            for (SocialPost object : source) {
                ContentValues values = new ContentValues();
                values.put("CodPost", object.getCodPost());
                values.put("CodPaciente", object.getCodPaciente());
                values.put("NomePaciente", object.getNomePaciente());
                values.put("UserIDPush", object.getUserIDPush());
                values.put("Descricao", object.getDescricao());
                values.put("QtdComentarios", object.getQtdComentarios());
                values.put("QtdCurtidas", object.getQtdCurtidas());
                values.put("Curtido", object.isCurtido());
                values.put("TipoCadastro", object.getTipoCadastro());

                this.db.insert("Post", null, values);
            }
        }
    }

    /**
     * Overwrites the stored patient and adds its cancer types. A null patient writes nothing.
     */
    public void savePatient(Paciente source) {
        if (source != null) {
            ContentValues values = new ContentValues();
            values.put("CodPaciente", source.getCodPaciente());
            values.put("Nome", source.getNome());
            values.put("TipoCadastro", source.getTipoCadastro());
            values.put("UserIDPush", source.getUserIDPush());
            values.put("Descricao", source.getDescricao());
            values.put("Sexo", source.getSexo());
            
            // When the birth date is null, the column is left out of the update, so the stored
            // value stays as it was. Otherwise it is written as the getter's string form, which
            // loadPatient parses with Date.valueOf.
            if (source.getDataNascimento() != null) {
                values.put("DataNascimento", source.getDataNascimento() + "");
            }
            
            values.put("Medalha", source.isMedalha());
            values.put("Pais", source.getPais());
            values.put("Estado", source.getEstado());
            values.put("Municipio", source.getMunicipio());
            values.put("TelCelular", source.getTelCelular());
            values.put("Email", source.getEmail());
            values.put("Senha", source.getSenha());

            // Cancer types are inserted as new rows before the patient update, whether or not that
            // update changes any row.
            if (source.getTipoCancer() != null) {
                this.saveCancerTypes(source.getTipoCancer());
            }

            // Updates every Paciente row because there is no where clause. On an empty table no
            // patient row is written, yet the cancer types above were still inserted.
            this.db.update("Paciente", values, null, null);
        }
    }

    /**
     * Adds a row on each call. loadPatientPermission reads only the first row that its query
     * returns.
     */
    public void savePatientPermission(PacientePermissao source) {
        if (source != null) {
            ContentValues values = new ContentValues();
            values.put("CodPaciente", source.getCodPaciente());
            values.put("Diario", source.isDiario());
            values.put("Online", source.isOnline());

            this.db.insert("PacientePermissao", null, values);
        }
    }

    /**
     * Each row takes CodPaciente from its own object, not from the patient being saved.
     * loadCancerTypes finds these rows only when that code equals the patient's CodPaciente.
     */
    private void saveCancerTypes(ArrayList<PacienteTipoCancer> source) {
        if (source != null) {
            for (PacienteTipoCancer object : source) {
                ContentValues values = new ContentValues();
                values.put("CodPaciente", object.getCodPaciente());
                values.put("CodTipoCancer", object.getCodTipoCancer());
                values.put("Descricao", object.getDescricao());
                values.put("Online", object.isOnline());

                this.db.insert("PacienteTipoCancer", null, values);
            }
        }
    }

    /**
     * Inserts one row per diary record.
     */
    public void saveDiaryRecords(ArrayList<RegistroDiario> source) {
        if (source != null) {
            for (RegistroDiario object : source) {
                ContentValues values = new ContentValues();
                values.put("CodRegistro", object.getCodRegistro());
                values.put("TipoRegistro", object.getTipoRegistro());
                // Stored as the getter's string form, which loadDiaryRecords parses with
                // Date.valueOf. It must therefore read as yyyy-mm-dd.
                values.put("DataCadastro", object.getDataCadastro() + "");
                values.put("Online", object.isOnline());

                this.db.insert("RegistroDiario", null, values);
            }
        }
    }

    /**
     * Stores each removed record code as a row. As in saveRemovedAlarms, a null element throws
     * while it is being unboxed.
     */
    public void saveRemovedDiaryRecords(ArrayList<Integer> source) {
        if (source != null) {
            for (int object : source) {
                ContentValues values = new ContentValues();
                values.put("CodRegistro", object);

                this.db.insert("RegistroDiarioRemovido", null, values);
            }
        }
    }

    /**
     * Inserts one row per followed patient with that patient's code and name.
     */
    public void saveFollowers(ArrayList<Seguidor> source) {
        if (source != null) {
            for (Seguidor object : source) {
                ContentValues values = new ContentValues();
                values.put("CodPacienteSeguido", object.getCodPacienteSeguido());
                values.put("NomePaciente", object.getNomePaciente());

                this.db.insert("Seguidor", null, values);
            }
        }
    }

    /**
     * Inserts one row per video. Both flags are written as an explicit 1 or 0 to match the == 1
     * checks in loadVideos.
     */
    public void saveVideos(ArrayList<Video> source) {
        if (source != null) {
            for (Video object : source) {
                ContentValues values = new ContentValues();
                values.put("CodVideo", object.getCodVideo());
                values.put("Url", object.getUrl());
                values.put("Excluido", object.isExcluido() ? 1 : 0);
                values.put("DataCadastro", object.getDataCadastro());
                values.put("DataAtualizacao", object.getDataAtualizacao());
                values.put("Assistido", object.isAssistido() ? 1 : 0);

                this.db.insert("Video", null, values);
            }
        }
    }

}
