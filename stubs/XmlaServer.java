// Stand-in for the XMLA OLAP server that the driver talks to (SOAP over HTTP).
// Every answer (schema rowsets and MDX cells) is computed from the cube file.
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.math.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

public class XmlaServer {
  record Level(String id, int col, String hier, String dim, long num, String... spec) {} // spec: its cube file line
  record Mem(Level lvl, String key, String cap) { boolean in(String[] f) { return key.equals(f[lvl.col]); } }
  interface Expr { Object eval(List<String[]> f); }
  RuntimeException missing(String kind, String id) { return err(kind + " '" + id + "' not found"); }
  RuntimeException err(String msg) { return new RuntimeException(msg); }

  Map<String, List<String[]>> file; String catalog, cube; List<String> cols;
  List<Level> lvls = new ArrayList<>(); HttpServer http;
  List<String> toks, names; int pos; Map<String, Expr> calcs; List<Mem> tup; // the request being answered

  XmlaServer(String path, int port) throws IOException {
    file = Files.lines(Path.of(path)).map(s -> s.replaceAll("#.*", "").strip().split("\\|", -1)).collect(Collectors.groupingBy(a -> a[0]));
    catalog = file.get("catalog").get(0)[1]; cube = file.get("cube").get(0)[1]; cols = List.of(file.get("facts").get(0));
    file.get("dimension").add(new String[] {"", "[Measures]", "Measures"});
    for (var a : file.get("level")) {
      var p = a[1].split("(?<=\\])\\."); var h = p[0] + "." + p[1];
      lvls.add(new Level(a[1], cols.indexOf(a[3]), h, p[0], lvls.stream().filter(l -> l.hier.equals(h)).count() + 1, a));
    }
    http = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0); http.createContext("/", this::handle); http.start();
  }
  public static XmlaServer start(String path, int port) throws IOException {
    System.setProperty("sun.net.httpserver.nodelay", "true"); return new XmlaServer(path, port);
  }
  public int port() { return http.getAddress().getPort(); }
  public void stop() { http.stop(0); }
  public static void main(String[] args) throws IOException {
    System.out.println("XMLA stand-in listening on http://127.0.0.1:" + start(args[0], Integer.parseInt(args[1])).port() + "/xmla");
  }

  /**
   * Reads only the Catalog, Content and Statement text of whatever request is posted, so a
   * Discover request, which has no Statement, gets a fault. Results always come back as a rowset
   * whose columns are all typed xsd:string. An XMLA server handles Discover requests itself and
   * returns a multidimensional dataset for an Execute whose Format is Multidimensional.
   */
  void handle(HttpExchange ex) throws IOException {
    String xml, ns = "urn:schemas-microsoft-com:xml-";
    try {
      var req = javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate("concat(//Catalog,'|',//Content,'|',//Statement)",
        javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody())).split("\\|", 3);
      String cat = req[0].strip(), xsd = "";
      if (!cat.isEmpty() && !cat.equalsIgnoreCase(catalog)) throw missing("Catalog", cat);
      names = new ArrayList<>(); var rs = query(req[2]);
      for (var n : names) xsd += "<xsd:element sql:field=\"%s\" name=\"%s\" type=\"xsd:string\" minOccurs=\"0\"/>".formatted(esc(n), enc(n));
      xml = "<ExecuteResponse xmlns=\"" + ns + "analysis\"><return><root xmlns=\"" + ns + "analysis:rowset\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
        + " xmlns:sql=\"" + ns + "sql\">" + (req[1].strip().equalsIgnoreCase("SchemaData")
        ? "<xsd:schema><xsd:complexType name=\"row\"><xsd:sequence>" + xsd + "</xsd:sequence></xsd:complexType></xsd:schema>" : "");
      for (var r : rs) { xml += "<row>"; for (int i = 0; i < r.length; i++) if (fmt(r[i]) != null) xml += "<%s>%s</%1$s>".formatted(enc(names.get(i)), esc(r[i]));
        xml += "</row>"; }
      xml += "</root></return></ExecuteResponse>";
    } catch (Exception e) {
      var m = "" + e.getMessage();
      xml = ("<soap:Fault><faultcode>XMLAnalysisError.0xc10a0000</faultcode><faultstring>%s</faultstring><detail><Error ErrorCode=\"%s\""
        + " Description=\"%1$s\" Source=\"XMLA stand-in\" HelpFile=\"\"/></detail></soap:Fault>").formatted(esc(m), m.endsWith("' not found") ? "3238658121" : "3238658049");
    }
    var out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + xml + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8"); ex.sendResponseHeaders(xml.startsWith("<soap:Fault") ? 500 : 200, out.length);
    ex.getResponseBody().write(out); ex.close();
  }
  String enc(String s) { return Pattern.compile("^[^a-zA-Z_]|\\W").matcher(s).replaceAll(m -> "_x%04X_".formatted((int) m.group().charAt(0))); }
  String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

  void lex(String s) {
    var tok = Pattern.compile("\\G\\s*(&?\\[[^\\]]*\\](?:\\.&?\\[[^\\]]*\\])*|\\d+(?:\\.\\d+)?|'(?:[^']|'')*'|[$\\w]+|<>|[=.,{}()*+\\-/])");
    toks = tok.matcher(s).results().map(r -> r.group(1)).toList(); pos = 0;
    var rest = tok.matcher(s).replaceAll(""); if (!rest.isBlank()) throw err("Syntax error near '" + rest.strip() + "'");
  }
  String peek() { return pos < toks.size() ? toks.get(pos) : ""; }
  boolean eat(String s) { return peek().equalsIgnoreCase(s) && ++pos > 0; }
  void need(String... ss) { for (var s : ss) if (!eat(s)) throw err("Expected '" + s + "' but found '" + peek() + "'"); }
  void end() { if (pos < toks.size()) throw err("Syntax error near '" + peek() + "'"); }
  String ref() { if (peek().startsWith("[")) return next(); throw err("Expected a name but found '" + peek() + "'"); }
  String bare() { return ref().replaceAll("^\\[|\\]$", ""); }
  String next() { if (pos < toks.size()) return toks.get(pos++); throw err("Unexpected end of statement"); }
  String msr() { var n = ref(); if (calcs.containsKey(n)) return n; throw missing("Measure", n); }

  List<String[]> dmv() {
    var items = new ArrayList<String[]>();
    do {
      var calc = eat("("); var col = bare(); var sub = calc && eat("-") ? next() : null; if (calc) need(")");
      names.add(eat("AS") ? next() : col); items.add(new String[] {col.toUpperCase(), sub});
    } while (eat(","));
    need("FROM", "$SYSTEM", "."); var rs = rowset(next());
    if (eat("WHERE")) do {
      var col = bare().toUpperCase(); var not = eat("<>"); var v = not || eat("=") ? next().replaceAll("^'|'$", "").replace("''", "'") : "true";
      rs.removeIf(r -> r.getOrDefault(col, "").equalsIgnoreCase(v) == not);
    } while (eat("AND"));
    if (eat("ORDER")) { need("BY"); var col = bare().toUpperCase(); rs.sort(Comparator.comparing(r -> r.getOrDefault(col, ""), String.CASE_INSENSITIVE_ORDER)); }
    end();
    return rs.stream().map(r -> items.stream().map(i -> {
      var v = r.get(i[0]);
      return i[1] == null || fmt(v) == null ? v : new BigDecimal(v).subtract(new BigDecimal(i[1])).toPlainString();
    }).toArray(String[]::new)).toList();
  }
  Map<String, String> row(String ks, String... vs) {
    var row = new HashMap<>(Map.of("CATALOG_NAME", catalog, "CUBE_NAME", cube)); var k = ks.replace("%", "_UNIQUE_NAME").split(" ");
    for (int i = 0; i < vs.length; i++) row.put(k[i], vs[i]); return row;
  }
  List<Map<String, String>> rowset(String id) {
    var rs = new ArrayList<Map<String, String>>(); var h = "DIMENSION% HIERARCHY% ";
    switch (id.toLowerCase()) {
      case "dbschema_catalogs" -> rs.add(Map.of("CATALOG_NAME", catalog));
      case "mdschema_dimensions" -> file.get("dimension").forEach(d -> rs.add(row(" DIMENSION% DIMENSION_CAPTION", d)));
      case "mdschema_hierarchies" -> lvls.forEach(l -> { if (l.num < 2) rs.add(row(h + "HIERARCHY_CAPTION HIERARCHY_DISPLAY_FOLDER",
        l.dim, l.hier, l.hier.replaceAll(".*\\[|\\]", ""), l.spec[6])); });
      case "mdschema_levels" -> lvls.forEach(l -> {
        var k = h + "LEVEL% LEVEL_NAME LEVEL_NUMBER LEVEL_CAPTION LEVEL_CARDINALITY LEVEL_IS_VISIBLE LEVEL_DBTYPE LEVEL_NAME_SQL_COLUMN_NAME";
        if (l.num < 2) rs.add(row(k, l.dim, l.hier, l.hier + ".[(All)]", "(All)", "0", "(All)", "1", "true"));
        rs.add(row(k, l.dim, l.hier, l.id, l.id.replaceAll(".*\\[|\\]", ""), "" + l.num, l.spec[2], "" + (mems(l).size() + 1), l.spec[5], l.spec[4], l.spec[3]));
      });
      case "mdschema_measures" -> file.get("measure").forEach(m -> rs.add(row(" MEASURE% MEASURE_NAME MEASUREGROUP_NAME MEASURE_DISPLAY_FOLDER DATA_TYPE"
        + " NUMERIC_PRECISION NUMERIC_SCALE MEASURE_IS_VISIBLE DESCRIPTION EXPRESSION", m)));
      case "mdschema_members" -> lvls.forEach(l -> mems(l).forEach(m -> rs.add(row("LEVEL% MEMBER% MEMBER_CAPTION", l.id, l.id + ".&[" + m.key + "]", m.cap))));
      default -> throw missing("Rowset", id);
    }
    return rs;
  }
  List<Mem> mems(Level lvl) { return file.get("member").stream().filter(m -> m[1].equals(lvl.spec[3])).map(m -> new Mem(lvl, m[2], m[3])).toList(); }
  Level level(String id) { for (var l : lvls) if (l.id.equalsIgnoreCase(id)) return l; throw missing("Level", id); }
  Mem mem(String id) { for (var m : mems(level(id.replaceAll("\\.&\\[[^\\]]*\\]$", "")))) if (id.endsWith(".&[" + m.key + "]")) return m; throw missing("Member", id); }

  List<String[]> query(String stmt) {
    calcs = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    for (var m : file.get("measure")) calcs.put(m[1], m[10].isBlank() ? agg("SUM", f -> f.get(0)[cols.indexOf(m[1])]) : f -> { lex(m[10]); return expr(true).eval(f); });
    lex(stmt); if (eat("WITH")) while (eat("MEMBER")) { var n = ref(); need("AS"); calcs.put(n, expr(true)); }
    need("SELECT"); if (!eat("{")) return dmv();
    var cells = new ArrayList<String>(); if (!peek().equals("}")) do cells.add(msr()); while (eat(",")); need("}", "ON", "COLUMNS");
    List<List<Mem>> tups = List.of(List.of()); var slice = file.get("fact"); boolean nonEmpty = false;
    if (eat(",")) {
      if (nonEmpty = eat("NON")) need("EMPTY");
      do { var set = set(true); tups = tups.stream().flatMap(t -> set.stream().map(m -> Stream.concat(t.stream(), Stream.of(m)).toList())).toList(); } while (eat("*"));
      if (eat("DIMENSION")) need("PROPERTIES", "MEMBER_CAPTION"); need("ON", "ROWS");
    }
    need("FROM"); var from = bare(); if (!from.equalsIgnoreCase(cube)) throw missing("Cube", from);
    if (eat("WHERE")) { need("("); do { var set = set(false); slice = slice.stream().filter(f -> set.stream().anyMatch(m -> m.in(f))).toList(); } while (eat(",")); need(")"); }
    end(); names.addAll(cells); var rs = new ArrayList<String[]>();
    for (var t : tups) {
      tup = t; if (!tup.stream().collect(Collectors.groupingBy(m -> m.lvl.dim)).values().stream()
        .allMatch(g -> g.size() < 2 || file.get("fact").stream().anyMatch(f -> g.stream().allMatch(m -> m.in(f))))) continue;
      var cell = slice.stream().filter(f -> tup.stream().allMatch(m -> m.in(f))).toList();
      var row = Stream.concat(tup.stream().map(Mem::cap),
        cells.stream().map(n -> cell.isEmpty() ? null : fmt(calcs.get(n).eval(cell)))).toArray(String[]::new);
      if (!nonEmpty || (cells.isEmpty() ? !cell.isEmpty() : Arrays.stream(row, tup.size(), row.length).anyMatch(Objects::nonNull))) rs.add(row);
    }
    return rs;
  }
  List<Mem> set(boolean axis) {
    List<Mem> set = new ArrayList<>(); Level lvl;
    if (eat("{")) { do set.add(mem(ref())); while (eat(",")); need("}"); lvl = set.get(0).lvl; } else {
      var n = ref(); if (eat(".")) { need("MEMBERS"); set = mems(lvl = level(n)); } else if (!axis) return List.of(mem(n)); else throw err("Expected '.MEMBERS' after '" + n + "'");
    }
    if (axis) names.add(lvl.id + ".[MEMBER_CAPTION]"); return set;
  }
  Expr expr(boolean sum) { // sum: a + b - c, else a * b / c
    var e = sum ? expr(false) : atom(); while (peek().matches(sum ? "[+-]" : "[*/]")) e = arith(next(), e, sum ? expr(false) : atom()); return e;
  }
  Expr atom() {
    if (peek().startsWith("[")) { var n = msr(); return f -> calcs.get(n).eval(f); }
    if (eat("(")) { var e = expr(true); need(")"); return e; }
    var fn = next().toUpperCase();
    if (fn.matches("\\d.*")) { var v = new BigDecimal(fn); return f -> v; } else need("(");
    if (fn.matches("SUM|MIN|MAX|AVG|COUNT")) { var e = agg(fn, expr(true)); need(")"); return e; }
    if (!fn.equals("ANCESTOR")) throw err("Unknown function '" + fn + "'");
    var h = ref(); need(".", "CURRENTMEMBER", ","); var l = level(ref()); need(")", ".", "PROPERTIES", "("); next(); need(")");
    return f -> tup.stream().filter(m -> m.lvl == l && h.equalsIgnoreCase(l.hier)).map(Mem::key).findFirst().orElse(null);
  }
  String fmt(Object o) { var s = o instanceof BigDecimal b ? b.stripTrailingZeros().toPlainString() : Objects.toString(o, ""); return s.isEmpty() ? null : s; }
  BigDecimal num(Object o) { return o == null ? BigDecimal.ZERO : o instanceof BigDecimal b ? b : new BigDecimal(o + ""); }
  Expr arith(String op, Expr a, Expr b) {
    return f -> { BigDecimal x = num(a.eval(f)), y = num(b.eval(f));
      return switch (op) { case "+" -> x.add(y); case "-" -> x.subtract(y); case "*" -> x.multiply(y); default -> y.signum() == 0 ? null : x.divide(y, MathContext.DECIMAL64); }; };
  }
  Expr agg(String fn, Expr e) {
    return f -> { var v = f.stream().map(x -> fmt(e.eval(List.<String[]>of(x)))).filter(Objects::nonNull).map(BigDecimal::new).toList();
      var n = BigDecimal.valueOf(v.size()); var r = v.stream().reduce(fn.equals("MIN") ? BigDecimal::min : fn.equals("MAX") ? BigDecimal::max : BigDecimal::add);
      return fn.equals("COUNT") ? n : r.map(s -> fn.equals("AVG") ? s.divide(n, MathContext.DECIMAL64) : s).orElse(null); };
  }
}
