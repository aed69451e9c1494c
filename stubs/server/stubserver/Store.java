/*
 * Stand-in for the app's web service: everything the service stores, in memory. Each table is a
 * list of rows; a row is a map from column name (the JSON key the app uses) to an Integer, a
 * String, a byte[] (photos) or a List (an alarm's times). Tables with a key column number new
 * rows 1, 2, 3... (after the highest key already there). The outbox holds the mail that
 * Email_Manager would have sent.
 *
 * Content that only the server writes (blog posts and their authors, articles, videos, support
 * messages) is loaded from data.json; every other table starts empty.
 *
 * The public methods are for tests and people: they lock the store and return copies. The
 * operations use the package-private ones while StubServer holds the lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** Where data.json is looked for when it is not on the class path (relative to the working directory). */
    static final String DATA_FILE = "stubs/server/stubserver/data.json";
    /** A system property that names another data file. */
    static final String DATA_PROPERTY = "stubserver.data";

    private static final class Table {
        final String key;
        final List<Map<String, Object>> rows = new ArrayList<>();
        int lastKey;

        Table(String key) {
            this.key = key;
        }
    }

    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final List<Mail> outbox = new ArrayList<>();

    Store() {
        define("Paciente", "codpaciente");
        define("Seguidor", null);
        define("Post", "codpost");
        define("Comentario", "codcomentario");
        define("Curtida", null);
        define("DiarioPost", "coddiariopost");
        define("DiarioCurtida", null);
        define("RegistroDiario", "codregistro");
        define("Alarme", "codalarme");
        define("Autor", "codautor");
        define("BlogPost", "codblogpost");
        define("Artigo", "codartigo");
        define("Video", "codvideo");
        define("VideoLog", "codvideolog");
        define("Mensagem", "codmensagem");
        define("PacientePermissao", null);
        define("PacienteTipoCancer", null);
        define("BlogKPI", "codblogkpi");
        define("FerramentasKPI", null);
        define("FunilCadastroKPI", "codinteracao");
    }

    private void define(String name, String key) {
        tables.put(name, new Table(key));
    }

    /* ---- public: for tests and people ---- */

    /** Copies of a table's rows, in the order they were stored. */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> copy = new ArrayList<>();
        for (Map<String, Object> row : get(table).rows) {
            copy.add(new LinkedHashMap<>(row));
        }
        return copy;
    }

    /** A copy of the row with the given key, or null. */
    public synchronized Map<String, Object> row(String table, int key) {
        Map<String, Object> row = find(table, key);
        return row == null ? null : new LinkedHashMap<>(row);
    }

    /**
     * Stores a row (e.g. a support message a test wants the app to fetch). Unless it already has
     * one, it gets the table's next key. Returns the key (0 for a table without keys).
     */
    public synchronized int insert(String table, Map<String, Object> values) {
        Map<String, Object> row;
        try {
            row = add(table, new LinkedHashMap<>(values));
        } catch (BadRequest e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        String key = get(table).key;
        return key == null ? 0 : Values.num(row, key);
    }

    /** A copy of the outbox, oldest mail first. */
    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /* ---- package: for the operations (the caller holds the lock) ---- */

    /** The live rows of a table. */
    List<Map<String, Object>> table(String name) {
        return get(name).rows;
    }

    /** The live row with the given key, or null. */
    Map<String, Object> find(String table, int key) {
        Table t = get(table);
        for (Map<String, Object> row : t.rows) {
            if (Values.num(row, t.key) == key) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row, giving it the next key when the table has keys and the row has none; returns it. */
    Map<String, Object> add(String table, Map<String, Object> row) {
        Table t = get(table);
        if (t.key != null) {
            int key = row.get(t.key) == null ? t.lastKey + 1 : Values.num(row, t.key);
            if (key <= 0 || find(table, key) != null) {
                throw new BadRequest("Chave inválida ou repetida em " + table + ": " + key);
            }
            row.put(t.key, key);
            t.lastKey = Math.max(t.lastKey, key);
        }
        t.rows.add(row);
        return row;
    }

    void mail(String recipient, String subject, String body) {
        outbox.add(new Mail(recipient, subject, body, Values.now()));
    }

    private Table get(String name) {
        Table t = tables.get(name);
        if (t == null) {
            throw new IllegalArgumentException("No table " + name + "; tables: " + tables.keySet());
        }
        return t;
    }

    /* ---- data.json ---- */

    /**
     * Loads the data file: the system property stubserver.data if set, else stubserver/data.json on
     * the class path, else stubs/server/stubserver/data.json under the working directory or one of
     * its parents.
     */
    void loadData() {
        String text;
        try {
            text = readDataFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stand-in server's data.json: " + e.getMessage(), e);
        }
        loadData(text);
    }

    /** Loads data text: an object whose keys are table names and whose values are arrays of rows. */
    synchronized void loadData(String json) {
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (entry.getKey().startsWith("_")) {
                continue; // a comment
            }
            get(entry.getKey());
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> row = (Map<String, Object>) plain(element);
                add(entry.getKey(), row);
            }
        }
    }

    private static String readDataFile() throws IOException {
        String property = System.getProperty(DATA_PROPERTY);
        if (property != null && !property.isEmpty()) {
            return new String(Files.readAllBytes(Paths.get(property)), StandardCharsets.UTF_8);
        }
        try (InputStream in = Store.class.getResourceAsStream("/stubserver/data.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve(DATA_FILE);
            if (Files.isRegularFile(file)) {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("not on the class path (/stubserver/data.json) nor found as " + DATA_FILE
                + " under " + Paths.get("").toAbsolutePath() + "; set -D" + DATA_PROPERTY + "=<file>");
    }

    /** JSON to plain values: whole numbers become Integer, objects LinkedHashMap, arrays ArrayList. */
    private static Object plain(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                map.put(e.getKey(), plain(e.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : (JsonArray) element) {
                list.add(plain(e));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            double d = primitive.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (Object) (int) d : (Object) d;
        }
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean() ? 1 : 0;
        }
        return primitive.getAsString();
    }
}
