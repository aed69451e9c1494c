/*
 * Creates and migrates the app's local SQLite database on top of SQLiteOpenHelper. A fresh install
 * runs the create statements handed to the constructor and then inserts thirteen built-in article
 * rows. An upgrade first copies the existing rows into memory through a LocalDatabase wrapper
 * around the same connection. It then calls onCreate again and writes the copied rows back,
 * reading and restoring each table only when the old version number shows that table already
 * existed. Two flags carry state between onUpgrade and onCreate: seedDefaults decides whether the
 * built-in articles are inserted, and alarmIdsNegated records that alarm codes were sign-flipped
 * during an upgrade from version 2.
 */
package com.br.daldatia.data.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.br.daldatia.data.LocalDatabase;
import com.br.daldatia.objects.Alarme;
import com.br.daldatia.objects.Artigo;
import com.br.daldatia.objects.BlogKPI;
import com.br.daldatia.objects.DiarioPost;
import com.br.daldatia.objects.FerramentasKPI;
import com.br.daldatia.objects.FunilCadastroKPI;
import com.br.daldatia.objects.Message;
import com.br.daldatia.objects.Paciente;
import com.br.daldatia.objects.PacientePermissao;
import com.br.daldatia.objects.RegistroDiario;
import com.br.daldatia.objects.Seguidor;
import com.br.daldatia.objects.SocialPost;

import java.util.ArrayList;

/**
 * Only code in this package can construct it, because the constructor has no access modifier.
 * SQLiteOpenHelper calls onCreate or onUpgrade on the first getReadableDatabase or
 * getWritableDatabase call, choosing by comparing the database's stored user_version with the
 * version passed in. It runs that callback inside a transaction, so a statement that throws rolls
 * back the whole creation or migration and leaves the stored version unchanged.
 */
public class DaldatiaDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Context given to the constructor; the same object is passed to the superclass.
     */
    private Context context;
    /**
     * DDL strings that onCreate runs in array order, so a statement that refers to another table
     * must come after the one that creates it. The constructor stores the caller's array reference
     * as is, so later changes the caller makes to that array show up in the next onCreate run.
     */
    private String[] createStatements;
    /**
     * Starts false and becomes true only in onUpgrade when the old version is exactly 2. That is
     * the same case in which every loaded alarm's code is multiplied by -1 before being saved
     * back. The field is public, so any code holding the helper can read it, and nothing in this
     * class sets it back to false.
     */
    public boolean alarmIdsNegated;
    /**
     * Decides whether onCreate inserts the built-in articles. It is true for a brand-new database,
     * because the constructor sets it and SQLiteOpenHelper then calls onCreate directly. During an
     * upgrade it is false unless the old version is 4. For old versions 5 and up the article rows
     * come back from the in-memory copy instead, and versions 1 to 3 get no article rows from this
     * class at all.
     */
    private boolean seedDefaults;

    /**
     * databaseName and version go straight to SQLiteOpenHelper. The version is the number compared
     * with the stored one to choose between onCreate, onUpgrade or neither.
     */
    DaldatiaDatabaseHelper(Context context,String databaseName, int version, String[] createStatements){
        // A null factory argument makes SQLiteOpenHelper use its default cursor factory.
        super(context, databaseName, null, version);
        // The statements are only kept here. Nothing runs until SQLiteOpenHelper decides the
        // database needs creating or upgrading.
        this.createStatements = createStatements;
        this.context = context;

        // A newly built helper has not migrated any alarms yet. onUpgrade may set this to true
        // when it runs.
        this.alarmIdsNegated = false;

        // Default for a first install, so onCreate inserts the built-in articles when the
        // framework calls it for a new file. onUpgrade overrides this before it calls onCreate
        // itself.
        this.seedDefaults = true;
    }

    /**
     * SQLiteOpenHelper calls this for a database with no version yet, and onUpgrade also calls it
     * directly. In both cases it runs the same statements, so an upgraded database gets the schema
     * of a fresh install. Only seedDefaults changes whether article rows are added afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The length is read once and the loop walks every DDL string in order. With an empty
        // array no table is created and the loop ends at once. A statement that fails throws out
        // of onCreate, so the article inserts below never run and the surrounding transaction
        // rolls back.
        int length = createStatements.length;
        for(int i =0; i<length ; i++){
            // execSQL runs one statement and returns no rows, so each array entry should hold a
            // single complete statement.
            db.execSQL(createStatements[i]);
        }

        // The article inserts need the Artigo table, which is why they come after the loop. For
        // example, a first install keeps the constructor's true and gets all thirteen articles. An
        // upgrade from version 6 arrives here with false and gets none from this method.
        if(seedDefaults) {
            // Uses the db handed to onCreate rather than opening a new connection, so the inserts
            // fall inside the same transaction as the create statements.
            insertDefaultArticles(db);
        }
    }

    /**
     * Migrates by copy and restore rather than by altering tables. Every table the old version had
     * is read into memory, onCreate runs the full create list, and the copied rows are written
     * back. All the version checks look only at oldVersion, so the same steps serve any
     * newVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Verbose log entry with the old and new version numbers, written before any data is read.
        Log.v("Ana Ribeiro", "Atualizando da versao " + oldVersion + " para " + newVersion + ". Todos os registros serao deletados.");

        // Set before the alarm loop below, which uses the same oldVersion == 2 test. Anyone
        // reading the flag afterwards then knows the stored alarm codes had their sign changed.
        if(oldVersion == 2){
            this.alarmIdsNegated = true;
        }

        // Cleared before onCreate is called below, so by default an upgrade does not insert the
        // built-in articles.
        this.seedDefaults = false;

        // Version 4 is the one exception. Article rows are read only when oldVersion is above 4,
        // so for version 4 none come from the old database, and onCreate inserts the built-in set
        // instead.
        if(oldVersion == 4){
            this.seedDefaults = true;
        }

        /*Salvar dados para importar depois do upgrade*/
        LocalDatabase tempDatabase = new LocalDatabase(db);

        // The six reads from here on have no version check, so they run for every old version
        // including 1. All of them happen before onCreate, while the old rows are still present,
        // and each result stays in memory until the matching save after onCreate.
        ArrayList<Message> messages_db = tempDatabase.loadMessages();
        ArrayList<SocialPost> posts_db = tempDatabase.loadSocialPosts();
        // A single patient object rather than a list. savePatient writes it back after onCreate.
        Paciente paciente_db = tempDatabase.loadPatient();
        ArrayList<RegistroDiario> diary_db = tempDatabase.loadDiaryRecords();
        // Removed diary records are kept as a separate list of integers and restored on their own,
        // apart from the records themselves.
        ArrayList<Integer> diary_removed_db = tempDatabase.loadRemovedDiaryRecords();
        // Followers are the last of the unconditional reads. Their save is also unconditional.
        ArrayList<Seguidor> followers_db = tempDatabase.loadFollowers();

        // Stays null when the old version is 1. In that case saveAlarms and saveRemovedAlarms are
        // never called, because their check below repeats the one guarding these reads.
        ArrayList<Alarme> alarm_db = null;
        ArrayList<Integer> alarms_removed_db = null;

        // Alarm tables are read only from old version 2 upward. For example, oldVersion 1 skips
        // this block and oldVersion 3 reads both alarm lists.
        if(oldVersion > 1) {
            alarm_db = tempDatabase.loadAlarms();
            alarms_removed_db = tempDatabase.loadRemovedAlarms();
        }

        // Runs only for an upgrade from version 2 with at least one alarm read. The null and empty
        // checks turn the loop into a no-op when the read returned nothing.
        if(oldVersion == 2 && alarm_db !=null && !alarm_db.isEmpty()){
            for(Alarme alarme: alarm_db){
                // Flips the sign of each alarm code in the in-memory objects before saveAlarms
                // writes them back, so code 12 becomes -12. Applying this twice would give back
                // the original value, and the exact-version test keeps it to one pass per
                // migration.
                alarme.setCodAlarme(alarme.getCodAlarme() * -1);
            }
        }

        // Each later block follows one pattern: declare a null holder, then read only when
        // oldVersion is past the version named in its inline note. For example, oldVersion 4 reads
        // blog KPIs but not articles, diary posts, permission, funnel KPIs, tools KPI or videos.
        ArrayList<BlogKPI> blogkpi_db = null;//--versao 4
        // Blog KPIs are read from oldVersion 4 upward.
        if(oldVersion > 3) {
            blogkpi_db = tempDatabase.loadBlogKpis();
        }

        // Articles are read from oldVersion 5 upward. Version 4 gets the built-in set through
        // seedDefaults instead.
        ArrayList<Artigo> artigo_db = null;//--versao 5
        if(oldVersion > 4) {
            artigo_db = tempDatabase.loadArticles();
        }

        // Diary posts and the patient permission share one check. Both are read, and later saved,
        // together for oldVersion 6 and up.
        ArrayList<DiarioPost> diary_post_db = null;//--versao 6
        // A single permission object, not a list, like the patient object above.
        PacientePermissao permission_db = null;
        if(oldVersion > 5) {
            diary_post_db = tempDatabase.loadDiaryPosts();
            permission_db = tempDatabase.loadPatientPermission();
        }

        // Signup funnel KPIs are read for oldVersion 7 and up.
        ArrayList<FunilCadastroKPI> funnel_kpi_db = null;//--versao 7
        if(oldVersion > 6) {
            funnel_kpi_db = tempDatabase.loadSignupFunnelKpis();
        }

        // A single tools KPI object, read for oldVersion 8 and up.
        FerramentasKPI tools_kpi_db = null;//--versao 8
        if(oldVersion > 7) {
            tools_kpi_db = tempDatabase.loadToolsKpi();
        }

        // Videos are read only for oldVersion 9 and up. The list goes straight to saveVideos with
        // no element type declared here.
        ArrayList videos_db = null;//--versao 9
        if(oldVersion > 8) {
            videos_db = tempDatabase.loadVideos();
        }

        // Runs the create statements again on the open connection, inside the transaction
        // SQLiteOpenHelper started for the upgrade. It must come after every read above and before
        // every save below, because the copy is taken from the old tables and the saves go into
        // the tables as onCreate leaves them. When seedDefaults is true (old version 4), this call
        // also inserts the built-in articles.
        onCreate(db);

        /*Importar os dados salvos*/
        tempDatabase.saveMessages(messages_db);
        // Restores follow the same order as the reads. The first six have no version check,
        // matching their unconditional reads.
        tempDatabase.saveSocialPosts(posts_db);
        // The patient object is written back the same way as the lists around it, with no check of
        // its own.
        tempDatabase.savePatient(paciente_db);
        tempDatabase.saveDiaryRecords(diary_db);
        // Removed diary record identifiers go back separately, after the diary records themselves.
        tempDatabase.saveRemovedDiaryRecords(diary_removed_db);
        tempDatabase.saveFollowers(followers_db);

        // Each check below repeats the check on the matching read, so a save never receives a
        // holder left null because its table was skipped. For example, oldVersion 3 restores
        // alarms and removed alarms but skips everything from blog KPIs onward.
        if(oldVersion > 1) {
            // For oldVersion 2 these alarms carry the negated codes produced by the loop above.
            tempDatabase.saveAlarms(alarm_db);
            tempDatabase.saveRemovedAlarms(alarms_removed_db);
        }

        // Blog KPIs are restored for oldVersion 4 and up, the same range that read them.
        if(oldVersion > 3) {
            tempDatabase.saveBlogKpis(blogkpi_db);
        }

        // Skipped for oldVersion 4, so its only article rows are the built-in ones from onCreate.
        // For 5 and up, the article rows read earlier are written back and no built-in rows are
        // added.
        if(oldVersion > 4) {
            tempDatabase.saveArticles(artigo_db);
        }

        // Diary posts and the patient permission are restored together, just as they were read
        // together.
        if(oldVersion > 5) {
            tempDatabase.saveDiaryPosts(diary_post_db);
            tempDatabase.savePatientPermission(permission_db);
        }

        // Funnel KPIs are restored for oldVersion 7 and up.
        if(oldVersion > 6) {
            tempDatabase.saveSignupFunnelKpis(funnel_kpi_db);
        }

        // The tools KPI object is restored for oldVersion 8 and up.
        if(oldVersion > 7) {
            tempDatabase.saveToolsKpi(tools_kpi_db);
        }

        // Videos are restored last, for oldVersion 9 and up.
        if(oldVersion > 8) {
            tempDatabase.saveVideos(videos_db);
        }


        // Cleared again at the end. The value set earlier only mattered during the onCreate call
        // above, and leaving it false means any later onCreate on this same instance would skip
        // the built-in articles.
        this.seedDefaults = false;
    }

    /*Artigos padrao inseridos na criacao do banco*/
    private void insertDefaultArticles(SQLiteDatabase db){

        // Writes thirteen fixed rows into the Artigo table, numbered 1 to 13 in CodArtigo, each
        // with the same fourteen-column list. Every value is written straight into the SQL text,
        // so nothing is bound or escaped at run time. A change to the Artigo columns in the create
        // statements has to be matched here, or these inserts throw and onCreate fails. Only
        // onCreate calls this, after all create statements have run and only when seedDefaults is
        // true. This statement inserts row 1.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 1, 5808, 'Ajudando algu\u00e9m que acabou de ser diagnosticado', '<style>p {padding-bottom: 4%;}</style><p>Uma pessoa querida, que voc\u00ea ama, descobriu que est\u00e1 com c\u00e2ncer. E agora?</p><p><em>Saiba que <strong>voc\u00ea</strong> faz parte do tratamento e tem um papel muito importante de apoiar e <strong>motivar</strong> o paciente a seguir em frente.</em><span id=\"more-5808\"></span></p><p>Sim, voc\u00ea mesmo! Receber o diagn\u00f3stico de c\u00e2ncer \u00e9 um momento dif\u00edcil n\u00e3o apenas para o paciente, mas tamb\u00e9m para os familiares e amigos mais pr\u00f3ximos. \u00c9 natural que surjam d\u00favidas e medos, afinal, \u00e9 o in\u00edcio de uma jornada inesperada e desconhecida. Nesse momento t\u00e3o delicado, \u00e9 necess\u00e1rio focar no agora e reunir for\u00e7as para enfrentar os desafios que est\u00e3o por vir.</p><ul><li>O apoio dos familiares e amigos \u00e9 fundamental!</li></ul><p><strong>A presen\u00e7a, a compreens\u00e3o, o carinho e o amor</strong> far\u00e3o com que a pessoa sinta que n\u00e3o est\u00e1 sozinha nessa luta.</p><p>Mas, na pr\u00e1tica, como eu posso ajudar?</p><ol><li><strong>Esteja presente e d\u00ea espa\u00e7o para ela.</strong></li></ol><p>Pode ser que ela n\u00e3o queira falar sobre o assunto inicialmente. D\u00ea tempo para assimilar o que est\u00e1 acontecendo e esteja disposto a ouvir, caso ela queira desabafar.</p><ol start=\"2\"><li><strong>Evite falar de outros casos.</strong></li></ol><p>N\u00e3o diga frases como &#8220;Vai ficar tudo bem&#8221;. A verdade \u00e9 que ningu\u00e9m sabe o que vai acontecer. Todos n\u00f3s conhecemos alguma hist\u00f3ria, e cada caso \u00e9 um caso. Apenas fa\u00e7a com que a pessoa saiba que pode contar com voc\u00ea, de verdade.</p><ol start=\"3\"><li><strong>Seja compreensivo.</strong></li></ol><p>Se ela for agressiva em algum momento, n\u00e3o leve a mal. Use a empatia e se coloque no\u00a0lugar dela. O momento que ela est\u00e1 passando \u00e9 muito delicado. Se for preciso, afaste-se por alguns momentos. D\u00ea uma volta. Procure um amigo para conversar.</p><ol start=\"4\"><li><strong>Se fizer ou disser algo &#8220;errado&#8221;, n\u00e3o se culpe.</strong></li></ol><p>Voc\u00ea tamb\u00e9m est\u00e1 aprendendo a lidar com a situa\u00e7\u00e3o. Acompanhe ela nas sess\u00f5es de quimioterapia e nas consultas. Leve ou v\u00e1 buscar. Se necess\u00e1rio, reveze com outros familiares e amigos. Estar pr\u00f3ximo nesses momentos \u00e9 importante para que ela se sinta querida.</p><p><strong>Rir \u00e9 o melhor rem\u00e9dio!</strong></p><p>O riso estimula a sensa\u00e7\u00e3o de <strong>bem-estar</strong> e <strong>conforto</strong>, al\u00e9m de ajudar no combate \u00e0 depress\u00e3o, que pode acontecer com os pacientes com c\u00e2ncer. Ent\u00e3o, deem boas gargalhadas juntos!</p><p>Vejam uma com\u00e9dia, contem casos engra\u00e7ados. Lembre-se de que a vida acontece no presente e curta cada bom momento com essa pessoa t\u00e3o querida!</p>', 'http://www.acolher.example/como-ajudar-alguem-que-foi-diagnosticado/', 'http://www.acolher.example/como-ajudar-alguem-que-foi-diagnosticado/', 'http://www.acolher.example/wp-content/uploads/2017/01/como-ajudar-algu\u00e9m-que-foi-diagnosticado-1014x487.jpg', '2017-01-12 13:14:37.0', '2017-01-12 20:04:09.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 2. The table and column names here are written in single quotes. SQLite accepts a
        // quoted string where an identifier is expected and treats it as that name, which is why
        // these statements run unchanged.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 2, 5803, 'Onde encontrar informa\u00e7\u00f5es seguras sobre c\u00e2ncer?', '<style>p {padding-bottom: 4%;}</style><p>S\u00f3 no Brasil, a estimativa \u00e9 de que 600 mil novos casos de c\u00e2ncer ocorram no pr\u00f3ximo ano.</p><p>A necessidade de obter informa\u00e7\u00f5es detalhadas sobre a doen\u00e7a \u00e9 natural. Saber sobre as alternativas de tratamento, a gravidade da doen\u00e7a e as chances de cura, s\u00e3o perguntas que passam pela cabe\u00e7a de todos os pacientes!<span id=\"more-5803\"></span></p><p><strong>Mas, onde buscar informa\u00e7\u00f5es?</strong></p><p>Com a facilidade da internet \u00e9 poss\u00edvel obter informa\u00e7\u00f5es confi\u00e1veis e de qualidade, por exemplo:</p><ol><li><strong>Instituto Nacional de C\u00e2ncer \u2013 <a href=\"http://www.inca.gov.br\">INCA</a></strong></li></ol><p>O INCA \u00e9 o respons\u00e1vel pela preven\u00e7\u00e3o e controle do c\u00e2ncer no Brasil e que faz parte do Minist\u00e9rio da Sa\u00fade. Em seu site voc\u00ea vai encontrar not\u00edcias e informa\u00e7\u00f5es sobre todos os tipos de c\u00e2ncer, com conte\u00fados voltados para pacientes e m\u00e9dicos.</p><ol start=\"2\"><li><a href=\"http://www.accamargo.org.br\"><strong>Hospital A. C. Camargo</strong></a></li></ol><p>O Hospital A.C. Camargo est\u00e1 entre os maiores centros de oncologia integrada do mundo, onde s\u00e3o tratados mais de 800 tipos de c\u00e2ncer. No site eles disponibilizam informa\u00e7\u00f5es sobre os tipos de c\u00e2ncer, fatores de risco, sintomas e as op\u00e7\u00f5es de tratamento. Al\u00e9m disso, se voc\u00ea se cadastrar \u00e9 poss\u00edvel receber e-mails com novidades sobre os novos avan\u00e7os cient\u00edficos.</p><ol start=\"3\"><li><strong>Instituto <a href=\"http://www.vencerocancer.org.br\">Vencer o C\u00e2ncer</a></strong></li></ol><p>O Instituto Vencer o C\u00e2ncer \u00e9 uma organiza\u00e7\u00e3o n\u00e3o governamental (ONG) com um site destinado a informar, oferecer apoio emocional, orienta\u00e7\u00e3o personalizada e suporte na defesa dos direitos do paciente com c\u00e2ncer. Al\u00e9m de interativo, o site disp\u00f5e de diversas not\u00edcias com informa\u00e7\u00f5es especializadas e depoimentos de pacientes com c\u00e2ncer e de seus familiares. Fundada pelos doutores Fernando Cotait Maluf, Drauzio Varella e Ant\u00f4nio Carlos Buzaid.</p><ol start=\"4\"><li><strong>Associa\u00e7\u00e3o Brasileira de Linfoma e Leucemia \u2013 <a href=\"http://www.abrale.org.br\">ABRALE</a></strong></li></ol><p>A ABRALE \u00e9 uma das mais conceituadas associa\u00e7\u00f5es do pa\u00eds que busca democratizar o tratamento e ajudar na qualidade de vida de pessoas com doen\u00e7as hematol\u00f3gicas (linfomas, leucemias, mielomas, etc). Em seu Portal e nas redes sociais (Instagram, Twitter, Facebook e Rede Amar a Vida) \u00e9 poss\u00edvel obter informa\u00e7\u00f5es diversas e contato direto com m\u00e9dicos.</p><p>Estas s\u00e3o apenas algumas das principais fontes confi\u00e1veis relacionadas ao c\u00e2ncer na internet, com conte\u00fados de qualidade onde voc\u00ea pode aprender mais sobre a doen\u00e7a.</p>', 'http://www.acolher.example/informacoes-sobre-cancer/', 'http://www.acolher.example/informacoes-sobre-cancer/', 'http://www.acolher.example/wp-content/uploads/2017/01/f-1014x487.jpg', '2017-01-12 12:51:11.0', '2017-01-12 20:04:35.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 3. Double quotes inside the HTML are Java escapes and reach SQLite as plain double
        // quotes inside a single-quoted literal, so they need no SQL escaping. A single quote
        // inside any text value would have to be doubled to keep the statement valid.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 3, 5798, 'O que fazer quando as chances de cura s\u00e3o pequenas?', '<style>p {padding-bottom: 4%;}</style><p>Receber o diagn\u00f3stico n\u00e3o \u00e9 (nada!) f\u00e1cil. Mas, saber que as chances de cura s\u00e3o pequenas pode ser devastador. Desapontamento, desesperan\u00e7a, at\u00e9 desespero&#8230; S\u00e3o alguns dos sentimentos que nos tomam conta.</p><p>Vamos dar alguns motivos para voc\u00ea n\u00e3o desistir do tratamento e entender a import\u00e2ncia dele mesmo que esteja nessa situa\u00e7\u00e3o:<span id=\"more-5798\"></span></p><p><strong>Medicina Avan\u00e7ada</strong></p><p><em>A ci\u00eancia est\u00e1 sempre mudando e descobrindo coisas novas, inclusive novos tratamentos! </em></p><p>Mesmo com poucas chances, ainda existe a possibilidade da cura!</p><p>Cada organismo reage de uma forma e s\u00f3 continuando o tratamento para saber como seu corpo ir\u00e1 reagir aos medicamentos. Al\u00e9m disso, sem se cuidar, voc\u00ea pode ter meses de vida e com o tratamento pode prolong\u00e1-la por alguns anos.</p><p><strong>N\u00e3o h\u00e1 motivos para desistir</strong></p><p>Se voc\u00ea est\u00e1 aqui, lutando e vivendo, deve haver um motivo especial, correto?<br />N\u00e3o desista da vida, n\u00e3o desista de voc\u00ea.</p><p><strong><em>&#8211; \u00a0Lute at\u00e9 o fim! Tenha F\u00c9!</em></strong></p>', 'http://www.acolher.example/o-que-fazer-quando-as-chances-de-cura-sao-pequenas/', 'http://www.acolher.example/o-que-fazer-quando-as-chances-de-cura-sao-pequenas/', 'http://www.acolher.example/wp-content/uploads/2017/01/1280x635-1014x487.jpg', '2017-01-12 12:35:13.0', '2017-01-12 20:05:25.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 4. The Java unicode escapes in these literals become accented characters when the
        // source is compiled, so SQLite receives and stores ordinary Unicode text.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 4, 5692, 'Preciso de uma segunda opini\u00e3o m\u00e9dica?', '<style>p {padding-bottom: 4%;}</style><p>Ap\u00f3s o diagn\u00f3stico, \u00e9 normal surgirem d\u00favidas sobre os resultados e a necessidade de procurar uma segunda opini\u00e3o m\u00e9dica.</p><p>Isso pode acontecer por dificuldades em assimilar a informa\u00e7\u00e3o (sim, n\u00e3o \u00e9 f\u00e1cil) e o medo de que a doen\u00e7a tenha poucas chances de cura.</p><p>O ideal a fazer \u00e9 conversar melhor com o seu m\u00e9dico, tire suas d\u00favidas (TODAS!), quais as op\u00e7\u00f5es de tratamento, efeitos colaterais, etc.<span id=\"more-5692\"></span></p><p><strong>Procurando outra opini\u00e3o m\u00e9dica</strong></p><p>Se mesmo assim julgar necess\u00e1rio conversar com outro especialista e ouvir outras opini\u00f5es, v\u00e1 em frente!</p><p>Voc\u00ea precisa sentir confian\u00e7a no m\u00e9dico que ir\u00e1 te ajudar a batalhar contra a doen\u00e7a. Se ele procura tratamentos ou respostas, \u00e9 porque est\u00e1 buscando informa\u00e7\u00f5es que possa confiar.</p><p>Ao perceber que o doutor n\u00e3o \u00e9 atencioso o suficiente, vale a pena n\u00e3o s\u00f3 buscar outras opini\u00f5es, como procurar um especialista que lhe d\u00ea a aten\u00e7\u00e3o necess\u00e1ria, que venha esclarecer todas as suas d\u00favidas e esteja disposto a encontrar o melhor tratamento.</p>', 'http://www.acolher.example/preciso-de-uma-segunda-opiniao-medica/', 'http://www.acolher.example/preciso-de-uma-segunda-opiniao-medica/', 'http://www.acolher.example/wp-content/uploads/2017/01/PRECISO-BUSCAR-UMA-SEGUNDA-OPINI\u00c3O-M\u00c9DICA-1014x487.jpeg', '2017-01-09 19:11:04.0', '2017-01-12 20:05:45.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 5. Every row gives the same category name, the same category colour string,
        // CodOrigem 1, the same source name and Status 1, so all thirteen built-in articles share
        // one category and one source.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 5, 5695, 'Quais os efeitos do tratamento sobre minha apar\u00eancia?', '<style>p {padding-bottom: 4%;}</style><p>O tratamento quimioter\u00e1pico pode trazer diversos efeitos colaterais, de forma leve, intensa ou nem aparecer dependendo da situa\u00e7\u00e3o. De certa forma, depende da quantidade de quimioter\u00e1picos que est\u00e1 recebendo e a forma como o seu corpo reage a eles.<br />Os efeitos colaterais tamb\u00e9m costumam a durar de acordo com o tipo de quimioterapia que voc\u00ea recebe. Muitos acabam junto com o ciclo da quimioterapia, mas em alguns casos, podem levar meses ou at\u00e9 anos, para encerrar.</p><p>Vamos citar alguns efeitos que o tratamento contra o c\u00e2ncer pode ter sobre sua apar\u00eancia f\u00edsica:<span id=\"more-5695\"></span></p><ol><li><strong> Queda de cabelo e pelos </strong></li></ol><p>Use xampu neutro e evite chapinhas, secadores e tinturas.\u00a0 Corte o cabelo aos poucos para ir se acostumando. \u00a0Voc\u00ea pode usar len\u00e7os, chap\u00e9us, bandanas e perucas.</p><ol start=\"2\"><li><strong> Hematomas </strong></li></ol><p>Durante o tratamento sua imunidade pode estar bem fragilizada e com isso deixa os tecidos mais sens\u00edveis, podendo aparecer manchas roxas e avermelhadas.</p><ol start=\"3\"><li><strong> Altera\u00e7\u00f5es de pele</strong></li></ol><p>\u00c9 normal apresentar pele seca, avermelhada ou desenvolver acnes.</p><p>Aten\u00e7\u00e3o, pois o risco de queimaduras pelo sol \u00e9 grande. Por isso, n\u00e3o esque\u00e7a o protetor solar!</p><ol start=\"4\"><li><strong> Unhas\u00a0</strong></li></ol><p>Podem escurecer, quebrar e at\u00e9 cair. N\u00e3o se preocupe, pois <u>elas voltam a crescer</u>. Uma dica importante \u00e9 usar luvas nas atividades dom\u00e9sticas.</p><p>Infelizmente, n\u00e3o tem como escapar dos efeitos f\u00edsicos do tratamento contra o c\u00e2ncer. A boa not\u00edcia \u00e9 que muitos deles podem ser controlados com o uso de medicamentos receitados pelo seu m\u00e9dico.</p><p>Os efeitos podem diminuir se voc\u00ea se adaptar a uma rotina saud\u00e1vel, mantendo uma boa alimenta\u00e7\u00e3o, praticar exerc\u00edcios f\u00edsicos (com a libera\u00e7\u00e3o do m\u00e9dico) e n\u00e3o fumar.</p><p>Antes de voc\u00ea come\u00e7ar a quimioterapia, converse com sua equipe m\u00e9dica sobre esses efeitos colaterais.</p>', 'http://www.acolher.example/quais-os-efeitos-do-tratamento-sobre-minha-aparencia/', 'http://www.acolher.example/quais-os-efeitos-do-tratamento-sobre-minha-aparencia/', 'http://www.acolher.example/wp-content/uploads/2017/01/QUAIS-OS-EFEITOS-DO-TRATAMENTO-SOBRE-MINHA-APAR\u00caNCIA-3-1014x487.jpg', '2017-01-09 19:08:50.0', '2017-01-16 18:13:21.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 6. GUID values do not follow CodArtigo order: row 4 has GUID 5692 and row 6 has
        // 5698. Code sorting by one column will not get the order of the other. Each GUID also
        // appears in the content's span id, as with 5698 in this row.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 6, 5698, 'Depois de curado, o c\u00e2ncer pode voltar?', '<style>p {padding-bottom: 4%;}</style><p>UFA!</p><p>Esse \u00e9 o sentimento quando o m\u00e9dico d\u00e1 a not\u00edcia de que voc\u00ea est\u00e1 de alta do tratamento e que a partir de agora ser\u00e3o feitos exames apenas para controle.</p><p>Mas, ao mesmo tempo, \u00e9 comum nos questionarmos: Ser\u00e1 que \u00e9 poss\u00edvel o c\u00e2ncer voltar?!<span id=\"more-5698\"></span></p><ul><li>Infelizmente, sim!</li></ul><p>&nbsp;</p><p><strong>Fase de Remiss\u00e3o</strong></p><p>Mesmo ap\u00f3s o final do tratamento algumas c\u00e9lulas cancerosas podem ficar adormecidas durante um per\u00edodo de tempo e recome\u00e7ar a sua reprodu\u00e7\u00e3o dando origem a um c\u00e2ncer secund\u00e1rio. Por isso, existe uma fase chamada <strong>remiss\u00e3o</strong>, que pode durar at\u00e9 cinco anos, \u00e9 quando n\u00e3o h\u00e1 mais sinais de atividade da doen\u00e7a, por\u00e9m ainda n\u00e3o \u00e9 poss\u00edvel confirmar que tenha sido completamente curada.</p><p>Se o c\u00e2ncer n\u00e3o voltar nessa fase, as chances que ele volte se tornam muito baixas!</p><p>Por isso \u00e9 t\u00e3o importante realizar os exames de rotina, afinal, quanto mais cedo o diagn\u00f3stico, maiores s\u00e3o as chances de cura.</p><p>Voc\u00ea estar\u00e1 curado se em cinco anos (esse per\u00edodo deve ser informado pelo seu m\u00e9dico) ap\u00f3s o tratamento n\u00e3o houve nenhum sinal de retorno de c\u00e9lulas cancer\u00edgenas. Mas \u00e9 recomend\u00e1vel que continue a fazer exames regularmente pra detectar eventuais reincid\u00eancias de algum tumor.</p>', 'http://www.acolher.example/depois-de-curado-o-cancer-pode-voltar/', 'http://www.acolher.example/depois-de-curado-o-cancer-pode-voltar/', 'http://www.acolher.example/wp-content/uploads/2017/01/DEPOIS-DE-CURADO-O-C\u00c2NCER-PODE-VOLTAR-1-1014x487.jpg', '2017-01-09 19:01:01.0', '2017-01-16 18:14:38.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 7. Both date columns hold text in year-month-day hour:minute:second form with a
        // fractional-second suffix, written as literals rather than computed at insert time.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 7, 5689, 'Fui diagnosticado com c\u00e2ncer! E agora?', '<style>p {padding-bottom: 4%;}</style><p>Receber o diagn\u00f3stico do c\u00e2ncer \u00e9 dif\u00edcil e demora um pouco para assimilar a informa\u00e7\u00e3o e lidar com ela. Tantas coisas que passam pela nossa cabe\u00e7a que s\u00e3o capazes de deixar qualquer um perdido e achar que n\u00e3o ir\u00e1 conseguir lidar com isso.</p><ul><li>Mas acredite: voc\u00ea vai conseguir!</li></ul><p>Separamos algumas dicas que podem te ajudar nesse momento:<span id=\"more-5689\"></span></p><p><strong>Emocional</strong></p><p>As dificuldades para lidar com o diagn\u00f3stico surgem devido a in\u00fameros fatores. O fato de que a sua rotina dali por diante mudar\u00e1 em v\u00e1rios aspectos \u00e9 um deles. Al\u00e9m disso, a ideia de ter que encarar um processo de tratamento n\u00e3o \u00e9 animador. Por isso, \u00e9 at\u00e9 normal que algumas pessoas passem a apresentar sintomas de depress\u00e3o ap\u00f3s receberem a not\u00edcia.</p><p>N\u00e3o tenha vergonha de <strong>procurar ajuda</strong> nesse momento dif\u00edcil!</p><p>Os amigos e familiares s\u00e3o pe\u00e7as chaves nessa luta, sem contar o apoio dos m\u00e9dicos e psic\u00f3logos.</p><p><strong>A nega\u00e7\u00e3o</strong></p><p>Se voc\u00ea estiver desconfiando de algum exame ou diagn\u00f3stico, existe a possibilidade de voc\u00ea optar pela opini\u00e3o de outro m\u00e9dico. A segunda opini\u00e3o tem a sua import\u00e2ncia, uma vez que a medicina, por mais atualizada que seja pode haver erros (claro, somos humanos).</p><p>No entanto, \u00e9 importante que, diante de uma segunda opini\u00e3o, voc\u00ea esteja preparado para lidar com ela.</p><p><u>Lembre-se:</u> Quanto mais cedo iniciar o tratamento, maiores s\u00e3o as chances de sucesso. N\u00e3o demore para come\u00e7ar o tratamento!</p><p>Acredite na cura e que ir\u00e1 <strong>vencer</strong>.<br />A positividade aumenta a for\u00e7a durante o tratamento.</p>', 'http://www.acolher.example/o-que-fazer-apos-o-diagnostico-do-cancer/', 'http://www.acolher.example/o-que-fazer-apos-o-diagnostico-do-cancer/', 'http://www.acolher.example/wp-content/uploads/2017/01/TENHO-C\u00c2NCER-E-AGORA-1-1014x487.jpg', '2017-01-09 18:54:02.0', '2017-01-12 20:07:12.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 8. In every row UrlDaldatia and UrlOrigem hold the same value, and UrlImagem points
        // to an image file.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 8, 5701, 'Qual \u00e9 o papel da fam\u00edlia e dos amigos?', '<style>p {padding-bottom: 4%;}</style><p>Por mais esperan\u00e7oso e confiante que voc\u00ea esteja diante do tratamento, \u00e9 comum que se sinta desmotivado e ainda apresente mudan\u00e7as de comportamento, como mau humor e desejo de ficar sozinho.</p><p>A esperan\u00e7a e o pensamento positivo contribuem para o processo de cura, por isso, \u00e9 fundamental manter a calma.<span id=\"more-5701\"></span></p><p><strong>Apoio da Fam\u00edlia e Amigos</strong></p><p>Permanecer ao lado das pessoas queridas, seja fam\u00edlia ou amigos, nos d\u00e3o for\u00e7a para continuar essa luta.</p><p>Al\u00e9m de oferecerem suporte e companhia durante o tratamento, ter pessoas queridas por perto diminui a sensa\u00e7\u00e3o de solid\u00e3o e eleva a autoestima, fazendo com que voc\u00ea se sinta importante.</p><p>Converse com eles sobre esportes, lazer, programas e s\u00e9ries de TV&#8230; Coisas que fa\u00e7am voc\u00ea <strong>esquecer</strong> a doen\u00e7a por um tempo.</p><p>Quando estamos por perto de pessoas queridas, o nosso humor e at\u00e9 a nossa sa\u00fade melhora. O afeto, o carinho e a aten\u00e7\u00e3o s\u00e3o elementos fundamentais, por isso, d\u00ea valor e se mantenha pr\u00f3ximo das pessoas que voc\u00ea mais gosta.</p><p>Elas dar\u00e3o a for\u00e7a e a motiva\u00e7\u00e3o que voc\u00ea precisa para <strong>continuar</strong>!</p>', 'http://www.acolher.example/qual-e-o-papel-da-familia-e-dos-amigos/', 'http://www.acolher.example/qual-e-o-papel-da-familia-e-dos-amigos/', 'http://www.acolher.example/wp-content/uploads/2017/01/O-PAPEL-DA-FAM\u00cdLIA-E-AMIGOS-2-1014x487.jpg', '2017-01-09 18:48:40.0', '2017-01-12 20:07:36.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 9. From this row on, some paragraphs also carry an inline text-align style on top of
        // the shared padding style block at the start of the content.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 9, 5661, 'Como fica meu dia-a-dia durante o tratamento?', '<style>p {padding-bottom: 4%;}</style><p style=\"text-align: left;\">A partir do momento em que a doen\u00e7a \u00e9 diagnosticada, surge uma s\u00e9rie de d\u00favidas em rela\u00e7\u00e3o ao que poder\u00e1 acontecer no futuro. Quest\u00f5es que envolvem\u00a0<strong>trabalho</strong>, faculdade, atividades sociais e o dia-a-dia em geral se tornam uma d\u00favida em nossas cabe\u00e7as.</p><p style=\"text-align: left;\">\u00c9 importante manter-se positivo e explicar \u00e0 fam\u00edlia, chefe e amigos que a rotina ser\u00e1 diferente, mas que, apesar disso, as dificuldades que surgir\u00e3o ser\u00e3o enfrentadas! Isso \u00e9 muito importante para o tratamento e para deix\u00e1-los mais confiantes em voc\u00ea.<span id=\"more-5661\"></span></p><p style=\"text-align: left;\"><strong>A vida continua</strong></p><p style=\"text-align: left;\">Ap\u00f3s receber o diagn\u00f3stico voc\u00ea perceber\u00e1 que o tratamento ser\u00e1 como mais uma etapa importante de sua vida, \u00e0\u00a0qual voc\u00ea ter\u00e1 de se adaptar e pela qual ter\u00e1 de passar. Mesmo que algumas atividades precisem ser deixadas de lado e alguns h\u00e1bitos sejam reconsiderados, a persist\u00eancia em vencer a doen\u00e7a passa a ser o <strong>alvo principal</strong>. Esse \u00e9 um dos pontos que devem ser trabalhados para que voc\u00ea encare o tratamento com mais for\u00e7a e determina\u00e7\u00e3o.</p><p style=\"text-align: left;\">Em rela\u00e7\u00e3o \u00e0s atividades dom\u00e9sticas, bem como atividades sociais e de lazer, \u00e9 importante que sua fam\u00edlia e seus amigos entendam as limita\u00e7\u00f5es impostas pelo seu tratamento, aquilo que voc\u00ea pode ou n\u00e3o fazer.</p><p style=\"text-align: left;\">Voc\u00ea tem que se sentir <strong>\u00fatil:\u00a0</strong>leia bons livros, assista a\u00a0filmes, fofoque na internet, participe de redes sociais, etc.) mesmo n\u00e3o podendo executar algumas tarefas!</p><p style=\"text-align: left;\">Seguindo todas essas dicas, voc\u00ea estar\u00e1 preparado para lidar com o tratamento e conciliar com sua rotina di\u00e1ria!</p>', 'http://www.acolher.example/como-fica-meu-dia-a-dia-durante-o-tratamento/', 'http://www.acolher.example/como-fica-meu-dia-a-dia-durante-o-tratamento/', 'http://www.acolher.example/wp-content/uploads/2017/01/COMO-FICA-MEU-DIA-A-DIA-DURANTE-O-TRATAMENTO-2-1014x487.jpg', '2017-01-04 18:38:55.0', '2017-01-12 20:07:58.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 10. Its content links to the page that row 11 uses as its own URL, so these built-in
        // articles refer to one another by page address, not by CodArtigo.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 10, 5658, 'Como falar \u00e0 minha fam\u00edlia que tenho c\u00e2ncer?', '<style>p {padding-bottom: 4%;}</style><p style=\"text-align: left;\">Perder o ch\u00e3o. Perder a fala. Sentir-se perdido. Sensa\u00e7\u00f5es e sentimentos que expressam vagamente o que se passa na cabe\u00e7a (e no cora\u00e7\u00e3o) de quem recebe a not\u00edcia de\u00a0que est\u00e1 com c\u00e2ncer. Apesar disso, a pergunta que muitas vezes surge \u00e9: Como falar \u00e0 minha fam\u00edlia que tenho c\u00e2ncer?</p><p style=\"text-align: left;\"><em>\u00c9 muito comum que a pessoa diagnosticada se preocupe com a fam\u00edlia e os amigos tanto quanto consigo mesmo: \u201cComo vou dar a not\u00edcia?\u201d.</em><span id=\"more-5658\"></span></p><p style=\"text-align: left;\">\u00c9 claro que a decis\u00e3o sobre quando, como e para quem falar \u00e9 muito pessoal, mas h\u00e1 certas dicas que podem ajudar:</p><p style=\"text-align: left;\"><strong>1</strong>. <strong>Companheiro</strong></p><p style=\"text-align: left;\">Caso voc\u00ea seja casado(a), ou tenha um relacionamento s\u00e9rio com algu\u00e9m, \u00e9 indicado que essa pessoa seja a primeira a receber a not\u00edcia. \u00c9 compreens\u00edvel que, al\u00e9m de temer por sua vida, ela tamb\u00e9m se preocupe com o que acontecer\u00e1 no futuro.</p><p style=\"text-align: left;\">De imediato, muitas d\u00favidas ir\u00e3o surgir e por isso \u00e9 importante <strong>conversarem sempre!</strong></p><p style=\"text-align: left;\">Ser\u00e1 necess\u00e1rio adaptar a rotina do casal e estabelecer um tempo <strong>s\u00f3 para voc\u00eas</strong> (caso tenham filhos, ser\u00e1 mais complicado, mas, ainda assim, tentem ao m\u00e1ximo).</p><p style=\"text-align: left;\">Procurem conversar sobre outros temas que n\u00e3o sejam c\u00e2ncer e tratamento, falem sobre um filme, not\u00edcias, fam\u00edlia, previs\u00e3o do tempo, etc. E claro: namorar est\u00e1 <strong>liberado</strong>!</p><p style=\"text-align: left;\"><strong>2. Fam\u00edlia</strong></p><p style=\"text-align: left;\">O mesmo se aplica aos pais e parentes mais pr\u00f3ximos. \u00c9 importante ser claro, o m\u00e1ximo poss\u00edvel. <strong><em>Fale de suas necessidades e sobre aquilo que sente, para que se sintam seguros</em></strong> e possam te apoiar nesse momento.</p><p style=\"text-align: left;\"><strong>3. Filhos</strong></p><p style=\"text-align: left;\">Se voc\u00ea tem crian\u00e7as pequenas, \u00e9 poss\u00edvel que tente poup\u00e1-las. Por\u00e9m, \u00e9 bom que saiba: as <strong>crian\u00e7as notam!</strong> Elas perceber\u00e3o <a href=\"http://www.acolher.example/4-mudancas-de-comportamento-apos-o-diagnostico-do-cancer/\">mudan\u00e7as</a> na apar\u00eancia e na rotina da casa. E, caso fiquem sem explica\u00e7\u00e3o, podem alimentar sentimentos confusos e, at\u00e9 mesmo, eventualmente, imaginarem-se respons\u00e1veis pela situa\u00e7\u00e3o (o que pode ser muito triste para elas).</p><p style=\"text-align: left;\">A <strong>sinceridade</strong> transmitir\u00e1 <strong>confian\u00e7a</strong> e ir\u00e1 ajud\u00e1-las n\u00e3o s\u00f3 a enfrentar o momento, mas tamb\u00e9m a encarar outros desafios duros da vida!</p><p style=\"text-align: left;\"><strong>4. Amigos</strong></p><p style=\"text-align: left;\">No caso dos amigos, as circunst\u00e2ncias nem sempre permitir\u00e3o conversar com cada um presencialmente, mas alguns telefonemas podem ajudar.</p><p style=\"text-align: left;\">Deixe-os a par do tratamento (use a internet tamb\u00e9m de forma privada com cada um) e fixe alguns limites quanto aos dias e hor\u00e1rios para visitas.</p><p style=\"text-align: left;\"><strong>Aten\u00e7\u00e3o:</strong> <em><u>n\u00e3o precisa falar da doen\u00e7a para todo mundo</u>!</em></p><p style=\"text-align: left;\">Voc\u00ea precisa estar confort\u00e1vel com a situa\u00e7\u00e3o, pois nesse momento ir\u00e1 precisar de pessoas dispostas a te apoiar e ajudar durante o tratamento.</p>', 'http://www.acolher.example/como-falar-a-minha-familia-que-tenho-cancer/', 'http://www.acolher.example/como-falar-a-minha-familia-que-tenho-cancer/', 'http://www.acolher.example/wp-content/uploads/2017/01/COMO-AVISO-MINHA-FAM\u00cdLIA-SOBRE-MEU-C\u00c2NCER-1014x487.jpg', '2017-01-04 18:32:17.0', '2017-01-12 20:09:02.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 11. Its content links to the page row 12 uses as its URL, and it includes an
        // unordered list with its own inline padding style.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 11, 5646, '4 mudan\u00e7as de comportamento ap\u00f3s o diagn\u00f3stico do c\u00e2ncer', '<style>p {padding-bottom: 4%;}</style><p style=\"text-align: left;\">A verdade \u00e9 que ningu\u00e9m, em <strong>nenhuma situa\u00e7\u00e3o de suas vidas</strong>, est\u00e1 preparado para receber uma not\u00edcia ruim. Ainda mais quando se trata de um diagn\u00f3stico de uma doen\u00e7a t\u00e3o complexa como o c\u00e2ncer. Assim, ao se deparar com tal situa\u00e7\u00e3o, \u00e9 comum que aconte\u00e7am mudan\u00e7as de comportamento ap\u00f3s o diagn\u00f3stico do c\u00e2ncer. Com o intuito de solucionar os impasses sobre o tema, elaboramos um conte\u00fado que pode ajudar os familiares e amigos do paciente a lidar com as mudan\u00e7as mais comuns. Confira!<span id=\"more-5646\"></span></p><p style=\"text-align: left;\"><strong>1. O Diagn\u00f3stico</strong></p><p style=\"text-align: left;\">Quando ocorre a confirma\u00e7\u00e3o da doen\u00e7a atrav\u00e9s dos exames m\u00e9dicos realizados, a not\u00edcia precisa ser dada o quanto antes. Cabe ao <strong>m\u00e9dico respons\u00e1vel</strong> dar o diagn\u00f3stico para o seu paciente, de modo extremamente cuidadoso para que o quadro de espanto n\u00e3o seja ainda maior.</p><p style=\"text-align: left;\">A forma como se d\u00e1 a not\u00edcia \u00e9 um dos principais elementos que influenciam na rea\u00e7\u00e3o do paciente. Por mais dif\u00edcil que seja, \u00e9 importante manter a <strong>calma</strong> e, principalmente, <strong>transmitir tranquilidade</strong> para a pessoa.</p><p><strong>2. Mudan\u00e7as de Comportamento Ap\u00f3s o Diagn\u00f3stico do C\u00e2ncer</strong></p><p style=\"text-align: left;\">\u00c9 poss\u00edvel (e extremamente normal) que o paciente demonstre algumas mudan\u00e7as de comportamento depois do diagn\u00f3stico. \u00c9 nessa hora que o <a href=\"http://www.acolher.example/como-motivar-o-paciente-durante-o-tratamento/\">apoio</a> da <strong>fam\u00edlia</strong>, <strong>amigos</strong> e a compreens\u00e3o do <strong>m\u00e9dico</strong> entram em a\u00e7\u00e3o. Por mais que o paciente n\u00e3o demonstre nervosismo, \u00e9 prov\u00e1vel que ele sofra pequenas altera\u00e7\u00f5es de comportamento em outras situa\u00e7\u00f5es.</p><p style=\"text-align: left;\">Dentre as altera\u00e7\u00f5es de comportamento mais comuns apresentadas podemos citar:</p><ul style=\"text-align: left; padding-bottom: 2%;\"><li>Mudan\u00e7as do humor</li><li>Distanciamento da fam\u00edlia</li><li>Perda de motiva\u00e7\u00e3o nos estudos ou no trabalho</li><li>Falta de vontade de sair de casa</li><li>Distanciamento no relacionamento amoroso.</li></ul><p><strong>3. A Fam\u00edlia</strong></p><p style=\"text-align: left;\">Por mais que seja <u>comum</u> apresentar essas altera\u00e7\u00f5es, o paciente precisa de ajuda.</p><p style=\"text-align: left;\">Em alguns casos, quando o paciente apresenta mudan\u00e7as bruscas de comportamento ou n\u00e3o consegue lidar com a not\u00edcia mesmo com o apoio de seus familiares, \u00e9 importante que tenha um acompanhamento <strong>psicol\u00f3gico</strong> que possa ajud\u00e1-lo a superar e querer batalhar contra a doen\u00e7a</p><p style=\"text-align: left;\"><strong>4. Apoio psicol\u00f3gico</strong></p><p style=\"text-align: left;\">Apoio psicol\u00f3gico n\u00e3o tem nada a ver com loucura (!), \u00e9 apenas um profissional <strong>especialista</strong> em entender as emo\u00e7\u00f5es as pessoas, traduzir em palavras, e tornar tudo aquilo que esta passando na cabe\u00e7a do paciente mais transparente e organizado. Isso pode ajudar muito o paciente!</p><p style=\"text-align: left;\">Essa \u00e9 uma recomenda\u00e7\u00e3o que tamb\u00e9m deve ser feita pelo m\u00e9dico respons\u00e1vel pelo tratamento, de forma extremamente cuidadosa. Deve-se explicar o porqu\u00ea do encaminhamento e dizer todos os benef\u00edcios que a terapia traz para o tratamento.</p><p style=\"text-align: left;\">Por fim, a paci\u00eancia e a compreens\u00e3o s\u00e3o os fatores principais na hora de lidar com o paciente, principalmente com os que apresentam altera\u00e7\u00f5es no comportamento. O m\u00e9dico, mais do que ningu\u00e9m, sabe o qu\u00e3o delicado \u00e9 o caso e, por isso, deve contribuir nesse processo de aceita\u00e7\u00e3o.</p>', 'http://www.acolher.example/4-mudancas-de-comportamento-apos-o-diagnostico-do-cancer/', 'http://www.acolher.example/4-mudancas-de-comportamento-apos-o-diagnostico-do-cancer/', 'http://www.acolher.example/wp-content/uploads/2017/01/5_MUDANCAS_DE_COMPORTAMENTO-1-1014x487.jpg', '2017-01-04 18:31:41.0', '2017-01-12 20:20:40.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 12, the last row whose content begins with the shared paragraph-padding style block.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 12, 5649, 'Como motivar o paciente durante o tratamento?', '<style>p {padding-bottom: 4%;}</style><p>O diagn\u00f3stico do c\u00e2ncer, muitas vezes, devasta o psicol\u00f3gico do paciente e de sua fam\u00edlia. \u00c9 comum que muitos percam a f\u00e9, a vontade de viver e se sintam desmotivados ao se deparar com o tratamento.</p><p>Por isso, se voc\u00ea \u00e9 amigo ou familiar de um paciente com c\u00e2ncer, que esteja passando por esse processo, tenha a certeza de que <strong>ele saiba</strong> que ter\u00e1 sua ajuda e companhia sempre que precisar e que ir\u00e3o vencer essa batalha juntos.<span id=\"more-5649\"></span></p><p><strong>\u00a0</strong><strong><u>Separamos duas dicas que podem ajudar na motiva\u00e7\u00e3o do paciente:</u></strong></p><p><strong>O poder da mente</strong></p><p>Mesmo o mais descrente (duro) dos m\u00e9dicos sabe que um paciente pode se <strong>recuperar rapidamente </strong>se estiver emocionalmente est\u00e1vel, acreditar na cura (mesmo que as chances sejam m\u00ednimas).</p><p>O que podemos chamar de: ter <strong>F\u00c9!</strong></p><p>A f\u00e9 \u00e9 um sentimento muito al\u00e9m de qualquer religi\u00e3o, capaz de despertar no paciente uma <u>confian\u00e7a inabal\u00e1vel</u><strong>, </strong>de tal forma que contraria a d\u00favida e a negatividade.</p><p><strong>Como lidar com o paciente</strong></p><p>O paciente precisa estar muito bem informado sobre sua doen\u00e7a, com os pr\u00f3s e contras de todo o tratamento, as chances de cura e as consequ\u00eancias, caso o c\u00e2ncer avance. Dessa forma, ele <u>n\u00e3o ter\u00e1 ideias distorcidas</u> sobre a doen\u00e7a e poder\u00e1 ficar \u00e0 vontade para tirar todas as d\u00favidas com o m\u00e9dico.</p><p>Lembre-se: A informa\u00e7\u00e3o \u00e9 uma das armas do paciente nessa batalha!</p><p><strong>O dia a dia</strong></p><p>Sua rotina tamb\u00e9m ser\u00e1 modificada e quanto mais ajustada a suas atividades cotidianas, melhor. O impacto de uma mudan\u00e7a radical pode deixar o paciente perdido, sem par\u00e2metros.</p><p>Esteja l\u00e1 para ajuda-lo!</p><p>Ele precisa tamb\u00e9m se sentir acolhido, afinal, a doen\u00e7a \u00e9 um processo muito dif\u00edcil e solit\u00e1rio, que mexe com o emocional e traz inseguran\u00e7a. Se o paciente estiver sempre acompanhado, recebendo apoio daqueles que ama, <strong>se sentir\u00e1 mais confiante e motivado a enfrentar o tratamento.</strong></p>', 'http://www.acolher.example/como-motivar-o-paciente-durante-o-tratamento/', 'http://www.acolher.example/como-motivar-o-paciente-durante-o-tratamento/', 'http://www.acolher.example/wp-content/uploads/2017/01/MOTIVAR_O_PACIENTE-1-1014x487.jpg', '2017-01-04 18:30:38.0', '2017-01-16 18:21:07.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");

        // Row 13, the final insert. Unlike rows 1 to 12, its content has no leading style block
        // and uses h3 headings. Each row is an independent statement, so one can be edited or
        // removed without touching the others. onCreate returns once this statement has run.
        db.execSQL("INSERT INTO 'Artigo' ( 'CodArtigo', 'GUID', 'Titulo', 'Conteudo', 'UrlDaldatia', 'UrlOrigem', 'UrlImagem', 'DataPublicacao', 'DataAtualizacao', 'NomeCategoria', 'CorCategoria', 'CodOrigem', 'NomeOrigem', 'Status' ) VALUES ( 13, 5653, 'Sofri queda de cabelo durante a quimioterapia: e agora?', '<p style=\"text-align: left;\">Quando iniciamos o tratamento do c\u00e2ncer,\u00a0a primeira preocupa\u00e7\u00e3o \u00e9 com a <strong>queda de cabelo durante a quimioterapia</strong>, e, principalmente, como as pessoas mais pr\u00f3ximas (amigos, fam\u00edlia, colegas de trabalho, etc.) ir\u00e3o lidar com a situa\u00e7\u00e3o. Por isso, separamos algumas curiosidades relacionadas ao tema, para que voc\u00ea entenda melhor esse processo. Confira:<span id=\"more-5653\"></span></p><h3 style=\"text-align: left;\"><strong>Afinal, por que o cabelo cai?</strong></h3><p style=\"text-align: left;\">Conhecida como <strong>alopecia</strong>, a queda de cabelo durante a quimioterapia e outros tratamentos contra o c\u00e2ncer <strong>pode variar de acordo com a dosagem e o tipo de medicamento usado</strong>. \u00a0As c\u00e9lulas capilares s\u00e3o danificadas de tal forma que provoca fraqueza na raiz acometendo n\u00e3o s\u00f3 os cabelos da cabe\u00e7a, mas de <strong>todo o corpo</strong> (sim, sobrancelhas, pelos do bra\u00e7o, pernas, etc.).</p><p style=\"text-align: left;\"><em>A radioterapia tamb\u00e9m pode provocar queda de cabelo, mas a queda \u00e9 localizada, na \u00e1rea pr\u00f3xima ao tumor</em>.</p><h3 style=\"text-align: left;\"></h3><h3 style=\"text-align: left;\"><strong>Quando meu cabelo vai come\u00e7ar a cair? </strong></h3><p style=\"text-align: left;\">O prazo para come\u00e7ar a perder cabelo \u00e9 de <strong>duas a tr\u00eas semanas ap\u00f3s o in\u00edcio do tratamento</strong>, e pode aparecer com a queda de mechas ou de alguns fios, gradativamente. Nem sempre o cabelo cai, podendo apenas mudar a textura e a cor, mas, de modo geral, n\u00e3o ficam mais como antes da doen\u00e7a, pelo menos durante o tratamento.</p><h3 style=\"text-align: left;\"></h3><h3 style=\"text-align: left;\"><strong>Existe alguma forma de evitar a queda do cabelo?</strong></h3><p style=\"text-align: left;\">N\u00e3o h\u00e1, de forma esclarecida, como evitar a queda, nem com o uso de shampoos ou t\u00f4nicos de tratamento.</p><p style=\"text-align: left;\">Alguns experimentos na Europa utilizam um procedimento que diminui a temperatura no couro cabeludo e que acabam retardando ou diminuindo a intensidade queda. Ainda est\u00e3o em fase de estudos, mas o que se sabe \u00e9 que n\u00e3o s\u00e3o indicados para leucemias, linfomas e qualquer outro c\u00e2ncer que cause met\u00e1stases no couro cabeludo.</p><p style=\"text-align: left;\">O melhor a fazer \u00e9 lidar com a situa\u00e7\u00e3o e n\u00e3o usar <strong>&#8220;produtos milagrosos&#8221;</strong> (por favor!), eles podem prejudicar sua sa\u00fade e at\u00e9 mesmo o tratamento.</p><h3 style=\"text-align: left;\"></h3><h3 style=\"text-align: left;\"><strong>Ap\u00f3s o fim do tratamento, quando os cabelos voltam a crescer?</strong></h3><p style=\"text-align: left;\">Quando a quimioterapia acaba, ap\u00f3s um per\u00edodo de<strong> dois a tr\u00eas meses</strong> o cabelo volta ao crescimento, textura e cor de antes.</p><p style=\"text-align: left;\">Ufa! O cabelo volta a crescer naturalmente (dizem fique ele fica ainda mais bonito! rs).</p><h3 style=\"text-align: left;\"></h3><h3 style=\"text-align: left;\"><strong>Como lidar com a queda?</strong></h3><p style=\"text-align: left;\">Uma dica muito recorrente \u00e9 <strong>cortar os cabelos antes de come\u00e7ar a v\u00ea-los cair</strong>. A <u>sensa\u00e7\u00e3o de controle pode amenizar a dor da perda</u> e isso faz muita diferen\u00e7a no psicol\u00f3gico do paciente.</p><p style=\"text-align: left;\">Alguns cuidados s\u00e3o importantes para n\u00e3o machucar, como:</p><ol style=\"text-align: left;\"><li>Tomar banho com shampoo suave ou neutro</li><li>Enxaguar com uma toalha macia, sem esfregar.</li><li>Evite o uso do secador, que pode queimar o couro cabeludo.</li><li>N\u00e3o saia de casa sem o uso de protetor solar no couro cabeludo. Utilize len\u00e7os e chap\u00e9us para aumentar a prote\u00e7\u00e3o.</li><li>Use travesseiros macios.</li></ol><p style=\"text-align: left;\"><strong><u>Assumir a aus\u00eancia de cabelos na cabe\u00e7a n\u00e3o \u00e9 vergonha</u></strong>. Use-o a seu favor, como um artif\u00edcio de beleza: diante dessa situa\u00e7\u00e3o \u00e9 poss\u00edvel aproveitar v\u00e1rios acess\u00f3rios elegantes, charmosos e divertidos, que v\u00e3o incrementar o visual.</p><p style=\"text-align: left;\">E lembre-se sempre: os cabelos v\u00e3o, a sa\u00fade <strong>fica</strong>!</p>', 'http://www.acolher.example/queda-de-cabelo-durante-a-quimioterapia/', 'http://www.acolher.example/queda-de-cabelo-durante-a-quimioterapia/', 'http://www.acolher.example/wp-content/uploads/2017/01/CAIU-MEU-CABELO-DURANTE-A-QUIMIOTERAPIA-3-1014x487.jpg', '2017-01-04 18:32:59.0', '2017-01-16 18:16:01.0', 'Artigos', '#FF3498DB', 1, 'Acolher', 1 );");
    }
}
