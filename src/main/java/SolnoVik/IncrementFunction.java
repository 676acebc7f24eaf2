package SolnoVik;

import java.math.BigDecimal;

/**
 * Adds a step to a number, e.g. "5" with no argument gives "6" and "5" with "2.5" gives "7.5".
 */
public class IncrementFunction extends BaseFunction
  implements ScalarFunction
{
  @Override
  public String evaluate(String paramString, String[] paramArrayOfString)
    throws XmlaException
  {
    // Input that is missing or cannot be parsed starts from zero, and an unparsable step falls
    // back to 1.
    BigDecimal localBigDecimal1 = DecimalConverter.a(paramString, BigDecimal.ZERO);

    BigDecimal localBigDecimal2 = BigDecimal.ONE;

    if ((paramArrayOfString != null) && (paramArrayOfString.length > 0)) {
      localBigDecimal2 = DecimalConverter.a(paramArrayOfString[0], localBigDecimal2);
    }

    return DecimalConverter.a(localBigDecimal1.add(localBigDecimal2));
  }
}
