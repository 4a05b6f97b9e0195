package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the YAML of the url routing table into LinkedHashMap (mappings, in file order),
 * ArrayList (sequences) and scalars (Integer/Long, Double, Boolean, null or String).
 *
 * <p>Supported: block mappings and sequences nested by indentation ("key: value", "key:" with a
 * nested block, "- item", "- key: value" items), flow collections on one line ("[a, b]",
 * "{type: int, name: uid}"), single- and double-quoted strings, "#" comments, "---" and "..."
 * document markers. Anchors, tags, multi-line strings and multiple documents are not supported.
 */
public class YamlParser {

    private List<String> lines;
    private List<Integer> indents;
    private int pos;

    /**
     * The document's top-level value (a Map for the routing table); null for an empty document.
     *
     * @throws IllegalArgumentException on YAML it cannot read
     */
    public Object parse(String yaml) {
        lines = new ArrayList<>();
        indents = new ArrayList<>();
        pos = 0;
        for (String raw : yaml.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            if (raw.indexOf('\t') >= 0 && raw.trim().length() > 0 && raw.substring(0, indentOf(raw)).indexOf('\t') >= 0) {
                throw new IllegalArgumentException("tab in indentation: " + raw);
            }
            String line = stripComment(raw);
            String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.equals("---") || trimmed.equals("...")) {
                continue;
            }
            lines.add(trimmed);
            indents.add(indentOf(line));
        }
        if (lines.isEmpty()) {
            return null;
        }
        Object value = parseBlock(indents.get(0));
        if (pos < lines.size()) {
            throw new IllegalArgumentException("unexpected line: " + lines.get(pos));
        }
        return value;
    }

    private static int indentOf(String line) {
        int i = 0;
        while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) {
            i++;
        }
        return i;
    }

    /**
     * The line without its comment: a '#' at the start or after a blank, outside quotes.
     */
    static String stripComment(String line) {
        boolean single = false;
        boolean dbl = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'' && !dbl) {
                single = !single;
            } else if (c == '"' && !single && (i == 0 || line.charAt(i - 1) != '\\')) {
                dbl = !dbl;
            } else if (c == '#' && !single && !dbl && (i == 0 || Character.isWhitespace(line.charAt(i - 1)))) {
                return line.substring(0, i);
            }
        }
        return line;
    }

    private Object parseBlock(int indent) {
        String line = lines.get(pos);
        if (line.equals("-") || line.startsWith("- ")) {
            return parseSequence(indent);
        }
        if (findMappingColon(line) >= 0) {
            return parseMapping(indent);
        }
        pos++;
        return parseScalarOrFlow(line);
    }

    private List<Object> parseSequence(int indent) {
        List<Object> list = new ArrayList<>();
        while (pos < lines.size() && indents.get(pos) == indent) {
            String line = lines.get(pos);
            if (!(line.equals("-") || line.startsWith("- "))) {
                break;
            }
            String rest = line.length() > 1 ? line.substring(2).trim() : "";
            if (rest.isEmpty()) {
                pos++;
                if (pos < lines.size() && indents.get(pos) > indent) {
                    list.add(parseBlock(indents.get(pos)));
                } else {
                    list.add(null);
                }
            } else if (findMappingColon(rest) >= 0 && !isFlow(rest)) {
                // "- key: value": a mapping whose first entry shares the dash's line
                int itemIndent = indent + (line.length() - rest.length());
                lines.set(pos, rest);
                indents.set(pos, itemIndent);
                list.add(parseMapping(itemIndent));
            } else {
                pos++;
                list.add(parseScalarOrFlow(rest));
            }
        }
        return list;
    }

    private Map<String, Object> parseMapping(int indent) {
        Map<String, Object> map = new LinkedHashMap<>();
        while (pos < lines.size() && indents.get(pos) == indent) {
            String line = lines.get(pos);
            int colon = findMappingColon(line);
            if (colon < 0) {
                throw new IllegalArgumentException("expected \"key: value\": " + line);
            }
            String key = unquote(line.substring(0, colon).trim());
            String rest = line.substring(colon + 1).trim();
            pos++;
            if (!rest.isEmpty()) {
                map.put(key, parseScalarOrFlow(rest));
            } else if (pos < lines.size() && indents.get(pos) > indent) {
                map.put(key, parseBlock(indents.get(pos)));
            } else if (pos < lines.size() && indents.get(pos) == indent
                    && (lines.get(pos).equals("-") || lines.get(pos).startsWith("- "))) {
                // a sequence may sit at the key's own indentation
                map.put(key, parseSequence(indent));
            } else {
                map.put(key, null);
            }
        }
        if (pos < lines.size() && indents.get(pos) > indent) {
            throw new IllegalArgumentException("bad indentation: " + lines.get(pos));
        }
        return map;
    }

    private static boolean isFlow(String s) {
        return s.startsWith("[") || s.startsWith("{");
    }

    /**
     * Index of the ':' that ends a mapping key (followed by a blank or the line end, outside
     * quotes and brackets), or -1.
     */
    static int findMappingColon(String line) {
        if (isFlow(line)) {
            return -1;
        }
        boolean single = false;
        boolean dbl = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\'' && !dbl) {
                single = !single;
            } else if (c == '"' && !single) {
                dbl = !dbl;
            } else if (c == ':' && !single && !dbl && (i == line.length() - 1 || line.charAt(i + 1) == ' ')) {
                return i;
            }
        }
        return -1;
    }

    private Object parseScalarOrFlow(String text) {
        if (isFlow(text)) {
            int[] at = {0};
            Object value = parseFlow(text, at);
            skipBlanks(text, at);
            if (at[0] != text.length()) {
                throw new IllegalArgumentException("text after flow collection: " + text);
            }
            return value;
        }
        return scalar(text);
    }

    private Object parseFlow(String s, int[] at) {
        skipBlanks(s, at);
        char c = s.charAt(at[0]);
        if (c == '[') {
            at[0]++;
            List<Object> list = new ArrayList<>();
            skipBlanks(s, at);
            if (peek(s, at) == ']') {
                at[0]++;
                return list;
            }
            while (true) {
                list.add(parseFlow(s, at));
                skipBlanks(s, at);
                char n = next(s, at);
                if (n == ']') {
                    return list;
                }
                if (n != ',') {
                    throw new IllegalArgumentException("expected ',' or ']' in " + s);
                }
            }
        }
        if (c == '{') {
            at[0]++;
            Map<String, Object> map = new LinkedHashMap<>();
            skipBlanks(s, at);
            if (peek(s, at) == '}') {
                at[0]++;
                return map;
            }
            while (true) {
                String key = flowToken(s, at, true);
                skipBlanks(s, at);
                if (next(s, at) != ':') {
                    throw new IllegalArgumentException("expected ':' in " + s);
                }
                map.put(unquote(key), parseFlow(s, at));
                skipBlanks(s, at);
                char n = next(s, at);
                if (n == '}') {
                    return map;
                }
                if (n != ',') {
                    throw new IllegalArgumentException("expected ',' or '}' in " + s);
                }
            }
        }
        return scalar(flowToken(s, at, false));
    }

    private static String flowToken(String s, int[] at, boolean key) {
        skipBlanks(s, at);
        int start = at[0];
        char c = peek(s, at);
        if (c == '"' || c == '\'') {
            at[0]++;
            while (at[0] < s.length()) {
                char d = s.charAt(at[0]++);
                if (d == '\\' && c == '"') {
                    at[0]++;
                } else if (d == c) {
                    if (c == '\'' && at[0] < s.length() && s.charAt(at[0]) == '\'') {
                        at[0]++;
                        continue;
                    }
                    return s.substring(start, at[0]);
                }
            }
            throw new IllegalArgumentException("unclosed quote in " + s);
        }
        while (at[0] < s.length()) {
            char d = s.charAt(at[0]);
            if (d == ',' || d == ']' || d == '}' || (key && d == ':')) {
                break;
            }
            at[0]++;
        }
        return s.substring(start, at[0]).trim();
    }

    private static void skipBlanks(String s, int[] at) {
        while (at[0] < s.length() && s.charAt(at[0]) == ' ') {
            at[0]++;
        }
    }

    private static char peek(String s, int[] at) {
        if (at[0] >= s.length()) {
            throw new IllegalArgumentException("unexpected end of " + s);
        }
        return s.charAt(at[0]);
    }

    private static char next(String s, int[] at) {
        char c = peek(s, at);
        at[0]++;
        return c;
    }

    /**
     * A plain or quoted scalar: quoted text stays a String; otherwise null/~, true/false,
     * integers (Integer, or Long when too large; 0x hex), decimals (Double), else the text.
     */
    static Object scalar(String text) {
        String t = text.trim();
        if (t.isEmpty()) {
            return null;
        }
        char c = t.charAt(0);
        if (c == '"' || c == '\'') {
            return unquote(t);
        }
        switch (t) {
            case "~":
            case "null":
            case "Null":
            case "NULL":
                return null;
            case "true":
            case "True":
            case "TRUE":
                return Boolean.TRUE;
            case "false":
            case "False":
            case "FALSE":
                return Boolean.FALSE;
            default:
                break;
        }
        try {
            if (t.matches("[-+]?0x[0-9a-fA-F]+")) {
                boolean neg = t.startsWith("-");
                long v = Long.parseLong(t.replaceFirst("^[-+]?0x", ""), 16);
                return narrow(neg ? -v : v);
            }
            if (t.matches("[-+]?[0-9]+")) {
                return narrow(Long.parseLong(t.startsWith("+") ? t.substring(1) : t));
            }
            if (t.matches("[-+]?([0-9]*\\.[0-9]+|[0-9]+\\.[0-9]*)([eE][-+]?[0-9]+)?")) {
                return Double.parseDouble(t);
            }
        } catch (NumberFormatException e) {
            // too large: kept as text
        }
        return t;
    }

    private static Object narrow(long v) {
        if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            return (int) v;
        }
        return v;
    }

    /**
     * Text of a quoted scalar ('' in single quotes is one quote; \" \\ \n \t escapes in double
     * quotes); other text is returned trimmed.
     */
    static String unquote(String text) {
        String t = text.trim();
        if (t.length() >= 2 && t.charAt(0) == '\'' && t.charAt(t.length() - 1) == '\'') {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        if (t.length() >= 2 && t.charAt(0) == '"' && t.charAt(t.length() - 1) == '"') {
            StringBuilder sb = new StringBuilder();
            String body = t.substring(1, t.length() - 1);
            for (int i = 0; i < body.length(); i++) {
                char c = body.charAt(i);
                if (c == '\\' && i + 1 < body.length()) {
                    char e = body.charAt(++i);
                    switch (e) {
                        case 'n':
                            sb.append('\n');
                            break;
                        case 't':
                            sb.append('\t');
                            break;
                        case '"':
                        case '\\':
                        case '/':
                            sb.append(e);
                            break;
                        default:
                            sb.append('\\').append(e);
                            break;
                    }
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return t;
    }
}
