package SolnoVik;

/**
 * An error that pairs a numeric code with a message.
 */
class ErrorMessage extends ErrorBase
{
  ErrorMessage(int paramInt, String paramString)
  {
    super(paramInt, paramString);
  }
}
