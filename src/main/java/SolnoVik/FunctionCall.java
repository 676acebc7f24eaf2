package SolnoVik;

import java.util.Iterator;

/**
 * A function call in an expression tree. Unless an alias is given, its display name is built from
 * the function name and its arguments.
 */
public class FunctionCall extends Expression
  implements TypedExpression
{
  private final ArgumentList<Argument> arguments;
  private final TypeInfo typeInfo;
  /**
   * Only for these function names do literal arguments become part of the generated name.
   */
  private static String[] excludedNames = { "EXPR", "FORMAT" };

  /**
   * Uses a generated name and marks it as not explicitly aliased (false).
   */
  public FunctionCall(String paramString, ArgumentList<Argument> paramArgumentList) {
    this(paramString, buildName(paramString, paramArgumentList), paramArgumentList, false, null);
  }

  public FunctionCall(String paramString, ArgumentList<Argument> paramArgumentList, TypeInfo paramTypeInfo) {
    this(paramString, buildName(paramString, paramArgumentList), paramArgumentList, false, paramTypeInfo);
  }

  /**
   * The caller supplies the alias, so it is marked as explicit (true).
   */
  public FunctionCall(String paramString1, String paramString2, ArgumentList<Argument> paramArgumentList) {
    this(paramString1, paramString2, paramArgumentList, true, null);
  }

  public FunctionCall(String paramString1, String paramString2, ArgumentList<Argument> paramArgumentList, TypeInfo paramTypeInfo) {
    this(paramString1, paramString2, paramArgumentList, true, paramTypeInfo);
  }

  public FunctionCall(String paramString1, String paramString2, ArgumentList<Argument> paramArgumentList, boolean paramBoolean, TypeInfo paramTypeInfo)
  {
    super(paramString1, paramString2, paramBoolean);
    this.arguments = paramArgumentList;
    this.typeInfo = paramTypeInfo;
  }

  @Override
  public boolean a(String paramString)
  {
    if (!StringUtils.isEmpty(paramString))
      return paramString.equalsIgnoreCase(c());
    return false;
  }

  public ArgumentList<Argument> getArguments() {
    return this.arguments;
  }

  public TypeInfo getTypeInfo() {
    return this.typeInfo;
  }

  @Override
  public boolean ab_() {
    return false;
  }

  @Override
  public DataType b() {
    return null;
  }

  @Override
  public Object clone() {
    FunctionCall localFunctionCall = new FunctionCall(c(), d(), getArguments(), m(), this.typeInfo);

    localFunctionCall.a(this);
    return localFunctionCall;
  }

  /**
   * Returns the text before the last dot, e.g. "a.b.fn" gives "a.b"; with no dot, or an empty
   * name, it returns null.
   */
  public String getOwnerName() {
    String str1 = c();

    if (!StringUtils.isEmpty(str1)) {
      int i = str1.lastIndexOf(".");

      if (i > -1) {
        return str1.substring(0, i);
      }
    }
    return null;
  }

  public boolean isFunction() {
    String str1 = c();
    // Throws a NullPointerException when c() returns null.
    return str1.startsWith("fn ");
  }

  /**
   * Builds a name such as "SUM_col" from "SUM" and a column argument: dots become underscores and
   * each argument that contributes adds "_part". If the function name is null, the result is an
   * empty string.
   */
  private static String buildName(String paramString, ArgumentList<Argument> paramArgumentList)
  {
    StringBuffer localStringBuffer = new StringBuffer();

    if (paramString != null) {
      localStringBuffer.append(StringUtils.b(paramString, ".", "_"));

      Iterator localIterator = paramArgumentList.iterator();

      while (localIterator.hasNext()) {
        Argument localArgument = (Argument)localIterator.next();
        int i = 0;

        // Literal arguments are skipped unless the function name is in excludedNames; every other
        // kind of argument is always included.
        if ((localArgument instanceof Literal))
        {
          String[] arrayOfString = excludedNames;
          int j = arrayOfString.length;

          for (int k = 0; k < j; k++) {
            String str2 = arrayOfString[k];

            if (StringUtils.isEqual(str2, paramString)) {
              i = 1;
              break;
            }
          }
        }
        else {
          i = 1;
        }
        if (i != 0) {
          String str1 = buildNamePart(localArgument);

          if ((str1 != null) && (str1.length() > 0))
            localStringBuffer.append("_").append(str1);
        }
      }
    }
    return localStringBuffer.toString();
  }

  private static String buildNamePart(Argument paramArgument)
  {
    if ((paramArgument instanceof FunctionCall))
      return ((FunctionCall)paramArgument).d();
    if ((paramArgument instanceof Expression)) {
      String str = null;

      // A column that has a table qualifier gets that table's generated name as a prefix.
      if (((Expression)paramArgument).e() != null) {
        str = buildName(((Expression)paramArgument).e().i(), new ArgumentList<Argument>());
      }

      if ((str != null) && (str.length() > 0)) {
        return str + "_" + escapeIdentifier(((Expression)paramArgument).c());
      }
      return escapeIdentifier(((Expression)paramArgument).c());
    }
    // Binary parts are joined by "_"; operator and conditional parts also include their operator
    // or condition text between the operands.
    if ((paramArgument instanceof BinaryExpression)) {
      BinaryExpression localBinaryExpression = (BinaryExpression)paramArgument;

      Argument localArgument1 = localBinaryExpression.e();
      Argument localArgument2 = localBinaryExpression.f();
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(buildNamePart(localArgument1)).append("_").append(buildNamePart(localArgument2));

      return localStringBuilder.toString(); }
    if ((paramArgument instanceof OperatorExpression)) {
      OperatorExpression localOperatorExpression = (OperatorExpression)paramArgument;

      Argument localArgument1 = localOperatorExpression.e();
      Argument localArgument2 = localOperatorExpression.f();
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(buildNamePart(localArgument1)).append("_").append(localOperatorExpression
        .o()).append("_").append(buildNamePart(localArgument2));
      return localStringBuilder.toString(); }
    if ((paramArgument instanceof ConditionalExpression)) {
      ConditionalExpression localConditionalExpression = (ConditionalExpression)paramArgument;
      Argument localArgument1 = localConditionalExpression.c();
      Argument localArgument2 = localConditionalExpression.d();
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append(buildNamePart(localArgument1)).append("_").append(localConditionalExpression
        .e()).append("_").append(buildNamePart(localArgument2));
      return localStringBuilder.toString();
    }
    if (((paramArgument instanceof Literal)) && (paramArgument.ab_()))
      return paramArgument.b().a((String)DataType.g().f());
    // Any unrecognised argument adds nothing, so no "_" suffix is appended for it.
    return "";
  }

  /**
   * Keeps the characters StringUtils.a accepts and converts the others with StringUtils.b(int);
   * once StringUtils.ak holds for the text built so far, every later character is kept as it is.
   */
  private static String escapeIdentifier(String paramString)
  {
    String str1 = "";

    for (int i = 0; (paramString != null) && (i < paramString.length()); i++) {
      if ((StringUtils.a(paramString.charAt(i))) || (StringUtils.ak(str1)))
        str1 = str1 + paramString.charAt(i);
      else {
        str1 = str1 + StringUtils.b((int)paramString.charAt(i));
      }
    }
    return str1;
  }
}
