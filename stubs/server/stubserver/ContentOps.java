/*
 * Stand-in for the app's web service: what the service's own staff writes (loaded from
 * data.json) and the mail. Artigo_Manager (articles changed since a date), BlogPost_Manager (blog
 * posts with their authors, paged), Video_Manager (videos changed since a date),
 * VideoLog_Manager (a patient watched every video), Mensagem_Manager (support messages) and
 * Email_Manager (mail goes to the outbox, nothing is sent).
 */
package stubserver;

import static stubserver.Values.num;
import static stubserver.Values.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ContentOps {

    private final Store store;

    private ContentOps(Store store) {
        this.store = store;
    }

    static void register(Map<String, Operation> ops, Store store) {
        ContentOps c = new ContentOps(store);
        ops.put("Artigo_Manager/getArtigos", c::getArtigos);
        ops.put("BlogPost_Manager/getBlogPosts", c::getBlogPosts);
        ops.put("Video_Manager/getVideos", c::getVideos);
        ops.put("VideoLog_Manager/insertVideoLog", c::insertVideoLog);
        ops.put("Mensagem_Manager/getMensagens", c::getMensagens);
        ops.put("Email_Manager/sendEmail", c::sendEmail);
        ops.put("Email_Manager/esqueceuSenha", c::esqueceuSenha);
    }

    /** Articles whose dataatualizacao is greater (as text) than the one given ("" = all), oldest change first. */
    private String getArtigos(SoapRequest r) {
        JsonArray out = new JsonArray();
        for (Map<String, Object> a : Values.changedAfter(store.table("Artigo"), "dataatualizacao",
                r.text("dataatualizacao"))) {
            JsonObject o = new JsonObject();
            o.addProperty("codartigo", num(a, "codartigo"));
            o.addProperty("guid", num(a, "guid"));
            o.addProperty("titulo", text(a, "titulo"));
            o.addProperty("conteudo", text(a, "conteudo"));
            o.addProperty("urlkimeo", text(a, "urlkimeo"));
            o.addProperty("urlorigem", text(a, "urlorigem"));
            o.addProperty("urlimagem", text(a, "urlimagem"));
            o.addProperty("datapublicacao", text(a, "datapublicacao"));
            o.addProperty("dataatualizacao", text(a, "dataatualizacao"));
            o.addProperty("status", a.containsKey("status") ? num(a, "status") : 1);
            o.addProperty("nomecategoria", text(a, "nomecategoria"));
            o.addProperty("corcategoria", text(a, "corcategoria"));
            o.addProperty("codorigem", num(a, "codorigem"));
            o.addProperty("nomeorigem", text(a, "nomeorigem"));
            out.add(o);
        }
        return Values.write(out);
    }

    /** One page of blog posts: codblogpost below codultimopost, highest first, at most quantidade. */
    private String getBlogPosts(SoapRequest r) {
        int below = r.integer("codultimopost");
        int size = r.integer("quantidade");
        JsonArray out = new JsonArray();
        for (Map<String, Object> b : Values.page(store.table("BlogPost"), "codblogpost", below, size, x -> true)) {
            int codautor = num(b, "codautor");
            Map<String, Object> autor = store.find("Autor", codautor);
            JsonObject o = new JsonObject();
            o.addProperty("codblogpost", num(b, "codblogpost"));
            o.addProperty("origem", text(b, "origem"));
            o.addProperty("titulo", text(b, "titulo"));
            o.addProperty("conteudo", text(b, "conteudo"));
            o.addProperty("tempoleitura", num(b, "tempoleitura"));
            o.addProperty("qtdcomentarios", num(b, "qtdcomentarios"));
            o.addProperty("qtdcurtidas", num(b, "qtdcurtidas"));
            o.addProperty("qtdleitores", num(b, "qtdleitores"));
            o.addProperty("datacadastro", text(b, "datacadastro"));
            o.addProperty("codautor", codautor);
            o.addProperty("nomeautor", autor == null ? "" : text(autor, "nome"));
            o.addProperty("emailautor", autor == null ? "" : text(autor, "email"));
            out.add(o);
        }
        return Values.write(out);
    }

    /** Videos whose dataatualizacao is greater (as text) than the one given ("" = all), oldest change first. */
    private String getVideos(SoapRequest r) {
        JsonArray out = new JsonArray();
        for (Map<String, Object> v : Values.changedAfter(store.table("Video"), "dataatualizacao",
                r.text("dataatualizacao"))) {
            JsonObject o = new JsonObject();
            o.addProperty("codvideo", num(v, "codvideo"));
            o.addProperty("url", text(v, "url"));
            o.addProperty("excluido", num(v, "excluido"));
            o.addProperty("datacadastro", text(v, "datacadastro"));
            o.addProperty("dataatualizacao", text(v, "dataatualizacao"));
            out.add(o);
        }
        return Values.write(out);
    }

    /** Records that the patient has watched every video; "true". */
    private String insertVideoLog(SoapRequest r) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("codpaciente", r.integer("codpaciente"));
        row.put("data", Values.now());
        store.add("VideoLog", row);
        return "true";
    }

    /**
     * The patient's messages with codmensagem above ultimamensagem, lowest code first. A message
     * without codpaciente (or with 0) is for every patient.
     */
    private String getMensagens(SoapRequest r) {
        int codpaciente = r.integer("codpaciente");
        int ultima = r.integer("ultimamensagem");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : store.table("Mensagem")) {
            int to = num(m, "codpaciente");
            if ((to == 0 || to == codpaciente) && num(m, "codmensagem") > ultima) {
                rows.add(m);
            }
        }
        rows.sort(Comparator.comparingInt(m -> num(m, "codmensagem")));
        JsonArray out = new JsonArray();
        for (Map<String, Object> m : rows) {
            JsonObject o = new JsonObject();
            o.addProperty("codmensagem", num(m, "codmensagem"));
            o.addProperty("tipomensagem", num(m, "tipomensagem"));
            o.addProperty("data", Values.isoDate(text(m, "data"), "data"));
            o.addProperty("mensagem", text(m, "mensagem"));
            out.add(o);
        }
        return Values.write(out);
    }

    /** destino, assunto, mensagem -> the mail goes to the outbox; "true". */
    private String sendEmail(SoapRequest r) {
        String destino = r.text("destino").trim();
        if (destino.isEmpty()) {
            throw new BadRequest("destino vazio");
        }
        store.mail(destino, r.text("assunto"), r.text("mensagem"));
        return "true";
    }

    /** "true" (and a reminder with the password in the outbox) when a patient has the e-mail, else "false". */
    private String esqueceuSenha(SoapRequest r) {
        Map<String, Object> paciente = PacienteOps.findByEmail(store, r.text("email"));
        if (paciente == null) {
            return "false";
        }
        String nome = text(paciente, "nome");
        store.mail(text(paciente, "email"), "Lembrete de senha",
                "Olá" + (nome.isEmpty() ? "" : ", " + nome) + "!\n\n"
                        + "Você pediu um lembrete da sua senha. Sua senha é: " + text(paciente, "senha") + "\n\n"
                        + "Se não foi você quem pediu, ignore esta mensagem.");
        return "true";
    }
}
