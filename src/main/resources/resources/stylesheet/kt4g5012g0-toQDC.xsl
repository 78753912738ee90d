<?xml version="1.0" encoding="UTF-8"?>
<!-- METS to qualified Dublin Core for profile KT4G5012G0 (tool toQDC of its profile document):
     each Dublin Core element of the DC dmdSecs becomes a child of qdc named after it (title,
     creator, date ...), a DCMI term that refines an element <element>.<refinement>
     (dcterms:created: date.created); RepoManager_MYSQL stores them as do_dublincore rows. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>

  <xsl:template match="/">
    <qdc>
      <xsl:for-each select="//*[local-name()='dmdSec']/*[local-name()='mdWrap'][@MDTYPE='DC']/*[local-name()='xmlData']//*[namespace-uri()='http://purl.org/dc/elements/1.1/' or namespace-uri()='http://purl.org/dc/terms/'][normalize-space()]">
        <xsl:variable name="name" select="concat(' ', local-name(), ' ')"/>
        <xsl:variable name="element">
          <xsl:choose>
            <xsl:when test="contains(' alternative ', $name)">title.</xsl:when>
            <xsl:when test="contains(' created issued modified available valid dateAccepted dateCopyrighted dateSubmitted ', $name)">date.</xsl:when>
            <xsl:when test="contains(' abstract tableOfContents ', $name)">description.</xsl:when>
            <xsl:when test="contains(' extent medium ', $name)">format.</xsl:when>
            <xsl:when test="contains(' spatial temporal ', $name)">coverage.</xsl:when>
            <xsl:when test="contains(' isPartOf hasPart isVersionOf hasVersion isFormatOf hasFormat references isReferencedBy replaces isReplacedBy requires isRequiredBy conformsTo ', $name)">relation.</xsl:when>
          </xsl:choose>
        </xsl:variable>
        <xsl:element name="{concat($element, local-name())}">
          <xsl:value-of select="normalize-space()"/>
        </xsl:element>
      </xsl:for-each>
    </qdc>
  </xsl:template>
</xsl:stylesheet>
