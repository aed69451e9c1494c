/*
 * Stand-in for the app's web service: Paciente_Manager (patients, their photo and whom they
 * follow). Table Paciente holds one row per patient; Seguidor one row per follow.
 */
package stubserver;

import static stubserver.Values.has;
import static stubserver.Values.num;
import static stubserver.Values.optInt;
import static stubserver.Values.optString;
import static stubserver.Values.reqInt;
import static stubserver.Values.reqString;
import static stubserver.Values.text;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class PacienteOps {

    private static final String SERVICE = "Paciente_Manager";

    private final Store store;

    private PacienteOps(Store store) {
        this.store = store;
    }

    static void register(Map<String, Operation> ops, Store store) {
        PacienteOps p = new PacienteOps(store);
        ops.put(SERVICE + "/getPacienteEmail", p::getPacienteEmail);
        ops.put(SERVICE + "/insertPaciente", p::insertPaciente);
        ops.put(SERVICE + "/updatePaciente", p::updatePaciente);
        ops.put(SERVICE + "/getPacienteCodigo", p::getPacienteCodigo);
        ops.put(SERVICE + "/updatePhoto", p::updatePhoto);
        ops.put(SERVICE + "/setSeguidor", p::setSeguidor);
        ops.put(SERVICE + "/removeSeguidor", p::removeSeguidor);
        ops.put(SERVICE + "/isSeguindo", p::isSeguindo);
        ops.put(SERVICE + "/getSeguidos", p::getSeguidos);
    }

    /**
     * "true" when no patient has this e-mail; the patient, every key present, when senha (optional)
     * is his password; else "false". The password itself is never sent.
     */
    private String getPacienteEmail(SoapRequest r) {
        Map<String, Object> paciente = findByEmail(store, r.text("email"));
        if (paciente == null) {
            return "true";
        }
        return r.has("senha") && r.text("senha").equals(text(paciente, "senha")) ? Values.write(json(paciente)) : "false";
    }

    /** {nome, tipocadastro, useridpush, pais, email, senha} -> the new codpaciente. */
    private String insertPaciente(SoapRequest r) {
        JsonObject in = r.jsonObject("paciente");
        String email = reqString(in, "email").trim();
        if (email.isEmpty()) {
            throw new BadRequest("email vazio");
        }
        if (findByEmail(store, email) != null) {
            throw new BadRequest("Já existe um paciente com o e-mail " + email);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("nome", optString(in, "nome", ""));
        row.put("tipocadastro", optInt(in, "tipocadastro", 0));
        row.put("useridpush", optString(in, "useridpush", ""));
        row.put("descricao", optString(in, "descricao", ""));
        row.put("sexo", optInt(in, "sexo", 0));
        row.put("datanascimento", Values.isoDate(optString(in, "datanascimento", ""), "datanascimento"));
        row.put("medalha", optInt(in, "medalha", 0));
        row.put("pais", optString(in, "pais", ""));
        row.put("estado", optInt(in, "estado", 0));
        row.put("municipio", optInt(in, "municipio", 0));
        row.put("telcelular", optString(in, "telcelular", ""));
        row.put("email", email);
        row.put("senha", optString(in, "senha", ""));
        row.put("datacadastro", Values.now());
        return String.valueOf(num(store.add("Paciente", row), "codpaciente"));
    }

    /** The patient's changed data; keys that are absent (or null) keep their stored value. */
    private String updatePaciente(SoapRequest r) {
        JsonObject in = r.jsonObject("paciente");
        Map<String, Object> row = existing(reqInt(in, "codpaciente"));
        if (has(in, "email")) {
            String email = optString(in, "email", "").trim();
            Map<String, Object> other = findByEmail(store, email);
            if (email.isEmpty() || (other != null && other != row)) {
                throw new BadRequest("E-mail vazio ou de outro paciente: " + email);
            }
        }
        // check the date before changing anything
        String nascimento = has(in, "datanascimento")
                ? Values.isoDate(optString(in, "datanascimento", ""), "datanascimento") : null;
        for (String key : new String[] {"nome", "useridpush", "descricao", "pais", "telcelular", "senha"}) {
            if (has(in, key)) {
                row.put(key, optString(in, key, ""));
            }
        }
        for (String key : new String[] {"tipocadastro", "sexo", "medalha", "estado", "municipio"}) {
            if (has(in, key)) {
                row.put(key, optInt(in, key, 0));
            }
        }
        if (has(in, "email")) {
            row.put("email", optString(in, "email", "").trim());
        }
        if (nascimento != null) {
            row.put("datanascimento", nascimento);
        }
        return "true";
    }

    /** The patient with this code, or no result when there is none. */
    private String getPacienteCodigo(SoapRequest r) {
        Map<String, Object> row = store.find("Paciente", r.integer("codpaciente"));
        return row == null ? null : Values.write(json(row));
    }

    /** Stores the profile photo (Base64 JPEG) as bytes in the patient's row, column "foto". */
    private String updatePhoto(SoapRequest r) {
        Map<String, Object> row = existing(r.integer("codpaciente"));
        row.put("foto", r.base64("photo"));
        return "true";
    }

    private String setSeguidor(SoapRequest r) {
        int seguidor = r.integer("codpacienteseguidor");
        int seguido = r.integer("codpacienteseguido");
        existing(seguidor);
        existing(seguido);
        if (seguidor == seguido) {
            throw new BadRequest("Um paciente não segue a si mesmo");
        }
        if (!follows(seguidor, seguido)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("codpacienteseguidor", seguidor);
            row.put("codpacienteseguido", seguido);
            row.put("datacadastro", Values.now());
            store.add("Seguidor", row);
        }
        return "true";
    }

    private String removeSeguidor(SoapRequest r) {
        int seguidor = r.integer("codpacienteseguidor");
        int seguido = r.integer("codpacienteseguido");
        for (Iterator<Map<String, Object>> it = store.table("Seguidor").iterator(); it.hasNext();) {
            Map<String, Object> row = it.next();
            if (num(row, "codpacienteseguidor") == seguidor && num(row, "codpacienteseguido") == seguido) {
                it.remove();
            }
        }
        return "true";
    }

    /** "true" when the first patient follows the second, else "false". */
    private String isSeguindo(SoapRequest r) {
        return String.valueOf(follows(r.integer("codpacienteseguidor"), r.integer("codpacienteseguido")));
    }

    /** [{codpaciente, nome}] of the patients this one follows, in the order they were followed. */
    private String getSeguidos(SoapRequest r) {
        int seguidor = r.integer("codpaciente");
        JsonArray out = new JsonArray();
        for (Map<String, Object> row : store.table("Seguidor")) {
            if (num(row, "codpacienteseguidor") == seguidor) {
                int seguido = num(row, "codpacienteseguido");
                Map<String, Object> paciente = store.find("Paciente", seguido);
                JsonObject o = new JsonObject();
                o.addProperty("codpaciente", seguido);
                o.addProperty("nome", paciente == null ? "" : text(paciente, "nome"));
                out.add(o);
            }
        }
        return Values.write(out);
    }

    /* ---- shared ---- */

    private boolean follows(int seguidor, int seguido) {
        for (Map<String, Object> row : store.table("Seguidor")) {
            if (num(row, "codpacienteseguidor") == seguidor && num(row, "codpacienteseguido") == seguido) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> existing(int codpaciente) {
        Map<String, Object> row = store.find("Paciente", codpaciente);
        if (row == null) {
            throw new BadRequest("Paciente inexistente: " + codpaciente);
        }
        return row;
    }

    /** The patient whose e-mail matches (trimmed, any case), or null. */
    static Map<String, Object> findByEmail(Store store, String email) {
        String wanted = email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
        if (wanted.isEmpty()) {
            return null;
        }
        for (Map<String, Object> row : store.table("Paciente")) {
            if (text(row, "email").trim().toLowerCase(Locale.ROOT).equals(wanted)) {
                return row;
            }
        }
        return null;
    }

    /** A patient as the app reads it, without the password; datanascimento as "dd/MM/yyyy" or "". */
    static JsonObject json(Map<String, Object> row) {
        JsonObject o = new JsonObject();
        o.addProperty("codpaciente", num(row, "codpaciente"));
        o.addProperty("nome", text(row, "nome"));
        o.addProperty("tipocadastro", num(row, "tipocadastro"));
        o.addProperty("useridpush", text(row, "useridpush"));
        o.addProperty("descricao", text(row, "descricao"));
        o.addProperty("sexo", num(row, "sexo"));
        o.addProperty("datanascimento", Values.slashDate(text(row, "datanascimento")));
        o.addProperty("medalha", num(row, "medalha"));
        o.addProperty("pais", text(row, "pais"));
        o.addProperty("estado", num(row, "estado"));
        o.addProperty("municipio", num(row, "municipio"));
        o.addProperty("telcelular", text(row, "telcelular"));
        o.addProperty("email", text(row, "email"));
        o.addProperty("datacadastro", text(row, "datacadastro"));
        return o;
    }
}
