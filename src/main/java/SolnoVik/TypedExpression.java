/*
 * Declares an empty interface that has no methods.
 */
package SolnoVik;

public interface TypedExpression
{
}
