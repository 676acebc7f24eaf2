/*
 * Declares an empty public class with no members of its own.
 */
package SolnoVik;

public class TypeInfo
{
}
