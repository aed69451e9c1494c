/*
 * Stand-in for the app's web service: the patient's diary. DiarioPost_Manager (diary posts),
 * DiarioCurtida_Manager (likes of diary posts) and RegistroDiario_Manager (the daily records of
 * how the patient felt, each a type and a date).
 */
package stubserver;

import static stubserver.Values.num;
import static stubserver.Values.reqInt;
import static stubserver.Values.reqString;
import static stubserver.Values.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class DiarioOps {

    private final Store store;

    private DiarioOps(Store store) {
        this.store = store;
    }

    static void register(Map<String, Operation> ops, Store store) {
        DiarioOps d = new DiarioOps(store);
        ops.put("DiarioPost_Manager/getDiarioPostTodos", d::getDiarioPostTodos);
        ops.put("DiarioPost_Manager/insertDiarioPost", d::insertDiarioPost);
        ops.put("DiarioPost_Manager/removeDiarioPost", d::removeDiarioPost);
        ops.put("DiarioCurtida_Manager/insertDiarioCurtida", d::insertDiarioCurtida);
        ops.put("DiarioCurtida_Manager/removeDiarioCurtida", d::removeDiarioCurtida);
        ops.put("RegistroDiario_Manager/getRegistroDiario", d::getRegistroDiario);
        ops.put("RegistroDiario_Manager/setRegistroDiario", d::setRegistroDiario);
        ops.put("RegistroDiario_Manager/removeRegistroDiario", d::removeRegistroDiario);
    }

    /* ---- DiarioPost_Manager ---- */

    /**
     * One page of the diary posts codpaciente sees, its own and those of patients whose diary is
     * visible: code below codultimopost, newest first.
     */
    private String getDiarioPostTodos(SoapRequest r) {
        int below = r.integer("codultimopost");
        int size = r.integer("quantidade");
        int codpaciente = r.integer("codpaciente");
        JsonArray out = new JsonArray();
        for (Map<String, Object> post : Values.page(store.table("DiarioPost"), "coddiariopost", below, size,
                p -> num(p, "codpaciente") == codpaciente || ToolOps.diario(store, num(p, "codpaciente")) == 1)) {
            int code = num(post, "coddiariopost");
            int author = num(post, "codpaciente");
            Map<String, Object> paciente = store.find("Paciente", author);
            JsonObject o = new JsonObject();
            o.addProperty("coddiariopost", code);
            o.addProperty("codpaciente", author);
            o.addProperty("nomepaciente", paciente == null ? "" : text(paciente, "nome"));
            o.addProperty("tipocadastro", paciente == null ? 0 : num(paciente, "tipocadastro"));
            o.addProperty("useridpush", paciente == null ? "" : text(paciente, "useridpush"));
            o.addProperty("descricao", text(post, "descricao"));
            o.addProperty("qtdcurtidas", likes(code).size());
            o.addProperty("datacadastro", text(post, "datacadastro"));
            o.addProperty("curtido", likes(code).contains(codpaciente) ? 1 : 0);
            out.add(o);
        }
        return Values.write(out);
    }

    /** {codpaciente, descricao} -> the new coddiariopost. */
    private String insertDiarioPost(SoapRequest r) {
        JsonObject in = r.jsonObject("diariopost");
        Map<String, Object> post = new LinkedHashMap<>();
        post.put("codpaciente", existingPatient(reqInt(in, "codpaciente")));
        post.put("descricao", reqString(in, "descricao"));
        post.put("datacadastro", Values.now());
        return String.valueOf(num(store.add("DiarioPost", post), "coddiariopost"));
    }

    /** Removes the post and its likes; "true" also when it was already gone. */
    private String removeDiarioPost(SoapRequest r) {
        int code = r.integer("coddiariopost");
        store.table("DiarioPost").removeIf(p -> num(p, "coddiariopost") == code);
        store.table("DiarioCurtida").removeIf(c -> num(c, "coddiariopost") == code);
        return "true";
    }

    /* ---- DiarioCurtida_Manager ---- */

    /** {codpaciente, coddiariopost} -> "true"; a second like of the same patient counts once. */
    private String insertDiarioCurtida(SoapRequest r) {
        JsonObject in = r.jsonObject("diariocurtida");
        int code = reqInt(in, "coddiariopost");
        int codpaciente = existingPatient(reqInt(in, "codpaciente"));
        if (store.find("DiarioPost", code) == null) {
            throw new BadRequest("Post do diário inexistente: " + code);
        }
        if (!likes(code).contains(codpaciente)) {
            Map<String, Object> like = new LinkedHashMap<>();
            like.put("coddiariopost", code);
            like.put("codpaciente", codpaciente);
            like.put("data", Values.now());
            store.add("DiarioCurtida", like);
        }
        return "true";
    }

    private String removeDiarioCurtida(SoapRequest r) {
        int code = r.integer("coddiariopost");
        int codpaciente = r.integer("codpaciente");
        store.table("DiarioCurtida").removeIf(
                c -> num(c, "coddiariopost") == code && num(c, "codpaciente") == codpaciente);
        return "true";
    }

    /* ---- RegistroDiario_Manager ---- */

    /** [{codregistro, tiporegistro, datacadastro "yyyy-MM-dd"}] of the patient, oldest code first. */
    private String getRegistroDiario(SoapRequest r) {
        int codpaciente = r.integer("codpaciente");
        JsonArray out = new JsonArray();
        for (Map<String, Object> row : store.table("RegistroDiario")) {
            if (num(row, "codpaciente") == codpaciente) {
                JsonObject o = new JsonObject();
                o.addProperty("codregistro", num(row, "codregistro"));
                o.addProperty("tiporegistro", num(row, "tiporegistro"));
                o.addProperty("datacadastro", text(row, "datacadastro"));
                out.add(o);
            }
        }
        return Values.write(out);
    }

    /**
     * listregistro = [{codpaciente, tiporegistro, datacadastro}] -> the new codregistro of each, as
     * strings, same order. The whole list is checked before anything is stored.
     */
    private String setRegistroDiario(SoapRequest r) {
        JsonArray in = r.jsonArray("listregistro");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            JsonObject item = Values.objectAt(in, i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("codpaciente", existingPatient(reqInt(item, "codpaciente")));
            row.put("tiporegistro", reqInt(item, "tiporegistro"));
            String date = Values.isoDate(reqString(item, "datacadastro"), "datacadastro");
            if (date.isEmpty()) {
                throw new BadRequest("datacadastro vazia no item " + i);
            }
            row.put("datacadastro", date);
            rows.add(row);
        }
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            ids.add(num(store.add("RegistroDiario", row), "codregistro"));
        }
        return Values.idArray(ids);
    }

    /** Removes the record of codregistro (one int, as a service parameter binds it: the first); "true". */
    private String removeRegistroDiario(SoapRequest r) {
        int code = r.integer("codregistro");
        store.table("RegistroDiario").removeIf(row -> num(row, "codregistro") == code);
        return "true";
    }

    /* ---- shared ---- */

    /** The patients who liked a diary post. */
    private List<Integer> likes(int coddiariopost) {
        List<Integer> who = new ArrayList<>();
        for (Map<String, Object> c : store.table("DiarioCurtida")) {
            if (num(c, "coddiariopost") == coddiariopost) {
                who.add(num(c, "codpaciente"));
            }
        }
        return who;
    }

    private int existingPatient(int codpaciente) {
        if (store.find("Paciente", codpaciente) == null) {
            throw new BadRequest("Paciente inexistente: " + codpaciente);
        }
        return codpaciente;
    }
}
