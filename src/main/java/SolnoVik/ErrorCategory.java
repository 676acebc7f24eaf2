/*
 * Error kinds; ExceptionUtils.isFatal returns true only for CONNECTION.
 */
package SolnoVik;

public enum ErrorCategory
{
  METADATA, DATA_SOURCE, CONNECTION
}
