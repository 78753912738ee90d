<?xml version="1.0" encoding="UTF-8"?>
<!-- AIP to DIP of a content package (access/DIPFormatter_CP, dIPFormatter.aip2dipcpStyleSheet):
     the object's METS as stored, its FLocat hrefs already pointing at the component files in the
     zip, becomes the zip's dip.xml. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" indent="no" encoding="UTF-8"/>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
