/*
 * Turns a copy of a writer's properties into the SOAP Execute envelope that a PageIterator posts.
 * Parameters are stored as numbered pairs paramname0/paramvalue0, paramname1/paramvalue1 and so
 * on. Both parameter and envelope scan these pairs from 0 and stop at the first missing number.
 */
package SolnoVik;

import java.util.HashMap;
import java.util.Map;

public class StatementBuilder
{
  Map<String, String> request = new HashMap<String, String>();
  Map<String, String> renames;
  RowWriterCallback listener;

  /**
   * Takes a copy, so later changes to the writer do not change this request.
   */
  public void setRequest(ResultWriter writer) { this.request = new HashMap<String, String>(((MapResultWriter)writer).properties); }
  public PageIterator build() { return new PageIterator(this); }

  String parameter(String name)
  {
    // Example: with paramname0 set to a and paramname2 set to b but no paramname1, b is never
    // found.
    for (int i = 0; this.request.containsKey("paramname" + i); i++) {
      if (name.equals(this.request.get("paramname" + i)))
        return this.request.get("paramvalue" + i);
    }
    return null;
  }

  String envelope()
  {
    StringBuilder body = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
      .append("<Execute xmlns=\"urn:schemas-microsoft-com:xml-analysis\"><Command><Statement>")
      .append(escape(this.request.get("command_statement"))).append("</Statement></Command><Properties><PropertyList>");
    if (this.request.get("catalog") != null)
      body.append("<Catalog>").append(escape(this.request.get("catalog"))).append("</Catalog>");
    // A missing timeout is sent as 0, and Content is SchemaData when schemawithresults is present
    // with any value.
    body.append("<Format>Tabular</Format><Timeout>").append(StringUtils.orDefault(this.request.get("timeout"), "0"))
      .append("</Timeout><Content>").append(this.request.containsKey("schemawithresults") ? "SchemaData" : "Data")
      .append("</Content></PropertyList></Properties><Parameters>");
    for (int i = 0; this.request.containsKey("paramname" + i); i++) {
      String name = this.request.get("paramname" + i);
      // The offset and limit are applied by the iterator, not sent.
      if (!name.startsWith("__CDATA_"))
        body.append("<Parameter><Name>").append(escape(name)).append("</Name><Value>").append(escape(this.request.get("paramvalue" + i))).append("</Value></Parameter>");
    }
    return body.append("</Parameters></Execute></soap:Body></soap:Envelope>").toString();
  }

  /**
   * Only &, < and > are replaced, which covers text placed inside elements.
   */
  private static String escape(String text) { return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
