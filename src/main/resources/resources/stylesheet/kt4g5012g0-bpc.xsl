<?xml version="1.0" encoding="UTF-8"?>
<!-- METS best practice check of profile KT4G5012G0 (tool bpc of its profile document): the
     object is described in Dublin Core, with a title. Findings as in metsBPC.xsl. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:template match="/">
    <xsl:variable name="dc" select="//*[local-name()='dmdSec']/*[local-name()='mdWrap'][@MDTYPE='DC']/*[local-name()='xmlData']"/>
    <bpc>
      <xsl:choose>
        <xsl:when test="not($dc)"><noDC/></xsl:when>
        <xsl:when test="not($dc//*[local-name()='title'][normalize-space()])"><noTitle/></xsl:when>
      </xsl:choose>
    </bpc>
  </xsl:template>
</xsl:stylesheet>
