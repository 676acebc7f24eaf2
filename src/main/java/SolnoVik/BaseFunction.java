/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package SolnoVik;

public abstract class BaseFunction
{
}
