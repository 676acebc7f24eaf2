/*
 * Adds a step to a decimal value and returns it formatted. The first argument is the step, and the
 * parse fallbacks are 1 for the step and 0 for the value.
 */
package SolnoVik;

import java.math.BigDecimal;

public class IncrementFunction extends BaseFunction
  implements ScalarFunction
{
  @Override
  public String evaluate(String value, String[] arguments)
    throws XmlaException
  {
    BigDecimal number = DecimalConverter.parse(value, BigDecimal.ZERO);

    BigDecimal step = BigDecimal.ONE;

    if ((arguments != null) && (arguments.length > 0)) {
      step = DecimalConverter.parse(arguments[0], step);
    }

    return DecimalConverter.format(number.add(step));
  }
}
