// Stand-in for the Gigya socialize SDK (not served here), written from its callers.
package com.gigya.socialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON-like map: values are null, String, Boolean, Number, GSObject or a list of those. It is
 * Serializable so that it can travel in a Bundle.
 */
public class GSObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> map = new LinkedHashMap<>();

    public GSObject() {
    }

    /** Collections are stored as lists; other values as given. */
    public void put(String key, Object value) {
        if (value instanceof Collection) {
            value = new ArrayList<Object>((Collection<?>) value);
        }
        map.put(key, value);
    }

    public String getString(String key) throws GSKeyNotFoundException {
        Object v = get(key);
        return v == null ? null : String.valueOf(v);
    }

    public String getString(String key, String defaultValue) {
        Object v = map.get(key);
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getInt(String key, int defaultValue) {
        Object v = map.get(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public boolean getBool(String key, boolean defaultValue) {
        Object v = map.get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            return Boolean.parseBoolean((String) v);
        }
        return defaultValue;
    }

    public GSObject getObject(String key) throws GSKeyNotFoundException {
        Object v = get(key);
        if (v != null && !(v instanceof GSObject)) {
            throw new GSKeyNotFoundException("Key " + key + " is not an object");
        }
        return (GSObject) v;
    }

    public GSObject getObject(String key, GSObject defaultValue) {
        Object v = map.get(key);
        return v instanceof GSObject ? (GSObject) v : defaultValue;
    }

    private Object get(String key) throws GSKeyNotFoundException {
        if (!map.containsKey(key)) {
            throw new GSKeyNotFoundException("GSObject does not contain a value for key " + key);
        }
        return map.get(key);
    }

    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof GSObject) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((GSObject) v).map.entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, e.getKey());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            quote(sb, String.valueOf(v));
        }
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
