// Stand-in for the CQL parser (org.z3950.zing.cql): parses CQL into a CQLNode tree that writes XCQL. Only the members this project calls.
package org.z3950.zing.cql;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses CQL: search terms (words or "quoted strings"), index-relation-term clauses
 * (dc.title = cat, title any "a b", date &gt;= 1950), relations = == &lt; &gt; &lt;= &gt;= &lt;&gt;
 * or a word (any, all, adj, exact, ...), /modifiers on relations and booleans, the booleans
 * and, or, not, prox (left to right, no precedence; "and not" is read as not) and parentheses.
 * A bare term searches cql.serverChoice with relation =. Malformed CQL throws ParseException.
 */
public class CQLParser
{
    private static final List<String> BOOLEANS = Arrays.asList("and", "or", "not", "prox");
    private static final List<String> SYMBOLS = Arrays.asList("(", ")", "/", "=", "==", "<", ">", "<=", ">=", "<>");

    private String cql;
    private int pos;          // next character to read
    private int tokStart;     // where the current token starts
    private String tok;       // current token, null at the end
    private boolean quoted;   // the current token was a quoted string

    public CQLParser() {}

    /**
     * Malformed CQL throws java.text.ParseException in this stub; the CQL-Java CQLParser.parse
     * throws its own CQLParseException instead.
     */
    public synchronized CQLNode parse(String cql) throws ParseException
    {
        this.cql = cql == null ? "" : cql;
        pos = 0;
        next();
        CQLNode node = query();
        if (tok != null) throw error("unexpected '" + tok + "'");
        return node;
    }

    private CQLNode query() throws ParseException
    {
        CQLNode left = clause();
        while (tok != null && !quoted && BOOLEANS.contains(tok.toLowerCase())) {
            String bool = tok.toLowerCase();
            next();
            if (bool.equals("and") && symbol("not")) {   // "a and not b" (QueryParser_XTFRANK) is "a not b"
                bool = "not";
                next();
            }
            List<String[]> mods = modifiers();
            left = new CQLNode(bool, mods, left, clause());
        }
        return left;
    }

    private CQLNode clause() throws ParseException
    {
        if (tok == null) throw error("query ends too early");
        if (symbol("(")) {
            next();
            CQLNode inner = query();
            if (!symbol(")")) throw error("')' expected");
            next();
            return inner;
        }
        String first = term();
        boolean relation = tok != null && !quoted
            && (SYMBOLS.contains(tok) ? !tok.equals(")") && !tok.equals("/") && !tok.equals("(")
                                      : !BOOLEANS.contains(tok.toLowerCase()));
        if (!relation) return new CQLNode("cql.serverChoice", "=", new ArrayList<String[]>(), first);
        String rel = tok.toLowerCase();
        next();
        List<String[]> mods = modifiers();
        return new CQLNode(first, rel, mods, term());
    }

    private String term() throws ParseException
    {
        if (tok == null || (!quoted && (SYMBOLS.contains(tok) || BOOLEANS.contains(tok.toLowerCase()))))
            throw error(tok == null ? "query ends too early" : "term expected, not '" + tok + "'");
        String t = tok;
        next();
        return t;
    }

    private List<String[]> modifiers() throws ParseException
    {
        List<String[]> mods = new ArrayList<String[]>();
        while (symbol("/")) {
            next();
            String name = term();
            if (tok != null && !quoted && SYMBOLS.contains(tok) && "(/)".indexOf(tok) < 0) {
                String comparison = tok;
                next();
                mods.add(new String[] { name, comparison, term() });
            } else {
                mods.add(new String[] { name });
            }
        }
        return mods;
    }

    private boolean symbol(String s)
    {
        return tok != null && !quoted && tok.equalsIgnoreCase(s);
    }

    private void next() throws ParseException
    {
        while (pos < cql.length() && Character.isWhitespace(cql.charAt(pos))) pos++;
        tokStart = pos;
        quoted = false;
        if (pos >= cql.length()) { tok = null; return; }
        char c = cql.charAt(pos);
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (pos++; ; ) {
                if (pos >= cql.length()) throw error("unterminated string");
                char d = cql.charAt(pos++);
                if (d == '"') break;
                if (d == '\\' && pos < cql.length()) {
                    char e = cql.charAt(pos++);
                    if (e != '"' && e != '\\') b.append('\\');   // keep other escapes (\*, \?)
                    d = e;
                }
                b.append(d);
            }
            tok = b.toString();
            quoted = true;
        } else if ("()/=<>".indexOf(c) >= 0) {
            String two = cql.substring(pos, Math.min(pos + 2, cql.length()));
            tok = SYMBOLS.contains(two) ? two : String.valueOf(c);
            pos += tok.length();
        } else {
            int start = pos;
            while (pos < cql.length() && !Character.isWhitespace(cql.charAt(pos))
                   && "()/=<>\"".indexOf(cql.charAt(pos)) < 0) pos++;
            tok = cql.substring(start, pos);
        }
    }

    private ParseException error(String msg)
    {
        return new ParseException("CQL: " + msg + " at " + tokStart + " in: " + cql, tokStart);
    }
}
