package SolnoVik;

class ErrorCodes
{
  /**
   * The only instance, since the constructor is private.
   */
  static final ErrorCodes B = new ErrorCodes(0x0B00);
  private final int code;

  private ErrorCodes(int code) { this.code = code; }

  // The code is the same for every database product.
  int getCode(String source) { return this.code; }
}
