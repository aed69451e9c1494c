/*
 * Stand-in for the app's web service: the patient's tools and settings, and the usage counters.
 * Alarme_Manager (medicine/appointment alarms with their times), PacientePermissao_Manager
 * (whether the diary is shown to others), PacienteTipoCancer_Manager (the patient's cancer
 * types), Blog_KPI_Manager, Ferramentas_KPI_Manager and FunilCadastro_KPI_Manager (usage
 * records, stored as sent).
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ToolOps {

    /** The diary permission of a patient who never set one (the app's own default is "shown"). */
    static final int DIARIO_DEFAULT = 1;

    private final Store store;

    private ToolOps(Store store) {
        this.store = store;
    }

    static void register(Map<String, Operation> ops, Store store) {
        ToolOps t = new ToolOps(store);
        ops.put("Alarme_Manager/getAlarmes", t::getAlarmes);
        ops.put("Alarme_Manager/setAlarme", t::setAlarme);
        ops.put("Alarme_Manager/updateAlarme", t::updateAlarme);
        ops.put("Alarme_Manager/removeAlarme", t::removeAlarme);
        ops.put("PacientePermissao_Manager/getPacientePermissao", t::getPacientePermissao);
        ops.put("PacientePermissao_Manager/updatePacientePermissao", t::updatePacientePermissao);
        ops.put("PacienteTipoCancer_Manager/setPacienteTipoCadastro", t::setPacienteTipoCadastro);
        ops.put("PacienteTipoCancer_Manager/getPacienteTipoCancer", t::getPacienteTipoCancer);
        ops.put("Blog_KPI_Manager/insertBlogKPI", t::insertBlogKPI);
        ops.put("Ferramentas_KPI_Manager/updateFerramentasKPI", t::updateFerramentasKPI);
        ops.put("FunilCadastro_KPI_Manager/insertOrUpdateFunilCadastroKPI", t::insertOrUpdateFunilCadastroKPI);
    }

    /* ---- Alarme_Manager ---- */

    /** The patient's alarms, oldest code first, each with its times. */
    private String getAlarmes(SoapRequest r) {
        int codpaciente = r.integer("codpaciente");
        JsonArray out = new JsonArray();
        for (Map<String, Object> alarme : store.table("Alarme")) {
            if (num(alarme, "codpaciente") != codpaciente) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("codalarme", num(alarme, "codalarme"));
            o.addProperty("tipoalarme", num(alarme, "tipoalarme"));
            o.addProperty("descricao", text(alarme, "descricao"));
            o.addProperty("intervalodias", num(alarme, "intervalodias"));
            o.addProperty("datainicio", text(alarme, "datainicio"));
            JsonArray horarios = new JsonArray();
            for (Object h : (List<?>) alarme.get("alarmehorario")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> horario = (Map<String, Object>) h;
                JsonObject ho = new JsonObject();
                ho.addProperty("hora", num(horario, "hora"));
                ho.addProperty("minuto", num(horario, "minuto"));
                horarios.add(ho);
            }
            o.add("alarmehorario", horarios);
            out.add(o);
        }
        return Values.write(out);
    }

    /**
     * listalarme = the app's new alarms (negative local codalarme) -> the server's new codalarme of
     * each, as strings, same length and order. The local code is kept as "codalarmeapp".
     */
    private String setAlarme(SoapRequest r) {
        JsonArray in = r.jsonArray("listalarme");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            JsonObject item = Values.objectAt(in, i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("codpaciente", existingPatient(reqInt(item, "codpaciente")));
            row.put("codalarmeapp", optInt(item, "codalarme", 0));
            fillAlarme(row, item);
            rows.add(row);
        }
        List<Integer> ids = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            ids.add(num(store.add("Alarme", row), "codalarme"));
        }
        return Values.idArray(ids);
    }

    /** listalarme = changed alarms (their server codalarme) -> "true"; all must exist. */
    private String updateAlarme(SoapRequest r) {
        JsonArray in = r.jsonArray("listalarme");
        List<Map<String, Object>> targets = new ArrayList<>();
        List<Map<String, Object>> changes = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            JsonObject item = Values.objectAt(in, i);
            int code = reqInt(item, "codalarme");
            Map<String, Object> alarme = store.find("Alarme", code);
            if (alarme == null) {
                throw new BadRequest("Alarme inexistente: " + code);
            }
            Map<String, Object> change = new LinkedHashMap<>();
            fillAlarme(change, item);
            targets.add(alarme);
            changes.add(change);
        }
        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).putAll(changes.get(i));
        }
        return "true";
    }

    private void fillAlarme(Map<String, Object> row, JsonObject item) {
        row.put("tipoalarme", reqInt(item, "tipoalarme"));
        row.put("descricao", optString(item, "descricao", ""));
        row.put("intervalodias", optInt(item, "intervalodias", 0));
        String inicio = Values.isoDate(reqString(item, "datainicio"), "datainicio");
        if (inicio.isEmpty()) {
            throw new BadRequest("datainicio vazia");
        }
        row.put("datainicio", inicio);
        List<Map<String, Object>> horarios = new ArrayList<>();
        if (has(item, "alarmehorario")) {
            JsonElement list = item.get("alarmehorario");
            if (!list.isJsonArray()) {
                throw new BadRequest("alarmehorario deve ser uma lista");
            }
            JsonArray array = list.getAsJsonArray();
            for (int j = 0; j < array.size(); j++) {
                JsonObject h = Values.objectAt(array, j);
                int hora = reqInt(h, "hora");
                int minuto = reqInt(h, "minuto");
                if (hora < 0 || hora > 23 || minuto < 0 || minuto > 59) {
                    throw new BadRequest("Horário inválido: " + hora + ":" + minuto);
                }
                Map<String, Object> horario = new LinkedHashMap<>();
                horario.put("hora", hora);
                horario.put("minuto", minuto);
                horarios.add(horario);
            }
        }
        row.put("alarmehorario", horarios);
    }

    /** "true", also when the alarm was already gone. */
    private String removeAlarme(SoapRequest r) {
        int code = r.integer("codalarme");
        store.table("Alarme").removeIf(a -> num(a, "codalarme") == code);
        return "true";
    }

    /* ---- PacientePermissao_Manager ---- */

    /** {codpaciente, diario} as stored, or the default for a patient who never set it. */
    private String getPacientePermissao(SoapRequest r) {
        int codpaciente = r.integer("codpaciente");
        JsonObject o = new JsonObject();
        o.addProperty("codpaciente", codpaciente);
        o.addProperty("diario", diario(store, codpaciente));
        return Values.write(o);
    }

    /** pacientepermissao = {codpaciente, diario 0/1} -> "true". */
    private String updatePacientePermissao(SoapRequest r) {
        JsonObject in = r.jsonObject("pacientepermissao");
        int codpaciente = existingPatient(reqInt(in, "codpaciente"));
        int diario = reqInt(in, "diario") > 0 ? 1 : 0;
        Map<String, Object> row = permissao(store, codpaciente);
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("codpaciente", codpaciente);
            store.add("PacientePermissao", row);
        }
        row.put("diario", diario);
        return "true";
    }

    /** The patient's diary permission (1: others see the diary), or the default without a row. */
    static int diario(Store store, int codpaciente) {
        Map<String, Object> row = permissao(store, codpaciente);
        return row == null ? DIARIO_DEFAULT : num(row, "diario");
    }

    private static Map<String, Object> permissao(Store store, int codpaciente) {
        for (Map<String, Object> row : store.table("PacientePermissao")) {
            if (num(row, "codpaciente") == codpaciente) {
                return row;
            }
        }
        return null;
    }

    /* ---- PacienteTipoCancer_Manager ---- */

    /** codpaciente and listpactipocancer = [{codtipocancer, descricao}] replace the patient's list; "true". */
    private String setPacienteTipoCadastro(SoapRequest r) {
        int codpaciente = existingPatient(r.integer("codpaciente"));
        JsonArray in = r.jsonArray("listpactipocancer");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            JsonObject item = Values.objectAt(in, i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("codpaciente", codpaciente);
            row.put("codtipocancer", reqInt(item, "codtipocancer"));
            row.put("descricao", optString(item, "descricao", ""));
            rows.add(row);
        }
        store.table("PacienteTipoCancer").removeIf(row -> num(row, "codpaciente") == codpaciente);
        for (Map<String, Object> row : rows) {
            store.add("PacienteTipoCancer", row);
        }
        return "true";
    }

    private String getPacienteTipoCancer(SoapRequest r) {
        int codpaciente = r.integer("codpaciente");
        JsonArray out = new JsonArray();
        for (Map<String, Object> row : store.table("PacienteTipoCancer")) {
            if (num(row, "codpaciente") == codpaciente) {
                JsonObject o = new JsonObject();
                o.addProperty("codpaciente", codpaciente);
                o.addProperty("codtipocancer", num(row, "codtipocancer"));
                o.addProperty("descricao", text(row, "descricao"));
                out.add(o);
            }
        }
        return Values.write(out);
    }

    /* ---- the usage counters (any codpaciente, 0 = not logged in) ---- */

    /** listblogkpi = [{codpaciente, nomepaciente, codartigoblog, tituloartigo, sistemaoperacional, timespend, data}] -> "true". */
    private String insertBlogKPI(SoapRequest r) {
        JsonArray in = r.jsonArray("listblogkpi");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < in.size(); i++) {
            JsonObject item = Values.objectAt(in, i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("codpaciente", reqInt(item, "codpaciente"));
            row.put("nomepaciente", optString(item, "nomepaciente", ""));
            row.put("codartigoblog", reqInt(item, "codartigoblog"));
            row.put("tituloartigo", optString(item, "tituloartigo", ""));
            row.put("sistemaoperacional", optString(item, "sistemaoperacional", ""));
            row.put("timespend", reqInt(item, "timespend"));
            row.put("data", optString(item, "data", ""));
            rows.add(row);
        }
        for (Map<String, Object> row : rows) {
            store.add("BlogKPI", row);
        }
        return "true";
    }

    /** ferramentaskpi = {codpaciente, registrodiario, alarme, mapa} replaces that patient's row; "true". */
    private String updateFerramentasKPI(SoapRequest r) {
        JsonObject in = r.jsonObject("ferramentaskpi");
        int codpaciente = reqInt(in, "codpaciente");
        Map<String, Object> row = null;
        for (Map<String, Object> existing : store.table("FerramentasKPI")) {
            if (num(existing, "codpaciente") == codpaciente) {
                row = existing;
            }
        }
        if (row == null) {
            row = new LinkedHashMap<>();
            row.put("codpaciente", codpaciente);
            store.add("FerramentasKPI", row);
        }
        row.put("registrodiario", optInt(in, "registrodiario", 0));
        row.put("alarme", optInt(in, "alarme", 0));
        row.put("mapa", optInt(in, "mapa", 0));
        row.put("dataatualizacao", Values.now());
        return "true";
    }

    /**
     * funilcadastrokpi = {codinteracao (once known), splash, introducao, login, cadastro,
     * pularcadastro} -> the codinteracao: the same one when it is known here, else a new one.
     */
    private String insertOrUpdateFunilCadastroKPI(SoapRequest r) {
        JsonObject in = r.jsonObject("funilcadastrokpi");
        Map<String, Object> row = has(in, "codinteracao")
                ? store.find("FunilCadastroKPI", reqInt(in, "codinteracao")) : null;
        Map<String, Object> values = new LinkedHashMap<>();
        for (String step : new String[] {"splash", "introducao", "login", "cadastro", "pularcadastro"}) {
            values.put(step, optInt(in, step, 0));
        }
        values.put("dataatualizacao", Values.now());
        if (row == null) {
            row = store.add("FunilCadastroKPI", values);
        } else {
            row.putAll(values);
        }
        return String.valueOf(num(row, "codinteracao"));
    }

    private int existingPatient(int codpaciente) {
        if (store.find("Paciente", codpaciente) == null) {
            throw new BadRequest("Paciente inexistente: " + codpaciente);
        }
        return codpaciente;
    }
}
