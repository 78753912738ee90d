<?xml version="1.0" encoding="UTF-8"?>
<!-- METS best practice check for every profile (aipValidator_METS.genericValidatorStylesheet):
     one empty element under bpc for each finding; its name selects the message
     aipValidator_METS.bpcError.<name>. No finding: an empty bpc. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xlink="http://www.w3.org/1999/xlink">
  <xsl:output method="xml" indent="no"/>
  <xsl:template match="/">
    <bpc>
      <xsl:if test="not(/*/@OBJID) or normalize-space(/*/@OBJID) = ''"><noOBJID/></xsl:if>
      <xsl:if test="//*[local-name()='file'][not(*[local-name()='FLocat'][normalize-space(@xlink:href)])]"><noFLocat/></xsl:if>
    </bpc>
  </xsl:template>
</xsl:stylesheet>
