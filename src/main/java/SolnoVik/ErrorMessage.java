/*
 * Error that carries a numeric code and message, handled by ErrorBase.
 */
package SolnoVik;

class ErrorMessage extends ErrorBase
{
  ErrorMessage(int code, String message)
  {
    super(code, message);
  }
}
