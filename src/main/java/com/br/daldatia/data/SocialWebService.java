/*
 * Wraps the social network's SOAP operations on posts, comments, likes and followed patients. Each
 * method builds a SoapObject for one operation, passes it to callWebService with the manager name
 * and 0, checks the inherited requestFailed flag and a null result, and parses the reply text as
 * JSON. Fetch methods return null when the call fails or the reply is not the expected JSON, and
 * the list fetches skip single elements that miss a field; write methods return -1 or false
 * instead. Followed patients are the only data cached here, in the Seguidor table, which
 * syncFollowers refills from fetchFollowers and getCachedFollowers reads.
 */
package com.br.daldatia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.crash.reporting.CrashReporter;
import com.br.daldatia.ferramentas.ImageUrlBuilder;
import com.br.daldatia.objects.Seguidor;
import com.br.daldatia.objects.SocialComentario;
import com.br.daldatia.objects.SocialCurtida;
import com.br.daldatia.objects.SocialPost;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class SocialWebService extends DatabaseAccess {

    public SocialWebService(Context ctx) {
        super(ctx);
    }

    /**
     * Loads one page of the feed chosen by tipoPostagem: 1 uses getPostDestaque, 2 getPostTodos
     * and 3 getPostSeguindo, while any other value is logged and gives null without a request.
     * lastPost and quantity go out as codultimopost and quantidade to select the page.
     */
    public ArrayList<SocialPost> fetchPosts(int lastPost, int quantity, int codPaciente, int tipoPostagem) {
        SoapObject request;

        switch (tipoPostagem) {
            case 1:
                request = new SoapObject("urn:Post_Manager", "getPostDestaque");
                break;
            case 2:
                request = new SoapObject("urn:Post_Manager", "getPostTodos");
                break;
            case 3:
                request = new SoapObject("urn:Post_Manager", "getPostSeguindo");
                break;
            default:
                CrashReporter.logException(new IllegalArgumentException("Tipo do post inválido! tipoPostagem = " + tipoPostagem));
                return null;
        }

        request.addProperty("codultimopost", lastPost);
        request.addProperty("quantidade", quantity);
        request.addProperty("codpaciente", codPaciente);

        Object result = callWebService(request, "Post_Manager", 0);

        if (requestFailed || result == null) return null;

        ArrayList<SocialPost> valoresRetorno;
        SocialPost objetoRetorno;
        JSONArray objJSON;
        JSONObject jObj;

        try {
            ImageUrlBuilder urlBuilder = new ImageUrlBuilder();
            objJSON = new JSONArray(result.toString());
            valoresRetorno = new ArrayList<SocialPost>();

            // Any exception on one element skips it, so a reply of three posts where the second
            // lacks "curtido" gives a list of two.
            for (int i = 0; i < objJSON.length(); i++) {
                try {
                    jObj = new JSONObject(objJSON.get(i).toString());
                    objetoRetorno = new SocialPost();

                    objetoRetorno.setCodPost(jObj.getInt("codpost"));
                    objetoRetorno.setCodPaciente(jObj.getInt("codpaciente"));
                    objetoRetorno.setNomePaciente(jObj.getString("nomepaciente"));
                    objetoRetorno.setTipoCadastro(jObj.getInt("tipocadastro"));
                    objetoRetorno.setUserIDPush(jObj.getString("useridpush"));
                    objetoRetorno.setTipoPost(jObj.getInt("tipopost"));
                    objetoRetorno.setDescricao(jObj.getString("descricao"));
                    objetoRetorno.setQtdComentarios(jObj.getInt("qtdcomentarios"));
                    objetoRetorno.setQtdCurtidas(jObj.getInt("qtdcurtidas"));
                    objetoRetorno.setCurtido(jObj.getInt("curtido") > 0);

                    // Descriptions arrive with HTML entities, so "a &amp; b" becomes "a & b". The
                    // same decoding is applied in fetchPost, fetchProfilePosts and fetchComments.
                    objetoRetorno.setDescricao(StringEscapeUtils.unescapeHtml4(objetoRetorno.getDescricao()));

                    // The image URLs are not part of the reply; both are derived from the codes
                    // just read.
                    objetoRetorno.setUrlPaciente(urlBuilder.getProfileImageUrl(objetoRetorno.getCodPaciente()));
                    objetoRetorno.setUrlPost(urlBuilder.getPostImageUrl(objetoRetorno.getCodPost()));
                    valoresRetorno.add(objetoRetorno);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            // A reply that is not a JSON array ends here and is logged, and the method returns the
            // same null as for a failed request.
            CrashReporter.logException(e);
            valoresRetorno = null;
        }

        return valoresRetorno;
    }

    /**
     * Fetches one post as seen by codPaciente, with the caller supplying the ImageUrlBuilder.
     * Unlike the list fetches, a single missing or mistyped field makes the whole result null.
     */
    public SocialPost fetchPost(int codPost, int codPaciente, ImageUrlBuilder urlBuilder) {
        SoapObject request = new SoapObject("urn:Post_Manager","getPostIndividual");
        request.addProperty("codpost", codPost);
        request.addProperty("codpaciente", codPaciente);

        Object result = callWebService(request, "Post_Manager", 0);

        if (requestFailed || result == null) return null;

        SocialPost post;

        try{
            JSONObject postJSON = new JSONObject(result.toString());
            post = new SocialPost();

            post.setCodPost(postJSON.getInt("codpost"));
            post.setCodPaciente(postJSON.getInt("codpaciente"));
            post.setNomePaciente(postJSON.getString("nomepaciente"));
            post.setTipoCadastro(postJSON.getInt("tipocadastro"));
            post.setUserIDPush(postJSON.getString("useridpush"));
            post.setTipoPost(postJSON.getInt("tipopost"));
            post.setDescricao(postJSON.getString("descricao"));
            post.setQtdComentarios(postJSON.getInt("qtdcomentarios"));
            post.setQtdCurtidas(postJSON.getInt("qtdcurtidas"));
            post.setCurtido(postJSON.getInt("curtido") > 0);

            post.setDescricao(StringEscapeUtils.unescapeHtml4(post.getDescricao()));

            post.setUrlPaciente(urlBuilder.getProfileImageUrl(post.getCodPaciente()));
            post.setUrlPost(urlBuilder.getPostImageUrl(post.getCodPost()));
        }catch (Exception e){
            post = null;
        }

        return post;
    }

    /**
     * Fetches the posts on the profile of pacienteObservado as requested by pacienteObservador.
     * Parsing matches fetchPosts, but a reply that is not a JSON array returns null without being
     * logged.
     */
    public ArrayList<SocialPost> fetchProfilePosts(int pacienteObservador, int pacienteObservado, ImageUrlBuilder imageBuilder) {
        SoapObject request = new SoapObject("urn:Post_Manager", "getPostPerfil");
        request.addProperty("codpacienteobservado", pacienteObservado);
        request.addProperty("codpacienteobservador", pacienteObservador);

        Object result = callWebService(request, "Post_Manager", 0);

        if (requestFailed || result == null) return null;

        ArrayList<SocialPost> valoresRetorno;
        SocialPost objetoRetorno;
        JSONArray objJSON;
        JSONObject jObj;

        try {
            objJSON = new JSONArray(result.toString());
            valoresRetorno = new ArrayList<SocialPost>();

            for (int i = 0; i < objJSON.length(); i++) {
                try {
                    jObj = new JSONObject(objJSON.get(i).toString());
                    objetoRetorno = new SocialPost();

                    objetoRetorno.setCodPost(jObj.getInt("codpost"));
                    objetoRetorno.setCodPaciente(jObj.getInt("codpaciente"));
                    objetoRetorno.setNomePaciente(jObj.getString("nomepaciente"));
                    objetoRetorno.setTipoCadastro(jObj.getInt("tipocadastro"));
                    objetoRetorno.setUserIDPush(jObj.getString("useridpush"));
                    objetoRetorno.setTipoPost(jObj.getInt("tipopost"));
                    objetoRetorno.setDescricao(jObj.getString("descricao"));
                    objetoRetorno.setQtdComentarios(jObj.getInt("qtdcomentarios"));
                    objetoRetorno.setQtdCurtidas(jObj.getInt("qtdcurtidas"));
                    objetoRetorno.setCurtido(jObj.getInt("curtido") > 0);

                    objetoRetorno.setDescricao(StringEscapeUtils.unescapeHtml4(objetoRetorno.getDescricao()));

                    objetoRetorno.setUrlPaciente(imageBuilder.getProfileImageUrl(objetoRetorno.getCodPaciente()));
                    objetoRetorno.setUrlPost(imageBuilder.getPostImageUrl(objetoRetorno.getCodPost()));

                    valoresRetorno.add(objetoRetorno);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            valoresRetorno = null;
        }

        return valoresRetorno;
    }

    /**
     * Returns a post's comments in reverse of the reply's order, because the loop walks the array
     * from its last index. Example: a reply [c1, c2, c3] gives [c3, c2, c1], and an empty array
     * gives an empty list.
     */
    public ArrayList<SocialComentario> fetchComments(int codPost, ImageUrlBuilder urlBuilder) {
        SoapObject request = new SoapObject("urn:Comentario_Manager", "getComentarios");
        request.addProperty("codpost", codPost);

        Object result = callWebService(request, "Comentario_Manager", 0);

        if (requestFailed || result == null) return null;

        JSONArray objJSON;

        // A reply that is not a JSON array returns null here, before the list exists, so null and
        // an empty list stay distinct.
        try {
            objJSON = new JSONArray(result.toString());
        } catch (Exception e) {
            return null;
        }

        ArrayList<SocialComentario> comentarios = new ArrayList<SocialComentario>();
        JSONObject jObj;
        SocialComentario comentario;

        for (int i = objJSON.length() - 1; i >= 0; i--) {
            try {
                jObj = new JSONObject(objJSON.get(i).toString());
                comentario = new SocialComentario();

                comentario.setCodPost(jObj.getInt("codpost"));
                comentario.setCodPaciente(jObj.getInt("codpaciente"));
                comentario.setNomePaciente(jObj.getString("nomepaciente"));
                comentario.setDescricao(jObj.getString("descricao"));
                // The date stays as the server's text from "datacadastro" and is not parsed.
                comentario.setDataComentario(jObj.getString("datacadastro"));

                comentario.setUrlPerfil(urlBuilder.getProfileImageUrl(comentario.getCodPaciente()));
                comentario.setDescricao(StringEscapeUtils.unescapeHtml4(comentario.getDescricao()));

                comentarios.add(comentario);
            } catch (Exception e) {
                continue;
            }
        }

        return comentarios;
    }

    /**
     * Lists who liked a post. Each like takes its date from the "data" key, only a profile image
     * URL is derived, and elements missing a field are skipped.
     */
    public ArrayList<SocialCurtida> fetchLikes(int codPost, ImageUrlBuilder urlBuilder) {
        SoapObject request = new SoapObject("urn:Curtida_Manager", "getCurtidas");
        request.addProperty("codpost", codPost);

        Object result = callWebService(request, "Curtida_Manager", 0);
        if (requestFailed || result == null) return null;

        ArrayList<SocialCurtida> valoresRetorno;
        SocialCurtida objetoRetorno;
        JSONArray objJSON;
        JSONObject jObj;

        try {
            objJSON = new JSONArray(result.toString());
            valoresRetorno = new ArrayList<SocialCurtida>();

            for (int i = 0; i < objJSON.length(); i++) {
                try {
                    jObj = new JSONObject(objJSON.get(i).toString());
                    objetoRetorno = new SocialCurtida();

                    objetoRetorno.setCodPost(jObj.getInt("codpost"));
                    objetoRetorno.setCodPaciente(jObj.getInt("codpaciente"));
                    objetoRetorno.setNomePaciente(jObj.getString("nomepaciente"));
                    objetoRetorno.setDataCurtida(jObj.getString("data"));

                    objetoRetorno.setUrlPaciente(urlBuilder.getProfileImageUrl(objetoRetorno.getCodPaciente()));

                    valoresRetorno.add(objetoRetorno);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            valoresRetorno = null;
        }

        return valoresRetorno;
    }

    /**
     * Creates a post with an image: the post fields travel as a JSON string under "post" and the
     * image text under "photo". The reply must be the new post code as integer text; a failed call
     * leaves -1, and a non-numeric reply or any other exception also returns -1.
     */
    public int insertPostWithPhoto(int codPaciente, String descricao, String imagem) {
        SoapObject requestValue;
        int codPostagem = -1;

        try {
            requestValue = new SoapObject("urn:Post_Manager",
                    "insertPostWithPhoto");

            JSONObject objJSON = new JSONObject();
            objJSON.put("codpaciente", codPaciente);
            objJSON.put("descricao", descricao);

            requestValue.addProperty("post", objJSON.toString());
            requestValue.addProperty("photo", imagem);

            Object result = callWebService(requestValue, "Post_Manager", 0);
            if (!requestFailed && result != null) {
                codPostagem = Integer.parseInt(result.toString());
            }
        } catch (Exception e) {
            return -1;
        }

        return codPostagem;
    }

    /**
     * Creates a text-only post the same way as insertPostWithPhoto, giving the new code or -1, but
     * adds tipopost 2, which insertPostWithPhoto leaves out.
     */
    public int insertPost(int codPaciente, String descricao) {
        SoapObject requestValue;
        int codPostagem = -1;

        try {
            requestValue = new SoapObject("urn:Post_Manager",
                    "insertPost");

            JSONObject objJSON = new JSONObject();
            objJSON.put("codpaciente", codPaciente);
            objJSON.put("descricao", descricao);
            objJSON.put("tipopost", 2);

            requestValue.addProperty("post", objJSON.toString());

            Object result = callWebService(requestValue, "Post_Manager", 0);
            if (!requestFailed && result != null) {
                codPostagem = Integer.parseInt(result.toString());
            }
        } catch (Exception e) {
            return -1;
        }

        return codPostagem;
    }

    /**
     * Metodo responsavel por inserir uma resposta em um post.
     * Retorna true se o comentario foi inserido
     */
    public boolean insertComment(int codPost, int codPaciente, String resposta) {
        // Success is judged only by the reply text: exactly "true" gives true, while any other
        // text, a failed call or an exception gives false.
        SoapObject requestValue;

        try {
            requestValue = new SoapObject("urn:Comentario_Manager", "insertComentario");

            JSONObject objJSON = new JSONObject();
            objJSON.put("codpost", codPost);
            objJSON.put("codpaciente", codPaciente);
            objJSON.put("descricao", resposta);

            requestValue.addProperty("comentario", objJSON.toString());

            Object result = callWebService(requestValue, "Comentario_Manager", 0);
            if (requestFailed || result == null) return false;

            return result.toString().equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the like as a JSON string under "curtida"; the result is true only when the reply is
     * exactly "true".
     */
    public boolean insertLike(int codPaciente, int codPost) {
        SoapObject requestValue;

        try {
            requestValue = new SoapObject("urn:Curtida_Manager", "insertCurtida");

            JSONObject objJSON = new JSONObject();
            objJSON.put("codpaciente", codPaciente);
            objJSON.put("codpost", codPost);

            requestValue.addProperty("curtida", objJSON.toString());

            Object result = callWebService(requestValue, "Curtida_Manager", 0);
            if (requestFailed || result == null) return false;

            return result.toString().equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike insertLike, the codes go as two plain properties rather than a JSON string; the same
     * exact "true" test decides the result.
     */
    public boolean removeLike(int codPaciente, int codPost) {
        SoapObject requestValue;

        try {
            requestValue = new SoapObject("urn:Curtida_Manager", "removeCurtida");
            requestValue.addProperty("codpost", codPost);
            requestValue.addProperty("codpaciente", codPaciente);

            Object result = callWebService(requestValue, "Curtida_Manager", 0);
            if (requestFailed || result == null) return false;
            return result.toString().equals("true");
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Metodo responsavel por remover uma postagem a partir
     * do seu respectivo codpost
     */
    public boolean removePost(int codPost) {
        // Exceptions are logged here, which the other write methods do not do; the result follows
        // the same exact "true" test.
        SoapObject requestValue;

        try {
            requestValue = new SoapObject("urn:Post_Manager", "removePost");
            requestValue.addProperty("codpost", codPost);

            Object result = callWebService(requestValue, "Post_Manager", 0);
            if (requestFailed || result == null) return false;

            return result.toString().equals("true");
        } catch (Exception e) {
            CrashReporter.logException(e);
            return false;
        }
    }

    /**
     * Asks getSeguidos for the patients followed by the current patient from getCodPaciente,
     * reading "codpaciente" and "nome" from each element. A failed call or a non-array reply gives
     * null, which syncFollowers tells apart from an empty list.
     */
    private ArrayList<Seguidor> fetchFollowers() {
        SoapObject request = new SoapObject("urn:Paciente_Manager", "getSeguidos");
        request.addProperty("codpaciente", getCodPaciente());

        Object result = callWebService(request, "Paciente_Manager", 0);
        if (requestFailed || result == null) return null;

        ArrayList<Seguidor> seguidores = null;
        JSONArray objJSON = null;

        try {
            objJSON = new JSONArray(result.toString());
            seguidores = new ArrayList<Seguidor>();

            JSONObject jObj;
            Seguidor seguidor;

            for (int i = 0; i < objJSON.length(); i++) {
                try {
                    jObj = new JSONObject(objJSON.get(i).toString());
                    seguidor = new Seguidor();

                    seguidor.setCodPacienteSeguido(jObj.getInt("codpaciente"));
                    seguidor.setNomePaciente(jObj.getString("nome"));

                    seguidores.add(seguidor);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            seguidores = null;
        }

        return seguidores;
    }

    /**
     * Reads the followed patients stored by syncFollowers, in no set order; an empty table gives
     * an empty list.
     */
    public ArrayList<Seguidor> getCachedFollowers() {
        ArrayList<Seguidor> followers = new ArrayList<Seguidor>();
        useDatabase(1);

        Cursor cursor = database.query(
                "Seguidor",
                new String[] {"CodPacienteSeguido", "NomePaciente"},
                null,
                null,
                null, null, null, null
        );

        Seguidor seguidor;
        while (cursor.moveToNext()) {
            seguidor = new Seguidor();
            seguidor.setCodPacienteSeguido(cursor.getInt(0));
            seguidor.setNomePaciente(cursor.getString(1));

            followers.add(seguidor);
        }

        cursor.close();

        useDatabase(2);

        return followers;
    }

    /**
     * Replaces the Seguidor table only when fetchFollowers returned a list: a null result keeps
     * the previous cache, while an empty list clears it. The network call finishes before the
     * database block starts.
     */
    public void syncFollowers() {
        ArrayList<Seguidor> followers = fetchFollowers();

        if (followers != null) {
            useDatabase(1);
            database.delete("Seguidor", null, null);

            ContentValues values;

            for (Seguidor seguidor : followers) {
                values = new ContentValues();
                values.put("CodPacienteSeguido", seguidor.getCodPacienteSeguido());
                values.put("NomePaciente", seguidor.getNomePaciente());

                database.insert("Seguidor", null, values);
            }

            useDatabase(2);
        }
    }
}
