/*
 * Runs one statement against the server as a SOAP Execute call over HTTP and hands the result rows
 * out one at a time. The first hasRow call triggers fetch, which sends the envelope built by the
 * shared StatementBuilder, parses the tabular reply into MetadataRow objects and keeps only the
 * current slice. next moves through that slice and calls fetch again once it is used up while more
 * rows remain. The fields index, read, more and started carry the position between these calls,
 * and every parse refills columns.
 */
package SolnoVik;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The rows of one request, a buffer at a time. The server keeps no cursor, so each buffer sends the
 * request again and skips the rows read; __CDATA_OFFSET and __CDATA_LIMIT are applied here.
 */
public class PageIterator
{
  private static final String ROWSET = "urn:schemas-microsoft-com:xml-analysis:rowset";
  /**
   * Matches an escaped character in an element name, such as _x0020_, whose four hex digits give
   * the character code.
   */
  private static final Pattern ENCODED = Pattern.compile("_x([0-9A-Fa-f]{4})_");
  final StatementBuilder builder;
  /**
   * Column names from the reply's schema, in schema order; null until the first fetch.
   */
  List<String> columns;
  private List<MetadataRow> rows = new ArrayList<MetadataRow>();
  /**
   * Position in the current buffer; getRow reads the element at this index.
   */
  private int index;
  /**
   * Rows handed out over all buffers so far; each fetch skips this many rows past the offset.
   */
  private int read;
  /**
   * With this default, one fetch takes every remaining row up to the limit.
   */
  private int bufferSize = Integer.MAX_VALUE;
  /**
   * Total tries for one request; values below 2 mean no retry.
   */
  private int attempts = 1;
  /**
   * Seconds for connecting and for reading; 0 is passed on as 0, which the connection treats as no
   * timeout.
   */
  private int timeout;
  /**
   * Set by the first fetch or by close, so hasRow fetches on its own at most once.
   */
  private boolean started;
  /**
   * Whether the last reply still holds rows past the current slice that the limit allows.
   */
  private boolean more;

  PageIterator(StatementBuilder builder) { this.builder = builder; }

  public boolean hasRow() throws XmlaException
  {
    // The first call loads the first buffer; later calls only compare the position.
    if (!this.started)
      fetch();
    return this.index < this.rows.size();
  }

  /**
   * Precondition: hasRow returned true, or the list lookup fails for an index past the buffer.
   */
  public MetadataRow getRow() { return this.rows.get(this.index); }

  public void next(PageFactory pageFactory) throws XmlaException
  {
    // A refetch happens only on stepping past the last buffered row; when more is false the index
    // stays at the size and hasRow turns false.
    if ((++this.index == this.rows.size()) && this.more)
      fetch();
  }

  public void close()
  {
    // Emptying the rows and setting started and more stops both hasRow and next from fetching
    // again.
    this.rows = new ArrayList<MetadataRow>();
    this.started = true;
    this.more = false;
  }

  public void setBufferSize(int bufferSize) { this.bufferSize = bufferSize; }
  public void setAttempts(int attempts) { this.attempts = attempts; }
  public void setTimeout(int seconds) { this.timeout = seconds; }

  /**
   * Collects every row of the statement into one list by walking a new iterator to its end, after
   * placing the statement on the writer under command_statement.
   */
  static List<MetadataRow> query(PageFactory factory, ResultWriter writer, String statement) throws XmlaException
  {
    writer.setProperty("command_statement", statement);
    List<MetadataRow> all = new ArrayList<MetadataRow>();
    for (PageIterator iterator = factory.open(new StatementBuilder(), writer); iterator.hasRow(); iterator.next(factory)) {
      all.add(iterator.getRow());
    }
    return all;
  }

  private void fetch() throws XmlaException
  {
    this.started = true;
    String limit = this.builder.parameter("__CDATA_LIMIT");
    // Rows still allowed by __CDATA_LIMIT, with no cap when it is absent; for example, a limit of
    // 5 after 3 rows read leaves 2.
    int remaining = limit == null ? Integer.MAX_VALUE : StringUtils.parseInt(limit) - this.read;
    // A negative offset counts as 0; adding read skips the rows already handed out by earlier
    // buffers.
    int skip = Math.max(0, StringUtils.parseInt(StringUtils.orDefault(this.builder.parameter("__CDATA_OFFSET"), "0"))) + this.read;
    List<MetadataRow> all = parse(send());
    // Example: offset 2, limit 5, buffer 3 and a reply of 10 rows give skip 2 and count 3 (rows 2
    // to 4); the next fetch has remaining 2, skip 5 and count 2. The outer max keeps count at 0
    // when skip is past the end.
    int count = Math.max(0, Math.min(Math.min(this.bufferSize, remaining), all.size() - skip));
    // Clamping skip to the size keeps subList valid when the offset lies past the last row; only
    // the copied slice is kept.
    this.rows = new ArrayList<MetadataRow>(all.subList(Math.min(skip, all.size()), Math.min(skip, all.size()) + count));
    this.read += count;
    this.index = 0;
    // In the example above, the second fetch ends with count equal to remaining (2), so more is
    // false even though the reply had rows left.
    this.more = (skip + count < all.size()) && (count < remaining);
  }

  private Document send() throws XmlaException
  {
    // Any failure in connecting, writing or parsing is tried again at once until attempts is
    // reached; the last failure becomes a CONNECTION error.
    for (int attempt = 1; ; attempt++) {
      try {
        HttpURLConnection http = (HttpURLConnection)new URL(this.builder.request.get("url")).openConnection();
        http.setConnectTimeout(this.timeout * 1000);
        http.setReadTimeout(this.timeout * 1000);
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        http.setRequestProperty("SOAPAction", "urn:schemas-microsoft-com:xml-analysis:Execute");
        try (OutputStream out = http.getOutputStream()) {
          out.write(this.builder.envelope().getBytes(StandardCharsets.UTF_8));
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for the getElementsByTagNameNS lookups in parse and fault.
        factory.setNamespaceAware(true);
        // Replies with status 400 and above are read from the error stream, so a SOAP Fault inside
        // them still reaches parse.
        return factory.newDocumentBuilder().parse(http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream());
      } catch (Exception e) {
        if (attempt >= this.attempts)
          throw ExceptionUtils.create(new XmlaError(ErrorCategory.CONNECTION, 0, "Could not read from the server: " + e));
      }
    }
  }

  private List<MetadataRow> parse(Document document) throws XmlaException
  {
    // A Fault anywhere in the reply ends the request with the server's errors.
    if (document.getElementsByTagNameNS("*", "Fault").getLength() > 0)
      throw fault(document);
    // Column names come from the field attribute in the xml-sql namespace on each schema element,
    // in document order.
    NodeList fields = document.getElementsByTagNameNS("*", "element");
    this.columns = new ArrayList<String>();
    for (int i = 0; i < fields.getLength(); i++) {
      this.columns.add(((Element)fields.item(i)).getAttributeNS("urn:schemas-microsoft-com:xml-sql", "field"));
    }
    // Only row elements in the rowset namespace count as rows.
    NodeList rowNodes = document.getElementsByTagNameNS(ROWSET, "row");
    List<MetadataRow> all = new ArrayList<MetadataRow>();
    for (int i = 0; i < rowNodes.getLength(); i++) {
      MetadataRow row = new MetadataRow(true, i);
      for (Node child = rowNodes.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
        // Text such as whitespace between a row's elements is skipped.
        if (child.getNodeType() != Node.ELEMENT_NODE)
          continue;
        // Element names are decoded first and then looked up in the rename map; a name without an
        // entry is kept as decoded.
        String name = decode(child.getLocalName());
        String renamed = this.builder.renames == null ? null : this.builder.renames.get(name);
        row.put(renamed == null ? name : renamed, child.getTextContent());
      }
      all.add(row);
    }
    return all;
  }

  private static XmlaException fault(Document document)
  {
    NodeList errors = document.getElementsByTagNameNS("*", "Error");
    XmlaException exception = ExceptionUtils.create(new XmlaError(ErrorCategory.DATA_SOURCE, 0, document.getElementsByTagNameNS("*", "faultstring").item(0).getTextContent()));
    // Error elements are taken last to first, and each one is passed to ExceptionUtils.wrap
    // together with the exception built from faultstring.
    for (int i = errors.getLength() - 1; i >= 0; i--) {
      Element element = (Element)errors.item(i);
      // ErrorCode is read as a decimal with 0 as the default and then cut to an int.
      XmlaError error = new XmlaError(ErrorCategory.DATA_SOURCE, (int)DecimalConverter.parse(element.getAttribute("ErrorCode"), BigDecimal.ZERO).longValue(), element.getAttribute("Description"));
      NamedNodeMap attributes = element.getAttributes();
      // Every attribute, including ErrorCode and Description, is also kept in the error's
      // properties.
      for (int j = 0; j < attributes.getLength(); j++) {
        error.getProperties().put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
      }
      ExceptionUtils.wrap(exception, error);
    }
    return exception;
  }

  private static String decode(String name)
  {
    // Example: Unit_x0020_Price becomes "Unit Price"; quoteReplacement keeps a decoded $ or
    // backslash from being read as a group reference.
    return ENCODED.matcher(name).replaceAll(m -> Matcher.quoteReplacement(String.valueOf((char)Integer.parseInt(m.group(1), 16))));
  }
}
