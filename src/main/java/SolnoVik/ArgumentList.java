/*
 * Generic list of parse items that adds nothing to ArrayList but its name.
 */
package SolnoVik;

import java.util.ArrayList;

public class ArgumentList<T> extends ArrayList<T>
{
}
