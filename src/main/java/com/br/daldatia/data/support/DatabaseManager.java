/*
 * Opens and caches one SQLite handle per instance, built through a helper given the name
 * internal_database, version 10 and a fixed list of schema statements. getDatabase creates the
 * helper and handle on first use and returns the cached handle after that. close discards the
 * helper, so the next getDatabase call builds a fresh helper and handle. Running the statement
 * list drops every table and recreates it, so all stored rows are lost except the three seeded
 * ones.
 */
package com.br.daldatia.data.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * An instance holds at most one helper at a time, and code that needs the same handle must use the
 * same instance.
 */
public class DatabaseManager {
    /**
     * The handle this instance opened; an instance whose helper is null reopens it and replaces
     * it.
     */
    protected SQLiteDatabase database;

    /**
     * The helper is per instance. close() closes it but leaves the field pointing at the handle it
     * opened.
     */
    public DaldatiaDatabaseHelper helper;

    /**
     * Runs in array order. Seventeen DROP TABLE IF EXISTS statements come first, so a rerun starts
     * clean and a fresh database raises no error. Seventeen CREATE TABLE statements follow, and
     * INSERTs seed one row each into FerramentasKPI, Paciente and Seguidor after those tables are
     * created; moving an INSERT above its CREATE would fail. No table declares a primary key,
     * unique or NOT NULL constraint, so callers must guard against duplicates themselves. SQLite
     * treats sizes such as integer(10) or text(280) as type names only and does not enforce them.
     */
    private static final String[] schemaStatements = {

            "DROP TABLE IF EXISTS Alarme;",

             "DROP TABLE IF EXISTS AlarmeHorario;",

             "DROP TABLE IF EXISTS AlarmeRemovido;",

             "DROP TABLE IF EXISTS Artigo;",

             "DROP TABLE IF EXISTS BlogKPI;",

             "DROP TABLE IF EXISTS DiarioPost;",

             "DROP TABLE IF EXISTS FerramentasKPI;",

             "DROP TABLE IF EXISTS FunilCadastroKPI;",

             "DROP TABLE IF EXISTS Mensagem;",



             "DROP TABLE IF EXISTS Post;",

             "DROP TABLE IF EXISTS Paciente;",

             "DROP TABLE IF EXISTS PacientePermissao;",

             "DROP TABLE IF EXISTS PacienteTipoCancer;",

             "DROP TABLE IF EXISTS RegistroDiario;",

             "DROP TABLE IF EXISTS RegistroDiarioRemovido;",

             "DROP TABLE IF EXISTS Seguidor;",

             "DROP TABLE IF EXISTS Video;",



            "\tCREATE TABLE 'Alarme' (\t\t  'CodAlarme' \t\tinteger(10) ," +
            "\t\t  'TipoAlarme' \t\tinteger(1) \t," +
            "\t\t  'Descricao' \t\ttext        ," +
            "\t\t  'DataInicio'\t\ttext\t\t," +
            "\t\t  'IntervaloDias' \tinteger(2)  ," +
            "\t\t  'Online'\t    \tinteger(1)  \t\t);\t",




            "\tCREATE TABLE 'AlarmeRemovido' (\t\t  'CodAlarme' \tinteger(10)\t   );\t",

            "\tCREATE TABLE 'AlarmeHorario' (\t\t  'CodAlarmeHorario' \tinteger(10)     ," +
            "\t\t  'CodAlarme' \t\t    integer(10) \t," +
            "\t\t  'Hora'\t\t\t\tinteger(2)\t\t," +
            "\t\t  'Minuto' \t\t\t    integer(2) \t\t    \t);\t",

            "\tCREATE TABLE 'Artigo' (\t\t  'CodArtigo'        \tinteger(10)     ," +
            "\t\t  'GUID'     \t\t    integer(10) \t," +
            "\t\t  'Titulo'\t\t\t\ttext    \t\t," +
            "\t\t  'Conteudo'\t\t    text     \t\t,   " +
            "\t  'UrlDaldatia'\t\t    text     \t\t,   " +
            "\t  'UrlOrigem'\t\t    text     \t\t,   " +
            "\t  'UrlImagem'\t\t    text     \t\t,   " +
            "\t  'DataPublicacao'\t    text     \t\t,   " +
            "\t  'DataAtualizacao'\t    text     \t\t,   " +
            "\t  'Status'      \t    integer(1)\t\t,   " +
            "\t  'NomeCategoria'\t    text     \t\t,   " +
            "\t  'CorCategoria'\t    text     \t\t,   " +
            "\t  'CodOrigem'\t        integer(10)     ,   " +
            "\t  'NomeOrigem'\t        text     \t\t,   " +
            "\t  'Lido'\t            integer(1)     \t    \t);\t",



            "\tCREATE TABLE 'BlogKPI' (\t\t  'CodBlogKPI'       \tinteger(10)     ," +
            "\t\t  'CodArtigoBlog'\t    integer(10) \t,\t\t  'TituloArtigo'\t    text           \t,\t\t  'TimeSpend'   \t\tinteger(10)\t\t,\t\t  'DataCadastro'\t    text     \t\t    \t);\t",



            "\tCREATE TABLE 'DiarioPost' (" +
            "\t\t  'CodDiarioPost'       integer(10)," +
            "\t\t  'CodPaciente'         integer(10)," +
            "\t\t  'NomePaciente' \t    text," +
            "\t\t\t\t  'UserIDPush' \t        text," +
            "\t\t\t\t  'Descricao' \t        text," +
            "\t\t\t\t  'QtdCurtidas' \t    integer(10)," +
            "\t\t  'Curtido' \t        integer(1)," +
            "\t    \t  'TipoCadastro' \t\tinteger(1)," +
            "\t\t\t  'DataCadastro' \t\ttext    \t\t\t);\t",



            "\tCREATE TABLE 'FerramentasKPI' (" +
            "\t\t  'RegistroDiario'      integer(1)," +
            "\t    \t  'Alarme'              integer(1)," +
            "\t    \t  'Mapa'                integer(1)," +
            "\t    \t  'Online'              integer(1)" +
            "\t    \t);\t",


            "   INSERT INTO 'FerramentasKPI' (RegistroDiario, Alarme, Mapa, Online)  VALUES (0, 0, 0, 1)",

            "\tCREATE TABLE 'FunilCadastroKPI' (" +
            "\t\t  'CodInteracao'        integer(10)," +
            "\t\t  'Splash'              integer(1)," +
            "\t    \t  'Introducao'          integer(1)," +
            "\t    \t  'Login'               integer(1)," +
            "\t    \t  'Cadastro'            integer(1)," +
            "\t    \t  'PularCadastro'       integer(1)  \t\t);\t",



            "\tCREATE TABLE 'Mensagem' (\t\t  'CodMensagem' \t\tinteger(10) ," +
            "\t\t  'TipoMensagem' \t\tinteger(1) \t," +
            "\t\t  'CodPaciente' \t\tinteger(10) ," +
            "\t\t  'Data'\t\t\t\ttext\t\t," +
            "\t\t  'Mensagem' \t\t\ttext(280) \t," +
            "\t\t  'Lida' \t\t\t\tinteger(1) \t\t\t);\t",



            "\tCREATE TABLE 'Post' (\t\t  'CodPost' \t        integer(10)," +
            "\t\t  'CodPaciente'         integer(10)," +
            "\t\t  'NomePaciente' \t    text," +
            "\t\t\t\t  'UserIDPush' \t        text," +
            "\t\t\t\t  'Descricao' \t        text," +
            "\t\t\t\t  'QtdComentarios' \t    integer(10)," +
            "\t\t  'QtdCurtidas' \t    integer(10)," +
            "\t\t  'Curtido' \t        integer(1)," +
            "\t    \t  'TipoCadastro' \t\tinteger(1)\t\t\t);\t",

            "\tCREATE TABLE 'Paciente' (\t\t  'CodPaciente' \tinteger(10)," +
            "\t\t  'Nome'            text," +
            "\t        \t  'TipoCadastro' \tinteger(1)," +
            "\t\t\t  'UserIDPush' \t    text," +
            "\t\t\t\t  'Descricao' \t    text," +
            "\t\t\t\t  'Sexo' \t        integer(1)," +
            "\t    \t  'DataNascimento' \ttext," +
            "\t        \t  'Medalha' \t    integer(1)," +
            "\t    \t  'Pais' \t        text," +
            "\t        \t  'Estado' \t\t    integer(5)," +
            "\t\t\t  'Municipio' \t\tinteger(5)," +
            "\t\t\t  'TelCelular' \t\ttext," +
            "\t\t    \t  'Email' \t\t    text," +
            "\t\t    \t  'Senha' \t\t    text" +
            "\t\t    \t);\t",

            "   INSERT INTO 'Paciente' (CodPaciente, TipoCadastro, Sexo) VALUES (0, 6, 0);",

            "\tCREATE TABLE 'PacientePermissao' (\t\t  'CodPaciente' \tinteger(10)," +
            "\t\t  'Diario'          integer(1)," +
            "   \t\t  'Online'          integer(1)   \t\t);\t",


            "\tCREATE TABLE 'PacienteTipoCancer' (" +
            "\t\t  'CodPaciente' \tinteger(10)," +
            "\t\t  'CodTipoCancer'   integer(10)," +
            " \t\t  'Descricao'       text," +
            " \t        \t  'Online'          integer(1)" +
            "\t    \t);\t",



            "\tCREATE TABLE 'RegistroDiario' (" +
            "\t\t  'CodRegistro'     integer(10)," +
            "\t\t  'TipoRegistro'    integer(1)," +
            "\t    \t  'DataCadastro'    text," +
            "\t        \t  'Online'          integer(1)" +
            "\t    \t);\t",

            "\tCREATE TABLE 'RegistroDiarioRemovido' (\t\t  'CodRegistro' \tinteger(10)\t   );\t",

            "\tCREATE TABLE 'Seguidor' (" +
            "\t\t  'CodPacienteSeguido'  integer(10)," +
            "\t\t  'NomePaciente'        text" +
            "\t        \t);\t",

            "   INSERT INTO 'Seguidor' (CodPacienteSeguido, NomePaciente) VALUES (9, 'Solara');",

            "\tCREATE TABLE 'Video' (" +
            "\t\t  'CodVideo'        integer(10)," +
            "\t\t  'Url'             text," +
            "\t        \t  'Excluido'        integer(1)," +
            "     \t  'DataCadastro'    text," +
            "\t        \t  'DataAtualizacao' text," +
            "\t        \t  'Assistido'       integer(1)      \t);\t"

    };

    /**
     * The context is used only when a helper has to be built; later calls ignore it and return the
     * cached handle.
     */
    public SQLiteDatabase getDatabase(Context context){

        // A null helper means either first use or an earlier close(), and both cases rebuild.
        if (helper == null){
            // A new helper is created on each rebuild, always with the same name, version and
            // statement list.
            helper = new DaldatiaDatabaseHelper(context, "internal_database", 10, schemaStatements);
            try {
                // Opening for writing is tried first.
                database = helper.getWritableDatabase();
            } catch (SQLiteException ex) {
                // If opening for writing throws SQLiteException, this falls back to a readable
                // open, so callers may receive a handle that rejects writes.
                database = helper.getReadableDatabase();
            }
        }
        // This returns the handle this instance opened; another instance's close does not touch it.
        return database;
    }


    /**
     * Calling close twice, or before getDatabase, does nothing because of the null check.
     */
    public void close(){
        if (helper != null){
            helper.close();
            // Nulling the helper is what makes the next getDatabase call open a new handle instead
            // of returning the cached one.
            helper = null;
        }
    }

}
