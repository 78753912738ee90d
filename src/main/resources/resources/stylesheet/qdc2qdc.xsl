<?xml version="1.0" encoding="UTF-8"?>
<!-- Dublin Core given as qdc2 to qdc (aipValidator_DC.qdc22qdcStyleSheet): the elements are
     kept, the root is named qdc. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no"/>
  <xsl:template match="/*">
    <qdc><xsl:copy-of select="*"/></qdc>
  </xsl:template>
</xsl:stylesheet>
