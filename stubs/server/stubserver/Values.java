/*
 * Stand-in for the app's web service: small helpers shared by the operations. They read JSON
 * request fields leniently (an int may come as a number or as numeric text), read stored rows,
 * write JSON replies with Gson, and handle the date texts the app sends and expects.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Values {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private Values() {
    }

    /* ---- JSON replies ---- */

    static String write(JsonElement element) {
        return GSON.toJson(element);
    }

    /** A JSON array of the given ids as strings, e.g. ["120","121"] (the app reads getString(i)). */
    static String idArray(List<Integer> ids) {
        JsonArray array = new JsonArray();
        for (Integer id : ids) {
            array.add(String.valueOf(id));
        }
        return write(array);
    }

    /* ---- JSON request fields ---- */

    static boolean has(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull();
    }

    /** A required int field: a JSON number, numeric text or a boolean (1/0). */
    static int reqInt(JsonObject object, String key) {
        if (!has(object, key)) {
            throw new BadRequest("Campo obrigatório ausente: " + key);
        }
        return toInt(object.get(key), key);
    }

    static int optInt(JsonObject object, String key, int fallback) {
        return has(object, key) ? toInt(object.get(key), key) : fallback;
    }

    /** A text field; numbers and booleans give their text, a missing or null field the fallback. */
    static String optString(JsonObject object, String key, String fallback) {
        if (!has(object, key)) {
            return fallback;
        }
        JsonElement value = object.get(key);
        if (!value.isJsonPrimitive()) {
            throw new BadRequest("O campo " + key + " deve ser texto");
        }
        return value.getAsString();
    }

    static String reqString(JsonObject object, String key) {
        if (!has(object, key)) {
            throw new BadRequest("Campo obrigatório ausente: " + key);
        }
        return optString(object, key, "");
    }

    static JsonObject objectAt(JsonArray array, int index) {
        JsonElement element = array.get(index);
        if (!element.isJsonObject()) {
            throw new BadRequest("O item " + index + " da lista não é um objeto JSON");
        }
        return element.getAsJsonObject();
    }

    private static int toInt(JsonElement value, String key) {
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean() ? 1 : 0;
            }
            try {
                if (primitive.isNumber()) {
                    double number = primitive.getAsDouble();
                    if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                        return (int) number;
                    }
                } else {
                    return Integer.parseInt(primitive.getAsString().trim());
                }
            } catch (NumberFormatException e) {
                // falls through to the refusal
            }
        }
        throw new BadRequest("O campo " + key + " deve ser um número inteiro");
    }

    /* ---- stored rows ---- */

    static int num(Map<String, Object> row, String column) {
        Object value = row.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return Integer.parseInt(((String) value).trim());
        }
        return 0;
    }

    static String text(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? "" : value.toString();
    }

    /**
     * The rows that pass the filter and whose key is strictly below `below`, highest key first, at
     * most `size` of them: the paging the app uses (first page below Integer.MAX_VALUE).
     */
    static List<Map<String, Object>> page(List<Map<String, Object>> rows, String key, int below, int size,
            Predicate<Map<String, Object>> filter) {
        if (size < 0) {
            throw new BadRequest("quantidade não pode ser negativa");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (num(row, key) < below && filter.test(row)) {
                result.add(row);
            }
        }
        result.sort(Comparator.comparingInt((Map<String, Object> row) -> num(row, key)).reversed());
        return result.size() > size ? new ArrayList<>(result.subList(0, size)) : result;
    }

    /** The rows whose text column is greater than `after` (compared as text), in that column's order. */
    static List<Map<String, Object>> changedAfter(List<Map<String, Object>> rows, String column, String after) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (text(row, column).compareTo(after) > 0) {
                result.add(row);
            }
        }
        result.sort(Comparator.comparing((Map<String, Object> row) -> text(row, column)));
        return result;
    }

    /* ---- dates ---- */

    /** Now, as "yyyy-MM-dd HH:mm:ss" in this machine's time zone. */
    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    /**
     * A date sent by the app, as "yyyy-MM-dd": it accepts "yyyy-MM-dd" (also followed by a time) and
     * "dd/MM/yyyy"; "" stays "". Anything else is refused.
     */
    static String isoDate(String text, String field) {
        String value = text == null ? "" : text.trim();
        if (value.isEmpty()) {
            return "";
        }
        try {
            if (value.contains("/")) {
                return LocalDate.parse(value, SLASH).toString();
            }
            return LocalDate.parse(value.length() > 10 ? value.substring(0, 10) : value).toString();
        } catch (DateTimeParseException e) {
            throw new BadRequest("Data inválida em " + field + ": " + value);
        }
    }

    /** A stored "yyyy-MM-dd" as "dd/MM/yyyy"; "" stays "". */
    static String slashDate(String iso) {
        if (iso == null || iso.isEmpty()) {
            return "";
        }
        return LocalDate.parse(iso).format(SLASH);
    }
}
