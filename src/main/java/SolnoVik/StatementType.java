/*
 * The kinds a statement can be parsed as.
 */
package SolnoVik;

public enum StatementType
{
  SELECT, COMMAND, OTHER
}
