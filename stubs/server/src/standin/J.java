// Stand-in for the app's server, not part of the app: its JSON object (a map with typed getters), reader and writer.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object kept as an insertion-ordered map with lenient typed getters, plus a
 * recursive-descent reader and a writer. parse walks the text with a one-element index array
 * shared by value, skip and expect. It turns objects into J, arrays into ArrayList, whole numbers
 * written without a dot and below Integer.MAX_VALUE in size into Integer, and other numbers into
 * Double. A missing or mistyped key gives an empty string from str, 0 from dbl and num, false from
 * bool, and null from obj and list. toString writes the map back as JSON through write.
 */
class J extends LinkedHashMap<String, Object> {
    J with(String k, Object v) {
        put(k, v);
        return this;
    }

    String str(String k) {
        Object v = get(k);
        return v == null ? "" : v.toString();
    }

    int num(String k) {
        return (int) dbl(k);
    }

    int num(String k, int def) {
        return get(k) == null ? def : num(k);
    }

    double dbl(String k) {
        Object v = get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return Double.parseDouble(str(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    boolean bool(String k) {
        Object v = get(k);
        return v instanceof Boolean ? (Boolean) v : num(k) != 0;
    }

    J obj(String k) {
        return get(k) instanceof J ? (J) get(k) : null;
    }

    @SuppressWarnings("unchecked")
    List<Object> list(String k) {
        return get(k) instanceof List ? (List<Object>) get(k) : null;
    }

    J copy() {
        J c = new J();
        c.putAll(this);
        return c;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, this);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e.getKey().toString());
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) sb.append(',');
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(v); // numbers, booleans, null
        }
    }

    /** Reads JSON text: objects become J, arrays lists; throws IllegalArgumentException on bad input. */
    static Object parse(String s) {
        int[] at = {0};
        Object v = value(s, at);
        skip(s, at);
        if (at[0] != s.length()) throw new IllegalArgumentException("JSON: trailing text at " + at[0]);
        return v;
    }

    static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) at[0]++;
    }

    static Object value(String s, int[] at) {
        skip(s, at);
        if (at[0] >= s.length()) throw new IllegalArgumentException("JSON: unexpected end");
        char c = s.charAt(at[0]);
        if (c == '{') {
            J o = new J();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') {
                at[0]++;
                return o;
            }
            while (true) {
                skip(s, at);
                String k = (String) value(s, at);
                skip(s, at);
                expect(s, at, ':');
                o.put(k, value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == '}') return o;
            }
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') {
                at[0]++;
                return l;
            }
            while (true) {
                l.add(value(s, at));
                skip(s, at);
                if (s.charAt(at[0]++) == ']') return l;
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char ch = s.charAt(at[0]);
                if (ch == '\\') {
                    char e = s.charAt(++at[0]);
                    if (e == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16));
                        at[0] += 4;
                    } else {
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    sb.append(ch);
                }
            }
            at[0]++;
            return sb.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String w = s.substring(start, at[0]);
        switch (w) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            default:
                try {
                    double d = Double.parseDouble(w);
                    return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE && !w.contains(".") ? (Object) (int) d : (Object) d;
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("JSON: bad value " + w);
                }
        }
    }

    static void expect(String s, int[] at, char c) {
        if (s.charAt(at[0]++) != c) throw new IllegalArgumentException("JSON: expected " + c + " at " + (at[0] - 1));
    }
}
