<?xml version="1.0" encoding="UTF-8"?>
<!--
  srResultFormatter: the text engine's hits (crossQueryResult totalDocs startDoc endDoc, a docHit
  rank key score per hit with the indexed XML in meta) as an SRU 1.1 searchRetrieveResponse for
  sr/HandlerSearchRetrieve: numberOfRecords, one record per hit (the indexed XML, the
  repository's qualified Dublin Core, as Dublin Core: each element whose name before its first
  "." is a Dublin Core element, under that name, each value once; the hit's key, the objectID,
  as extraRecordData), and nextRecordPosition while hits are left; a startRecord past the hits
  answers the diagnostic "first record position out of range". Parameters: the request's
  (startRecord is read) and xcql.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns="http://www.loc.gov/zing/srw/">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:param name="startRecord"/>

  <xsl:variable name="elements" select="' title creator subject description publisher contributor date type format identifier source language relation coverage rights '"/>

  <xsl:template match="/crossQueryResult">
    <searchRetrieveResponse>
      <version>1.1</version>
      <numberOfRecords><xsl:value-of select="@totalDocs"/></numberOfRecords>
      <xsl:if test="docHit">
        <records><xsl:apply-templates select="docHit"/></records>
      </xsl:if>
      <xsl:if test="@endDoc > 0 and @totalDocs > @endDoc">
        <nextRecordPosition><xsl:value-of select="@endDoc + 1"/></nextRecordPosition>
      </xsl:if>
      <xsl:if test="$startRecord > @totalDocs and @totalDocs > 0">
        <diagnostics>
          <diagnostic xmlns="http://www.loc.gov/zing/srw/diagnostic/">
            <uri>info:srw/diagnostic/1/61</uri>
            <details><xsl:value-of select="$startRecord"/></details>
            <message>First record position out of range</message>
          </diagnostic>
        </diagnostics>
      </xsl:if>
    </searchRetrieveResponse>
  </xsl:template>

  <xsl:template match="docHit">
    <record>
      <recordSchema>info:srw/schema/1/dc-v1.1</recordSchema>
      <recordPacking>xml</recordPacking>
      <recordData>
        <srw_dc:dc xmlns:srw_dc="info:srw/schema/1/dc-schema" xmlns:dc="http://purl.org/dc/elements/1.1/">
          <xsl:for-each select="meta/*">
            <xsl:variable name="name" select="substring-before(concat(local-name(), '.'), '.')"/>
            <xsl:if test="contains($elements, concat(' ', $name, ' ')) and not(preceding-sibling::*
                          [substring-before(concat(local-name(), '.'), '.') = $name and . = current()])">
              <xsl:element name="dc:{$name}" namespace="http://purl.org/dc/elements/1.1/">
                <xsl:value-of select="."/>
              </xsl:element>
            </xsl:if>
          </xsl:for-each>
        </srw_dc:dc>
      </recordData>
      <recordPosition><xsl:value-of select="@rank"/></recordPosition>
      <extraRecordData><objectID xmlns=""><xsl:value-of select="@key"/></objectID></extraRecordData>
    </record>
  </xsl:template>
</xsl:stylesheet>
