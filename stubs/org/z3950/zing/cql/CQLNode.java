// Stand-in for the CQL parser (org.z3950.zing.cql): parses CQL into a CQLNode tree that writes XCQL. Only the members this project calls.
package org.z3950.zing.cql;

import java.util.List;

/** A parsed CQL query: a search clause or a boolean triple of two queries. */
public class CQLNode
{
    private String index, relation, term;       // search clause
    private String bool;                        // triple: and, or, not, prox
    private CQLNode left, right;
    private final List<String[]> modifiers;     // {type} or {type, comparison, value}

    CQLNode(String index, String relation, List<String[]> modifiers, String term)
    {
        this.index = index;
        this.relation = relation;
        this.modifiers = modifiers;
        this.term = term;
    }

    CQLNode(String bool, List<String[]> modifiers, CQLNode left, CQLNode right)
    {
        this.bool = bool;
        this.modifiers = modifiers;
        this.left = left;
        this.right = right;
    }

    /**
     * The query as XCQL, indented by level: &lt;searchClause&gt;&lt;index/&gt;&lt;relation&gt;&lt;value/&gt;
     * [&lt;modifiers/&gt;]&lt;/relation&gt;&lt;term/&gt;&lt;/searchClause&gt; or &lt;triple&gt;&lt;boolean&gt;&lt;value/&gt;
     * [&lt;modifiers/&gt;]&lt;/boolean&gt;&lt;leftOperand/&gt;&lt;rightOperand/&gt;&lt;/triple&gt;.
     */
    public String toXCQL(int level)
    {
        StringBuilder b = new StringBuilder();
        write(b, level);
        return b.toString();
    }

    private void write(StringBuilder b, int level)
    {
        String in = "  ".repeat(level);
        if (bool == null) {
            b.append(in).append("<searchClause>\n");
            b.append(in).append("  <index>").append(esc(index)).append("</index>\n");
            b.append(in).append("  <relation>\n");
            b.append(in).append("    <value>").append(esc(relation)).append("</value>\n");
            writeModifiers(b, in + "    ");
            b.append(in).append("  </relation>\n");
            b.append(in).append("  <term>").append(esc(term)).append("</term>\n");
            b.append(in).append("</searchClause>\n");
        } else {
            b.append(in).append("<triple>\n");
            b.append(in).append("  <boolean>\n");
            b.append(in).append("    <value>").append(bool).append("</value>\n");
            writeModifiers(b, in + "    ");
            b.append(in).append("  </boolean>\n");
            b.append(in).append("  <leftOperand>\n");
            left.write(b, level + 2);
            b.append(in).append("  </leftOperand>\n");
            b.append(in).append("  <rightOperand>\n");
            right.write(b, level + 2);
            b.append(in).append("  </rightOperand>\n");
            b.append(in).append("</triple>\n");
        }
    }

    private void writeModifiers(StringBuilder b, String in)
    {
        if (modifiers.isEmpty()) return;
        b.append(in).append("<modifiers>\n");
        for (String[] m : modifiers) {
            b.append(in).append("  <modifier><type>").append(esc(m[0])).append("</type>");
            if (m.length > 1)
                b.append("<comparison>").append(esc(m[1])).append("</comparison><value>")
                 .append(esc(m[2])).append("</value>");
            b.append("</modifier>\n");
        }
        b.append(in).append("</modifiers>\n");
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
