// Stand-in for the device's media store: the WHERE and ORDER BY clauses of its queries, parsed and applied to rows.
package mediastore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A selection in the forms that queries on the media store use: comparisons (=, ==, !=, <>, <, <=,
 * >, >=), LIKE (% and _, case-insensitive), IN (...), joined by AND and OR, with parentheses. The
 * operands are column names, numbers, quoted strings and ? arguments. As in SQLite, a NULL operand
 * makes a comparison false, and two values that both read as numbers compare as numbers. Anything
 * else throws IllegalArgumentException, as a bad clause fails on the device.
 */
final class Selection {

    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:('(?:[^']|'')*')|(<=|>=|<>|!=|==|[=<>(),?])|([A-Za-z_][A-Za-z0-9_.]*)|(-?\\d+(?:\\.\\d+)?))");

    private static final Pattern NUMBER = Pattern.compile("-?\\d+(?:\\.\\d+)?");

    private final String text;
    private final List<String> tokens = new ArrayList<>();
    private final String[] args;
    private int pos;
    private int argIndex;

    private Selection(String text, String[] args) {
        this.text = text;
        this.args = args == null ? new String[0] : args;
        Matcher m = TOKEN.matcher(text);
        int end = 0;
        while (end < text.length() && m.find(end) && m.start() == end) {
            tokens.add(m.group().trim());
            end = m.end();
        }
        if (!text.substring(end).trim().isEmpty())
            throw error();
    }

    /** The rows a selection keeps; null or blank keeps every row. */
    static Predicate<Map<String, Object>> where(String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty())
            return row -> true;
        Selection parser = new Selection(selection, args);
        Predicate<Map<String, Object>> test = parser.or();
        // Extra ? arguments are ignored here; only too few throw. SQLite on Android rejects a
        // statement given more bind arguments than it uses, with IllegalArgumentException.
        if (parser.pos < parser.tokens.size())
            throw parser.error();
        return test;
    }

    /** "column [COLLATE NOCASE|LOCALIZED|BINARY] [ASC|DESC], ..."; NULL sorts first, as in SQLite. */
    static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> result = null;
        for (String term : sortOrder.trim().split("\\s*,\\s*")) {
            String[] words = term.trim().split("\\s+");
            String column = column(words[0]);
            boolean noCase = false;
            boolean descending = false;
            for (int i = 1; i < words.length; i++) {
                String word = words[i].toUpperCase(Locale.ROOT);
                if (word.equals("COLLATE") && i + 1 < words.length) {
                    String collation = words[++i].toUpperCase(Locale.ROOT);
                    // An unknown collation name silently falls back to a plain comparison here.
                    // SQLite rejects such a clause with "no such collation sequence".
                    noCase = collation.equals("NOCASE") || collation.equals("LOCALIZED") || collation.equals("UNICODE");
                } else if (word.equals("DESC")) {
                    descending = true;
                } else if (!word.equals("ASC")) {
                    throw new IllegalArgumentException("Unsupported sort order: " + sortOrder);
                }
            }
            final boolean ignoreCase = noCase;
            Comparator<Map<String, Object>> next = (a, b) -> {
                Object x = value(a, column);
                Object y = value(b, column);
                if (x == null || y == null)
                    return x == null ? (y == null ? 0 : -1) : 1;
                if (ignoreCase && !(x instanceof Number) && !(y instanceof Number))
                    return x.toString().compareToIgnoreCase(y.toString());
                return compare(x, y);
            };
            if (descending)
                next = next.reversed();
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }

    private Predicate<Map<String, Object>> or() {
        Predicate<Map<String, Object>> test = and();
        while (accept("OR"))
            test = test.or(and());
        return test;
    }

    private Predicate<Map<String, Object>> and() {
        Predicate<Map<String, Object>> test = term();
        while (accept("AND"))
            test = test.and(term());
        return test;
    }

    private Predicate<Map<String, Object>> term() {
        if (accept("(")) {
            Predicate<Map<String, Object>> inner = or();
            expect(")");
            return inner;
        }
        Function<Map<String, Object>, Object> left = operand();
        if (accept("IN")) {
            expect("(");
            List<Function<Map<String, Object>, Object>> items = new ArrayList<>();
            do {
                items.add(operand());
            } while (accept(","));
            expect(")");
            return row -> {
                Object value = left.apply(row);
                for (Function<Map<String, Object>, Object> item : items) {
                    Object other = item.apply(row);
                    if (value != null && other != null && compare(value, other) == 0)
                        return true;
                }
                return false;
            };
        }
        if (accept("LIKE")) {
            Function<Map<String, Object>, Object> right = operand();
            return row -> {
                Object value = left.apply(row);
                Object pattern = right.apply(row);
                return value != null && pattern != null && like(pattern.toString()).matcher(value.toString()).matches();
            };
        }
        if (pos >= tokens.size())
            throw error();
        String op = tokens.get(pos++);
        Function<Map<String, Object>, Object> right = operand();
        Predicate<Integer> outcome;
        switch (op) {
            case "=": case "==": outcome = c -> c == 0; break;
            case "!=": case "<>": outcome = c -> c != 0; break;
            case "<": outcome = c -> c < 0; break;
            case "<=": outcome = c -> c <= 0; break;
            case ">": outcome = c -> c > 0; break;
            case ">=": outcome = c -> c >= 0; break;
            default: throw error();
        }
        return row -> {
            Object x = left.apply(row);
            Object y = right.apply(row);
            return x != null && y != null && outcome.test(compare(x, y));
        };
    }

    private Function<Map<String, Object>, Object> operand() {
        if (pos >= tokens.size())
            throw error();
        String token = tokens.get(pos++);
        if (token.equals("?")) {
            if (argIndex >= args.length)
                throw new IllegalArgumentException("Too few arguments for: " + text);
            String arg = args[argIndex++];
            return row -> arg;
        }
        if (token.startsWith("'")) {
            String literal = token.substring(1, token.length() - 1).replace("''", "'");
            return row -> literal;
        }
        char first = token.charAt(0);
        if (first == '-' || Character.isDigit(first)) {
            Object number = token.contains(".") ? (Object) Double.valueOf(token) : (Object) Long.valueOf(token);
            return row -> number;
        }
        if (!Character.isLetter(first) && first != '_')
            throw error();
        String name = column(token);
        return row -> value(row, name);
    }

    private boolean accept(String token) {
        if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(token)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String token) {
        if (!accept(token))
            throw error();
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Unsupported selection: " + text);
    }

    private static String column(String name) {
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static Object value(Map<String, Object> row, String column) {
        // A missing column is found only when a row is actually tested. A selection or sort order
        // naming an unknown column therefore passes on an empty table, or on a sort of fewer than
        // two rows. SQLite fails such a statement when it compiles it, whatever the rows.
        if (!row.containsKey(column))
            throw new IllegalArgumentException("No such column: " + column);
        return row.get(column);
    }

    private static int compare(Object x, Object y) {
        Double a = number(x);
        Double b = number(y);
        if (a != null && b != null)
            return Double.compare(a, b);
        return x.toString().compareTo(y.toString());
    }

    private static Double number(Object value) {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        String text = value.toString().trim();
        return NUMBER.matcher(text).matches() ? Double.valueOf(text) : null;
    }

    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == '%') regex.append(".*");
            else if (c == '_') regex.append('.');
            else regex.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }
}
