/*
 * Anything that reports a StatementType, which MemberLookup.isCommand checks.
 */
package SolnoVik;

public interface ExecutableStatement
{
  StatementType getType();
}
