// Stand-in for the Firebase Realtime Database SDK (in-memory, for running and testing the app without the service).
package com.google.firebase.database;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One tree per process. A node is a leaf (String, Boolean, Long, Double) or a TreeMap of non-empty
 * children in key order; nulls and empty maps are never stored. The tree starts with the reference
 * data of jobskills-dados.json from the class path.
 */
@SuppressWarnings("unchecked")
public class FirebaseDatabase {
    private static final String SHIPPED_DATA = "/jobskills-dados.json";

    /** Keys that read as 32-bit integers come first, numerically; the rest follow as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    /** Maps objects to trees and back: @Exclude fields skipped, Date as epoch millis, enums by name. */
    static final Gson GSON = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
                @Override
                public void write(JsonWriter out, Date date) throws IOException {
                    out.value(date.getTime());
                }

                @Override
                public Date read(JsonReader in) throws IOException {
                    return new Date(in.nextLong());
                }
            }.nullSafe())
            .create();

    private static final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    static {
        reset();
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    /** Puts the whole tree back to the shipped reference data (tests share one JVM). */
    public static synchronized void reset() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream(SHIPPED_DATA)) {
            root.clear();
            root.putAll((Map<String, Object>) toNode(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A copy of the node at path, or null; later writes do not reach it. */
    static synchronized Object read(List<String> path) {
        Object node = root.isEmpty() ? null : root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Replaces the node at path; null removes it, and parents left empty go with it. */
    static synchronized void write(List<String> path, Object node) {
        if (path.isEmpty()) {
            root.clear();
            if (node instanceof Map) root.putAll((Map<String, Object>) node);
        } else {
            put(root, path, 0, node);
        }
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        if (!(node instanceof TreeMap)) {
            if (value == null) return node;
            node = new TreeMap<String, Object>(KEY_ORDER);
        }
        TreeMap<String, Object> map = (TreeMap<String, Object>) node;
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** Turns JSON into a node: arrays become children "0".."n-1", numbers Long when integral. */
    static Object toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) return null;
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) return primitive.getAsBoolean();
            if (primitive.isString()) return primitive.getAsString();
            return toNumber(primitive.getAsNumber());
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                Object child = toNode(array.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object child = toNode(entry.getValue());
                if (child != null) map.put(entry.getKey(), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static Object toNumber(Number number) {
        try {
            return Long.parseLong(number.toString());
        } catch (NumberFormatException e) {
            double d = number.doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.2e18) return (long) d;
            return d;
        }
    }

    /** The plain value of a node: leaves as they are, List for children "0".."n-1", else Map. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        boolean isList = true;
        for (int i = 0; i < map.size() && isList; i++) {
            isList = map.containsKey(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < map.size(); i++) list.add(toPlain(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? (int) n : null;
    }
}
