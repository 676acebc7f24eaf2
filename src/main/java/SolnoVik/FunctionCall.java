/*
 * Function-call expression whose alias, when none is given, is built from the function name and
 * its arguments. buildName turns dots in the name into underscores and appends one part per
 * argument, each joined by an underscore. buildNamePart recurses through binary, operator and
 * conditional expressions, uses a nested call's alias, and escapes column names with
 * escapeIdentifier. Literal arguments count only for the function names in literalFunctions. The
 * call reports no type of its own and keeps its TypeInfo separately.
 */
package SolnoVik;

public class FunctionCall extends Expression
  implements TypedExpression
{
  private final ArgumentList<Argument> arguments;
  private final TypeInfo typeInfo;
  /**
   * Function names whose literal arguments still add a part to the derived alias.
   */
  private static String[] literalFunctions = { "EXPR", "FORMAT" };

  public FunctionCall(String name, ArgumentList<Argument> arguments) {
    // The alias is derived and not explicit; for example, name "sch.sum" with one unqualified
    // column argument gives "sch_sum_" followed by the escaped column name.
    this(name, buildName(name, arguments), arguments, false, null);
  }

  public FunctionCall(String name, ArgumentList<Argument> arguments, TypeInfo typeInfo) {
    this(name, buildName(name, arguments), arguments, false, typeInfo);
  }

  public FunctionCall(String name, String alias, ArgumentList<Argument> arguments) {
    this(name, alias, arguments, true, null);
  }

  public FunctionCall(String name, String alias, ArgumentList<Argument> arguments, TypeInfo typeInfo) {
    this(name, alias, arguments, true, typeInfo);
  }

  public FunctionCall(String name, String alias, ArgumentList<Argument> arguments, boolean explicitAlias, TypeInfo typeInfo)
  {
    super(name, alias, explicitAlias);
    this.arguments = arguments;
    this.typeInfo = typeInfo;
  }

  @Override
  public boolean hasName(String name)
  {
    // The match ignores case; a null or empty name never matches.
    if (!StringUtils.isEmpty(name))
      return name.equalsIgnoreCase(getName());
    return false;
  }

  public ArgumentList<Argument> getArguments() {
    return this.arguments;
  }

  public TypeInfo getTypeInfo() {
    return this.typeInfo;
  }

  @Override
  public boolean hasType() {
    // A call has no type of its own: hasType is false and getType returns null, and the TypeInfo
    // is read through getTypeInfo instead.
    return false;
  }

  @Override
  public DataType getType() {
    return null;
  }

  @Override
  public Object clone() {
    // The copy shares the same argument list object and keeps the explicit-alias flag.
    FunctionCall copy = new FunctionCall(getName(), getAlias(), getArguments(), isExplicitAlias(), this.typeInfo);

    copy.copyQualifier(this);
    return copy;
  }

  public String getOwnerName() {
    String name = getName();

    if (!StringUtils.isEmpty(name)) {
      // The text before the last dot is the owner, so "a.b.fn" gives "a.b"; a name without a dot,
      // or an empty name, gives null.
      int i = name.lastIndexOf(".");

      if (i > -1) {
        return name.substring(0, i);
      }
    }
    return null;
  }

  public boolean isFunction() {
    String name = getName();
    // Throws a NullPointerException when getName() returns null.
    return name.startsWith("fn ");
  }

  private static String buildName(String name, ArgumentList<Argument> arguments)
  {
    // A null name yields "" and the arguments are not looked at.
    StringBuffer text = new StringBuffer();

    if (name != null) {
      text.append(StringUtils.replace(name, ".", "_"));

      for (Argument argument : arguments) {
        boolean include = false;

        // Literal arguments are skipped unless the function name is in literalFunctions; every other
        // kind of argument is always included.
        if ((argument instanceof Literal))
        {
          for (String function : literalFunctions) {
            // A literal counts only when the whole call name equals one of the listed names, so
            // for "sch.sum" a literal argument adds nothing.
            if (StringUtils.isEqual(function, name)) {
              include = true;
              break;
            }
          }
        }
        else {
          include = true;
        }
        if (include) {
          String part = buildNamePart(argument);

          // Parts that are null or empty are skipped, so no doubled underscores appear.
          if ((part != null) && (part.length() > 0))
            text.append("_").append(part);
        }
      }
    }
    return text.toString();
  }

  private static String buildNamePart(Argument argument)
  {
    // A nested call adds its own alias, which may itself be derived.
    if ((argument instanceof FunctionCall))
      return ((FunctionCall)argument).getAlias();
    if ((argument instanceof Expression)) {
      String prefix = null;

      if (((Expression)argument).getQualifier() != null) {
        // An empty argument list turns the qualifier's full name into its underscore form, for
        // example "s.t" becomes "s_t".
        prefix = buildName(((Expression)argument).getQualifier().getFullName(), new ArgumentList<Argument>());
      }

      if ((prefix != null) && (prefix.length() > 0)) {
        return prefix + "_" + escapeIdentifier(((Expression)argument).getName());
      }
      return escapeIdentifier(((Expression)argument).getName());
    }
    if ((argument instanceof BinaryExpression)) {
      BinaryExpression binary = (BinaryExpression)argument;

      Argument left = binary.getLeft();
      Argument right = binary.getRight();
      StringBuilder text = new StringBuilder();
      // Both sides are expanded recursively and joined with one underscore; the operator is not
      // included.
      text.append(buildNamePart(left)).append("_").append(buildNamePart(right));

      return text.toString(); }
    if ((argument instanceof OperatorExpression)) {
      OperatorExpression operator = (OperatorExpression)argument;

      Argument left = operator.getLeft();
      Argument right = operator.getRight();
      StringBuilder text = new StringBuilder();
      text.append(buildNamePart(left)).append("_").append(operator
        .getOperator()).append("_").append(buildNamePart(right));
      return text.toString(); }
    if ((argument instanceof ConditionalExpression)) {
      ConditionalExpression conditional = (ConditionalExpression)argument;
      Argument left = conditional.getLeft();
      Argument right = conditional.getRight();
      StringBuilder text = new StringBuilder();
      text.append(buildNamePart(left)).append("_").append(conditional
        .getOperator()).append("_").append(buildNamePart(right));
      return text.toString();
    }
    // A typed literal adds its type's text, with DataType.empty()'s value passed as the fallback.
    if (((argument instanceof Literal)) && (argument.hasType()))
      return argument.getType().getText((String)DataType.empty().getValue());
    // Any other argument adds "", which buildName then skips.
    return "";
  }

  /**
   * Keeps the characters StringUtils.isNameChar accepts and converts the others with
   * StringUtils.escape(int); once StringUtils.isTooLong holds for the text built so far, every later
   * character is kept as it is.
   */
  private static String escapeIdentifier(String name)
  {
    String text = "";

    // A null name leaves the loop at once and gives "".
    for (int i = 0; (name != null) && (i < name.length()); i++) {
      if ((StringUtils.isNameChar(name.charAt(i))) || (StringUtils.isTooLong(text)))
        text = text + name.charAt(i);
      else {
        text = text + StringUtils.escape(name.charAt(i));
      }
    }
    return text;
  }
}
