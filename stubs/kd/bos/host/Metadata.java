// Stand-in for the host platform: reads a form's metadata (fields, entries, plug-ins, operations) from metadata/<formId>.json.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;

public class Metadata {

    private static final Map<String, Metadata> CACHE = new HashMap<>();

    final boolean exists;
    final String entity;
    final String table;
    final List<String> plugins = new ArrayList<>();
    final List<String> listPlugins = new ArrayList<>();
    final Map<String, Object> filterColumns = new LinkedHashMap<>();
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, Map<String, String>> entries = new LinkedHashMap<>();
    final Map<String, Object> defaults = new HashMap<>();
    final Map<String, String> controls = new HashMap<>();
    final Map<String, Map<String, Object>> operations = new HashMap<>();

    @SuppressWarnings("unchecked")
    private Metadata(String formId) {
        Map<String, Object> json = new HashMap<>();
        try (InputStream in = Metadata.class.getResourceAsStream("/metadata/" + formId + ".json")) {
            if (in != null) {
                json = new ObjectMapper().readValue(in, Map.class);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        exists = !json.isEmpty();
        if (json.containsKey("extends")) {
            Metadata base = of((String) json.get("extends"));
            fields.putAll(base.fields);
            entries.putAll(base.entries);
            defaults.putAll(base.defaults);
            operations.putAll(base.operations);
            filterColumns.putAll(base.filterColumns);
        }
        entity = (String) json.getOrDefault("entity", formId);
        table = (String) json.getOrDefault("table", entity);
        plugins.addAll((List<String>) json.getOrDefault("plugins", List.of()));
        listPlugins.addAll((List<String>) json.getOrDefault("listPlugins", List.of()));
        filterColumns.putAll((Map<String, Object>) json.getOrDefault("filterColumns", Map.of()));
        fields.putAll((Map<String, String>) json.getOrDefault("fields", Map.of()));
        entries.putAll((Map<String, Map<String, String>>) json.getOrDefault("entries", Map.of()));
        defaults.putAll((Map<String, Object>) json.getOrDefault("defaults", Map.of()));
        controls.putAll((Map<String, String>) json.getOrDefault("controls", Map.of()));
        operations.putAll((Map<String, Map<String, Object>>) json.getOrDefault("operations", Map.of()));
    }

    public static synchronized Metadata of(String formId) {
        Metadata meta = CACHE.get(formId);
        if (meta == null) {
            meta = new Metadata(formId);
            CACHE.put(formId, meta);
        }
        return meta;
    }

    /** The entry that holds the field, or null for a header field. */
    String entryOf(String field) {
        return entries.entrySet().stream().filter(e -> e.getValue().containsKey(field))
                .map(Map.Entry::getKey).findFirst().orElse(null);
    }

    String typeOf(String field) {
        String entry = entryOf(field);
        return entry == null ? fields.get(field) : entries.get(entry).get(field);
    }

    DynamicObject newObject() {
        DynamicObject object = new DynamicObject(new MainEntityType(entity));
        fields.keySet().forEach(f -> object.set(f, convert(f, defaults.get(f))));
        return object;
    }

    DynamicObject newRow(String entry) {
        DynamicObject row = new DynamicObject(new MainEntityType(entry));
        entries.get(entry).keySet().forEach(f -> row.set(f, convert(f, defaults.get(f))));
        return row;
    }

    /** Converts every declared field of the object and its entry rows to the field's type, references as stored now. */
    void normalise(DynamicObject object) {
        fields.keySet().forEach(f -> object.set(f, convert(f, current(object.get(f)))));
        entries.forEach((entry, entryFields) -> {
            DynamicObjectCollection rows = object.getDynamicObjectCollection(entry);
            rows.forEach(row -> entryFields.keySet().forEach(f -> row.set(f, convert(f, current(row.get(f))))));
        });
    }

    /** A reference as its row is stored now; any other value, or a reference not stored, as it is. */
    private static Object current(Object value) {
        DynamicObject reference = value instanceof DynamicObject ? (DynamicObject) value : null;
        DynamicObject stored = reference == null ? null : Store.load(reference.getDataEntityType().getName(), reference.getPkValue());
        return stored == null ? value : stored;
    }

    /** Converts a value to the field's type; a base-data reference given by pk is loaded from the store. */
    Object convert(String field, Object value) {
        String type = typeOf(field);
        boolean blank = value == null || "".equals(value);
        if (type == null) {
            return value;
        }
        switch (type) {
            case "text":
                return value == null ? null : value.toString();
            case "decimal":
                return blank ? BigDecimal.ZERO : value instanceof BigDecimal ? value : new BigDecimal(value.toString());
            case "integer":
                Object number = value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
                return number == null || "".equals(number) ? 0L : new BigDecimal(number.toString()).longValue();
            case "boolean":
                return value instanceof Boolean ? value : "1".equals(value) || "true".equals(value);
            case "date":
                return blank || value instanceof Date ? (blank ? null : value) : parseDate(value.toString());
            default:
                return blank || value instanceof DynamicObject ? (blank ? null : value) : Store.load(type, value);
        }
    }

    private static Date parseDate(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Creates a plug-in by its class name. */
    @SuppressWarnings("unchecked")
    static <T> T instance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
