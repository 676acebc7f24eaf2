/*
 * Parses SQL text into a Statement by first cutting it into tokens with one regex and then
 * descending recursively. select reads the items, the table chain and the optional clauses, while
 * condition, comparison, expression, term and factor handle conditions and arithmetic, with * and
 * / binding tighter than + and -. All of these methods share the token list and pos through peek,
 * next, accept and expect. Each syntax error names the token at which parsing stopped.
 */
package SolnoVik;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SELECT item, ... FROM table [[AS] alias] [JOIN table [[AS] alias] ON condition]...
 * [WHERE condition] [LIMIT n [OFFSET m]]; other text is kept whole.
 */
public class StatementParser
{
  private static final List<String> KEYWORDS = Arrays.asList("SELECT", "FROM", "AS", "JOIN", "ON", "WHERE", "AND", "LIMIT", "OFFSET");
  /**
   * Alternatives are tried in order: a bracketed name with ]] inside, a quoted string with ''
   * inside, a number with an optional fraction, a word, a two-character operator, then any other
   * single character except a bracket or quote. Surrounding whitespace is consumed with each
   * token.
   */
  private static final Pattern TOKEN = Pattern.compile("\\s*(\\[(?:[^\\]]|\\]\\])*\\]|'(?:[^']|'')*'|\\d+(?:\\.\\d+)?|[\\w$]+|<>|!=|<=|>=|[^\\s\\['])\\s*");
  private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "!=", "<", ">", "<=", ">=");
  private final List<String> tokens = new ArrayList<String>();
  private int pos;
  private int tables;

  public static Statement parse(String sql, boolean command) throws XmlaException
  {
    String text = sql.trim();
    if (command)
      return new Statement(text, StatementType.COMMAND, null, new RowRange(-1, -1));
    // A case-insensitive check of the first six characters; any other text is passed through as
    // OTHER with no range.
    if (!text.regionMatches(true, 0, "SELECT", 0, 6))
      return new Statement(text, StatementType.OTHER, null, new RowRange(-1, -1));
    return new StatementParser(text).select(text);
  }

  private StatementParser(String text) throws XmlaException
  {
    Matcher matcher = TOKEN.matcher(text);
    for (int end = 0; end < text.length(); end = matcher.end()) {
      // Each token must start right where the last one ended; an unclosed quote leaves text that
      // no alternative matches, so in a 'b the search jumps ahead and the remainder 'b is
      // reported.
      if (!matcher.find(end) || (matcher.start() > end))
        throw error(text.substring(end));
      this.tokens.add(matcher.group(1));
    }
  }

  private Statement select(String text) throws XmlaException
  {
    expect("SELECT");
    ArgumentList<Expression> items = new ArgumentList<Expression>();
    do {
      items.add(item(items.size() + 1));
    } while (accept(","));
    expect("FROM");
    NamePath from = table(false);
    Argument where = accept("WHERE") ? condition() : null;
    // LIMIT must come before OFFSET: LIMIT 10 OFFSET 5 gives RowRange(5, 10), and OFFSET 5 alone
    // gives RowRange(5, -1).
    int limit = accept("LIMIT") ? number() : -1;
    int offset = accept("OFFSET") ? number() : -1;
    // One trailing semicolon is allowed; any token left after it is an error.
    accept(";");
    if (this.pos < this.tokens.size())
      throw error(peek());
    return new Statement(text, StatementType.SELECT, new SelectStatement(items, from, where), new RowRange(offset, limit));
  }

  private Expression item(int position) throws XmlaException
  {
    if (accept("*"))
      return new MemberExpression(null, "*", null);
    Argument value = expression();
    String alias = alias();
    // An arithmetic item without an alias is named EXPR plus its position, so the first item of
    // SELECT a+b, c becomes EXPR1; the flag records whether the name was written.
    if (value instanceof BinaryExpression)
      return new ExpressionWrapper(alias == null ? "EXPR" + position : alias, (BinaryExpression)value, alias != null);
    if ((value instanceof FunctionCall) && (alias != null))
      return new FunctionCall(((FunctionCall)value).getName(), alias, ((FunctionCall)value).getArguments());
    if (value instanceof FunctionCall)
      return (FunctionCall)value;
    if (value instanceof MemberExpression)
      return new MemberExpression(((MemberExpression)value).getQualifier(), ((MemberExpression)value).getName(), alias);
    // Anything else, such as a bare literal, cannot be a select item.
    throw error(String.valueOf(value.getType().getValue()));
  }

  private NamePath table(boolean joined) throws XmlaException
  {
    List<String> parts = new ArrayList<String>();
    do {
      parts.add(identifier());
    } while (accept("."));
    if (parts.size() > 3)
      throw error(String.join(".", parts));
    // Padding on the left makes the parts catalog, schema and table: db.t gives null, db, t.
    while (parts.size() < 3)
      parts.add(0, null);
    // Checked before alias consumes AS, to record whether the alias was written with it.
    boolean explicit = peek().equalsIgnoreCase("AS");
    String alias = alias();
    // Tables are numbered in the order they are met, starting with the FROM table.
    int position = this.tables++;
    Argument on = null;
    if (joined) {
      expect("ON");
      on = condition();
    }
    // Each JOIN recurses, so every table holds the join to the table after it, and the chain ends
    // at the last table.
    NamePath.Join join = accept("JOIN") ? new NamePath.Join(table(true)) : null;
    return NamePath.builder(parts.get(0), parts.get(1), parts.get(2)).alias(alias == null ? parts.get(2) : alias).join(join).condition(on).explicitAlias(explicit).position(position).build();
  }

  private String alias() throws XmlaException
  {
    String next = peek();
    // Without AS, only a bracketed name or a plain word that is not a keyword is taken, so in FROM
    // t WHERE the WHERE is left for the caller.
    return accept("AS") || next.matches("\\[.*|[A-Za-z]\\w*") && !KEYWORDS.contains(next.toUpperCase()) ? identifier() : null;
  }

  private Argument condition() throws XmlaException
  {
    Argument condition = comparison();
    // Conditions are comparisons joined left to right by AND; no other connective is read.
    while (accept("AND")) {
      condition = new ConditionalExpression(condition, "AND", comparison());
    }
    return condition;
  }

  private Argument comparison() throws XmlaException
  {
    Argument left = expression();
    String operator = next();
    if (!COMPARISONS.contains(operator))
      throw error(operator);
    return new OperatorExpression(left, operator, expression());
  }

  private Argument expression() throws XmlaException
  {
    Argument value = term();
    // The loop makes the operators left-associative: a-b-c is read as (a-b)-c.
    while ("+".equals(peek()) || "-".equals(peek())) {
      value = new BinaryExpression(value, next(), term());
    }
    return value;
  }

  private Argument term() throws XmlaException
  {
    Argument value = factor();
    while ("*".equals(peek()) || "/".equals(peek())) {
      value = new BinaryExpression(value, next(), factor());
    }
    return value;
  }

  private Argument factor() throws XmlaException
  {
    String token = peek();
    if (accept("(")) {
      Argument value = expression();
      expect(")");
      return value;
    }
    if (token.startsWith("'"))
      return new Literal(unquote(next()));
    if (token.matches("\\d.*"))
      return new Literal(new BigDecimal(next()));
    String name = identifier();
    if (accept("(")) {
      ArgumentList<Argument> arguments = new ArgumentList<Argument>();
      // Arguments are separated by commas and may be absent, as in f().
      while (!accept(")")) {
        if (!arguments.isEmpty())
          expect(",");
        arguments.add(expression());
      }
      return new FunctionCall(name, arguments);
    }
    NamePath qualifier = null;
    // Each dot replaces the qualifier with the name before it, so a.b.c yields qualifier b and
    // name c.
    while (accept(".")) {
      qualifier = NamePath.builder(null, null, name).build();
      name = identifier();
    }
    return new MemberExpression(qualifier, name, null);
  }

  private int number() throws XmlaException
  {
    String token = next();
    // Only plain digits are accepted, so LIMIT 1.5 is a syntax error.
    if (!token.matches("\\d+"))
      throw error(token);
    return Integer.parseInt(token);
  }

  private String identifier() throws XmlaException
  {
    String token = next();
    if (token.startsWith("["))
      return unquote(token);
    // Unbracketed names must start with a letter, underscore or dollar sign; keywords are not
    // refused here.
    if (!token.matches("[A-Za-z_$][\\w$]*"))
      throw error(token);
    return token;
  }

  private static String unquote(String token)
  {
    String quote = token.startsWith("[") ? "]" : "'";
    // Drops the delimiters and halves doubled closing quotes: [a]]b] gives a]b, and 'it''s' gives
    // it's.
    return token.substring(1, token.length() - 1).replace(quote + quote, quote);
  }

  /**
   * No token is empty, so the empty string marks the end and never equals an expected token.
   */
  private String peek() { return this.pos < this.tokens.size() ? this.tokens.get(this.pos) : ""; }

  private String next() throws XmlaException
  {
    if (peek().isEmpty())
      throw error("the end of the statement");
    return this.tokens.get(this.pos++);
  }

  private boolean accept(String token)
  {
    // Keywords and symbols match regardless of case.
    boolean found = peek().equalsIgnoreCase(token);
    this.pos += found ? 1 : 0;
    return found;
  }

  private void expect(String token) throws XmlaException
  {
    if (!accept(token))
      throw error(peek());
  }

  private static XmlaException error(String near) { return ExceptionFactory.create("SqlException", "Syntax error near {0}.", new Object[] { near }); }
}
