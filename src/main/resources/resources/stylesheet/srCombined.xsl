<?xml version="1.0" encoding="UTF-8"?>
<!--
  srCombined: the SRU 1.1 answers built from parameters alone (the source document is a
  placeholder). operation "missing" (sr/HandlerMissing, a request without parameters): an
  explainResponse with the diagnostic "mandatory parameter not supplied: operation"; any other
  operation (sr/HandlerExplain): the explainResponse with the explain record of this server,
  from the request's hostName and hostPort and the sruExplain.* settings (database, title,
  description). Indexes as stylesheet/cqlParser.xsl searches them.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns="http://www.loc.gov/zing/srw/">
  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:param name="operation"/>
  <xsl:param name="hostName"/>
  <xsl:param name="hostPort"/>
  <xsl:param name="database"/>
  <xsl:param name="title"/>
  <xsl:param name="description"/>

  <xsl:template match="/">
    <explainResponse>
      <version>1.1</version>
      <xsl:choose>
        <xsl:when test="$operation = 'missing'">
          <diagnostics>
            <diagnostic xmlns="http://www.loc.gov/zing/srw/diagnostic/">
              <uri>info:srw/diagnostic/1/7</uri>
              <details>operation</details>
              <message>Mandatory parameter not supplied</message>
            </diagnostic>
          </diagnostics>
        </xsl:when>
        <xsl:otherwise>
          <record>
            <recordSchema>http://explain.z3950.org/dtd/2.0/</recordSchema>
            <recordPacking>xml</recordPacking>
            <recordData>
              <explain xmlns="http://explain.z3950.org/dtd/2.0/">
                <serverInfo protocol="SRU" version="1.1">
                  <host><xsl:value-of select="$hostName"/></host>
                  <port><xsl:value-of select="$hostPort"/></port>
                  <database><xsl:value-of select="$database"/></database>
                </serverInfo>
                <databaseInfo>
                  <title><xsl:value-of select="$title"/></title>
                  <description><xsl:value-of select="$description"/></description>
                </databaseInfo>
                <indexInfo>
                  <set name="cql" identifier="info:srw/cql-context-set/1/cql-v1.1"/>
                  <set name="dc" identifier="info:srw/cql-context-set/1/dc-v1.1"/>
                  <index><title>all text</title><map><name set="cql">serverChoice</name></map></index>
                  <index><title>title</title><map><name set="dc">title</name></map></index>
                  <index><title>creator</title><map><name set="dc">creator</name></map></index>
                  <index><title>subject</title><map><name set="dc">subject</name></map></index>
                  <index><title>description</title><map><name set="dc">description</name></map></index>
                  <index><title>date</title><map><name set="dc">date</name></map></index>
                  <index><title>identifier</title><map><name set="dc">identifier</name></map></index>
                </indexInfo>
                <schemaInfo>
                  <schema name="dc" identifier="info:srw/schema/1/dc-v1.1"><title>Dublin Core</title></schema>
                </schemaInfo>
              </explain>
            </recordData>
          </record>
        </xsl:otherwise>
      </xsl:choose>
    </explainResponse>
  </xsl:template>
</xsl:stylesheet>
