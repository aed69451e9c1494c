/*
 * Stand-in for the app's web service: the social feed. Post_Manager (posts, with or without a
 * photo), Comentario_Manager (comments) and Curtida_Manager (likes). Comment and like counts are
 * counted from tables Comentario and Curtida, so every insert or removal shows in later replies.
 * Descriptions are stored as sent: the app escapes them as HTML before sending and unescapes what
 * it reads.
 */
package stubserver;

import static stubserver.Values.num;
import static stubserver.Values.optInt;
import static stubserver.Values.reqInt;
import static stubserver.Values.reqString;
import static stubserver.Values.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class SocialOps {

    /** A post is featured (getPostDestaque) once it has at least this many likes. */
    static final int FEATURED_MIN_LIKES = 1;
    /** tipopost of a post with a photo; insertPost sends 2 (text only). */
    static final int TIPO_FOTO = 1;
    static final int TIPO_TEXTO = 2;

    private final Store store;

    private SocialOps(Store store) {
        this.store = store;
    }

    static void register(Map<String, Operation> ops, Store store) {
        SocialOps s = new SocialOps(store);
        ops.put("Post_Manager/getPostDestaque", r -> s.feed(r, s::featured));
        ops.put("Post_Manager/getPostTodos", r -> s.feed(r, post -> true));
        ops.put("Post_Manager/getPostSeguindo", r -> s.feed(r, s.byFollowedOf(r.integer("codpaciente"))));
        ops.put("Post_Manager/getPostIndividual", s::getPostIndividual);
        ops.put("Post_Manager/getPostPerfil", s::getPostPerfil);
        ops.put("Post_Manager/insertPost", s::insertPost);
        ops.put("Post_Manager/insertPostWithPhoto", s::insertPostWithPhoto);
        ops.put("Post_Manager/removePost", s::removePost);
        ops.put("Comentario_Manager/getComentarios", s::getComentarios);
        ops.put("Comentario_Manager/insertComentario", s::insertComentario);
        ops.put("Curtida_Manager/getCurtidas", s::getCurtidas);
        ops.put("Curtida_Manager/insertCurtida", s::insertCurtida);
        ops.put("Curtida_Manager/removeCurtida", s::removeCurtida);
    }

    /* ---- Post_Manager ---- */

    /** One page of the feed: codpost below codultimopost, highest first, at most quantidade. */
    private String feed(SoapRequest r, Predicate<Map<String, Object>> filter) {
        int below = r.integer("codultimopost");
        int size = r.integer("quantidade");
        int asking = r.integer("codpaciente");
        JsonArray out = new JsonArray();
        for (Map<String, Object> post : Values.page(store.table("Post"), "codpost", below, size, filter)) {
            out.add(json(post, asking));
        }
        return Values.write(out);
    }

    private boolean featured(Map<String, Object> post) {
        return likeCount(num(post, "codpost")) >= FEATURED_MIN_LIKES;
    }

    /** Posts written by a patient whom `codpaciente` follows. */
    private Predicate<Map<String, Object>> byFollowedOf(int codpaciente) {
        List<Integer> followed = new ArrayList<>();
        for (Map<String, Object> row : store.table("Seguidor")) {
            if (num(row, "codpacienteseguidor") == codpaciente) {
                followed.add(num(row, "codpacienteseguido"));
            }
        }
        return post -> followed.contains(num(post, "codpaciente"));
    }

    private String getPostIndividual(SoapRequest r) {
        Map<String, Object> post = store.find("Post", r.integer("codpost"));
        int asking = r.integer("codpaciente");
        return post == null ? null : Values.write(json(post, asking));
    }

    /** All posts of the observed patient, newest first; `curtido` is for the observer. */
    private String getPostPerfil(SoapRequest r) {
        int observado = r.integer("codpacienteobservado");
        int observador = r.integer("codpacienteobservador");
        JsonArray out = new JsonArray();
        for (Map<String, Object> post : Values.page(store.table("Post"), "codpost", Integer.MAX_VALUE,
                Integer.MAX_VALUE, p -> num(p, "codpaciente") == observado)) {
            out.add(json(post, observador));
        }
        return Values.write(out);
    }

    /** {codpaciente, descricao, tipopost} -> the new codpost. */
    private String insertPost(SoapRequest r) {
        JsonObject in = r.jsonObject("post");
        Map<String, Object> post = newPost(in, optInt(in, "tipopost", TIPO_TEXTO));
        return String.valueOf(num(store.add("Post", post), "codpost"));
    }

    /** {codpaciente, descricao} and photo (Base64 JPEG) -> the new codpost; the bytes go in "foto". */
    private String insertPostWithPhoto(SoapRequest r) {
        JsonObject in = r.jsonObject("post");
        byte[] photo = r.base64("photo");
        Map<String, Object> post = newPost(in, optInt(in, "tipopost", TIPO_FOTO));
        post.put("foto", photo);
        return String.valueOf(num(store.add("Post", post), "codpost"));
    }

    private Map<String, Object> newPost(JsonObject in, int tipopost) {
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("codpaciente", existingPatient(reqInt(in, "codpaciente")));
        post.put("tipopost", tipopost);
        post.put("descricao", reqString(in, "descricao"));
        post.put("datacadastro", Values.now());
        return post;
    }

    /** Removes the post with its comments and likes; "true" also when it was already gone. */
    private String removePost(SoapRequest r) {
        int codpost = r.integer("codpost");
        store.table("Post").removeIf(p -> num(p, "codpost") == codpost);
        store.table("Comentario").removeIf(c -> num(c, "codpost") == codpost);
        store.table("Curtida").removeIf(c -> num(c, "codpost") == codpost);
        return "true";
    }

    /* ---- Comentario_Manager ---- */

    /** The post's comments, newest first (the app reverses the list to show them oldest first). */
    private String getComentarios(SoapRequest r) {
        int codpost = r.integer("codpost");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : store.table("Comentario")) {
            if (num(c, "codpost") == codpost) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparingInt((Map<String, Object> c) -> num(c, "codcomentario")).reversed());
        JsonArray out = new JsonArray();
        for (Map<String, Object> c : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("codcomentario", num(c, "codcomentario"));
            o.addProperty("codpost", codpost);
            o.addProperty("codpaciente", num(c, "codpaciente"));
            o.addProperty("nomepaciente", patientName(num(c, "codpaciente")));
            o.addProperty("descricao", text(c, "descricao"));
            o.addProperty("datacadastro", text(c, "datacadastro"));
            out.add(o);
        }
        return Values.write(out);
    }

    /** {codpost, codpaciente, descricao} -> "true". */
    private String insertComentario(SoapRequest r) {
        JsonObject in = r.jsonObject("comentario");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("codpost", existingPost(reqInt(in, "codpost")));
        c.put("codpaciente", existingPatient(reqInt(in, "codpaciente")));
        c.put("descricao", reqString(in, "descricao"));
        c.put("datacadastro", Values.now());
        store.add("Comentario", c);
        return "true";
    }

    /* ---- Curtida_Manager ---- */

    /** Who liked the post, newest first. */
    private String getCurtidas(SoapRequest r) {
        int codpost = r.integer("codpost");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> c : store.table("Curtida")) {
            if (num(c, "codpost") == codpost) {
                rows.add(0, c);
            }
        }
        JsonArray out = new JsonArray();
        for (Map<String, Object> c : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("codpost", codpost);
            o.addProperty("codpaciente", num(c, "codpaciente"));
            o.addProperty("nomepaciente", patientName(num(c, "codpaciente")));
            o.addProperty("data", text(c, "data"));
            out.add(o);
        }
        return Values.write(out);
    }

    /** {codpaciente, codpost} -> "true"; a second like of the same patient counts once. */
    private String insertCurtida(SoapRequest r) {
        JsonObject in = r.jsonObject("curtida");
        int codpost = existingPost(reqInt(in, "codpost"));
        int codpaciente = existingPatient(reqInt(in, "codpaciente"));
        if (!liked(codpost, codpaciente)) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("codpost", codpost);
            c.put("codpaciente", codpaciente);
            c.put("data", Values.now());
            store.add("Curtida", c);
        }
        return "true";
    }

    private String removeCurtida(SoapRequest r) {
        int codpost = r.integer("codpost");
        int codpaciente = r.integer("codpaciente");
        store.table("Curtida").removeIf(c -> num(c, "codpost") == codpost && num(c, "codpaciente") == codpaciente);
        return "true";
    }

    /* ---- shared ---- */

    /** A post as the app reads it; `curtido` is 1 when `asking` liked it. */
    private JsonObject json(Map<String, Object> post, int asking) {
        int codpost = num(post, "codpost");
        int codpaciente = num(post, "codpaciente");
        Map<String, Object> author = store.find("Paciente", codpaciente);
        JsonObject o = new JsonObject();
        o.addProperty("codpost", codpost);
        o.addProperty("codpaciente", codpaciente);
        o.addProperty("nomepaciente", author == null ? "" : text(author, "nome"));
        o.addProperty("tipocadastro", author == null ? 0 : num(author, "tipocadastro"));
        o.addProperty("useridpush", author == null ? "" : text(author, "useridpush"));
        o.addProperty("tipopost", num(post, "tipopost"));
        o.addProperty("descricao", text(post, "descricao"));
        o.addProperty("qtdcomentarios", commentCount(codpost));
        o.addProperty("qtdcurtidas", likeCount(codpost));
        o.addProperty("curtido", liked(codpost, asking) ? 1 : 0);
        o.addProperty("datacadastro", text(post, "datacadastro"));
        return o;
    }

    private int commentCount(int codpost) {
        int n = 0;
        for (Map<String, Object> c : store.table("Comentario")) {
            if (num(c, "codpost") == codpost) {
                n++;
            }
        }
        return n;
    }

    private int likeCount(int codpost) {
        int n = 0;
        for (Map<String, Object> c : store.table("Curtida")) {
            if (num(c, "codpost") == codpost) {
                n++;
            }
        }
        return n;
    }

    private boolean liked(int codpost, int codpaciente) {
        for (Map<String, Object> c : store.table("Curtida")) {
            if (num(c, "codpost") == codpost && num(c, "codpaciente") == codpaciente) {
                return true;
            }
        }
        return false;
    }

    private String patientName(int codpaciente) {
        Map<String, Object> p = store.find("Paciente", codpaciente);
        return p == null ? "" : text(p, "nome");
    }

    private int existingPatient(int codpaciente) {
        if (store.find("Paciente", codpaciente) == null) {
            throw new BadRequest("Paciente inexistente: " + codpaciente);
        }
        return codpaciente;
    }

    private int existingPost(int codpost) {
        if (store.find("Post", codpost) == null) {
            throw new BadRequest("Post inexistente: " + codpost);
        }
        return codpost;
    }
}
