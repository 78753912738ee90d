<?xml version="1.0" encoding="UTF-8"?>
<!--
  textIndex: the metadata to index, copied as it is (the text engine indexes each element's
  text in a field named after the element, and all text in "text"). Used as the index
  transform of the DEFAULT index profile (IndexTransform_XSLT.DEFAULT), the prefilter of
  ingest/AIPValidator_TextIndex, the stylesheet of dataManagement/TextIndexManager_XTFQueue
  and of the textIndex/TextIndexer tools.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
