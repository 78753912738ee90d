<?xml version="1.0" encoding="UTF-8"?>
<!--
  cqlParser: turns XCQL (searchClause / triple, from org.z3950.zing.cql) into the text engine's
  query document. Index cql.serverChoice (or none) searches all text ("text"), dc.<name>
  searches field <name>, any other index the field of that name; cql.allRecords matches all.
  Relations: = == adj exact and words joined by spaces: the words in a row; any: one of the words;
  all: every word; < <= > >=: a range; <>: not the term. Booleans: and, or, not, prox (as and).
  Parameters (QueryParser.getCrossQueryProperties): startDoc, maxDocs, sortDocsBy.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:param name="startDoc"/>
  <xsl:param name="maxDocs"/>
  <xsl:param name="sortDocsBy"/>

  <xsl:variable name="upper" select="'ABCDEFGHIJKLMNOPQRSTUVWXYZ'"/>
  <xsl:variable name="lower" select="'abcdefghijklmnopqrstuvwxyz'"/>

  <xsl:template match="/">
    <query>
      <xsl:if test="string($startDoc)"><xsl:attribute name="startDoc"><xsl:value-of select="$startDoc"/></xsl:attribute></xsl:if>
      <xsl:if test="string($maxDocs)"><xsl:attribute name="maxDocs"><xsl:value-of select="$maxDocs"/></xsl:attribute></xsl:if>
      <xsl:if test="string($sortDocsBy)"><xsl:attribute name="sortDocsBy"><xsl:value-of select="$sortDocsBy"/></xsl:attribute></xsl:if>
      <xsl:apply-templates select="*"/>
    </query>
  </xsl:template>

  <xsl:template match="triple">
    <xsl:variable name="bool" select="translate(boolean/value, $upper, $lower)"/>
    <xsl:choose>
      <xsl:when test="$bool = 'or'">
        <or><xsl:apply-templates select="leftOperand/* | rightOperand/*"/></or>
      </xsl:when>
      <xsl:when test="$bool = 'not'">
        <and><xsl:apply-templates select="leftOperand/*"/><not><xsl:apply-templates select="rightOperand/*"/></not></and>
      </xsl:when>
      <xsl:otherwise>
        <and><xsl:apply-templates select="leftOperand/* | rightOperand/*"/></and>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="searchClause">
    <xsl:variable name="index" select="translate(normalize-space(index), $upper, $lower)"/>
    <xsl:variable name="rel" select="translate(relation/value, $upper, $lower)"/>
    <xsl:variable name="field">
      <xsl:choose>
        <xsl:when test="$index = '' or $index = 'cql.serverchoice' or $index = 'srw.serverchoice'
                        or $index = 'cql.anywhere' or $index = 'text'">text</xsl:when>
        <xsl:when test="starts-with($index, 'dc.')"><xsl:value-of select="substring-after($index, 'dc.')"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$index"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:choose>
      <xsl:when test="$index = 'cql.allrecords'"><all/></xsl:when>
      <xsl:when test="$rel = 'any'">
        <or field="{$field}"><xsl:call-template name="words"><xsl:with-param name="text" select="normalize-space(term)"/></xsl:call-template></or>
      </xsl:when>
      <xsl:when test="$rel = 'all'">
        <and field="{$field}"><xsl:call-template name="words"><xsl:with-param name="text" select="normalize-space(term)"/></xsl:call-template></and>
      </xsl:when>
      <xsl:when test="$rel = '&lt;'"><range field="{$field}" upper="{term}" includeUpper="no"/></xsl:when>
      <xsl:when test="$rel = '&lt;='"><range field="{$field}" upper="{term}"/></xsl:when>
      <xsl:when test="$rel = '&gt;'"><range field="{$field}" lower="{term}" includeLower="no"/></xsl:when>
      <xsl:when test="$rel = '&gt;='"><range field="{$field}" lower="{term}"/></xsl:when>
      <xsl:when test="$rel = '&lt;&gt;'"><not field="{$field}"><phrase><xsl:value-of select="term"/></phrase></not></xsl:when>
      <xsl:otherwise><phrase field="{$field}"><xsl:value-of select="term"/></phrase></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- one <term> per space-separated word -->
  <xsl:template name="words">
    <xsl:param name="text"/>
    <xsl:if test="$text != ''">
      <term><xsl:value-of select="substring-before(concat($text, ' '), ' ')"/></term>
      <xsl:call-template name="words">
        <xsl:with-param name="text" select="substring-after($text, ' ')"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>
</xsl:stylesheet>
