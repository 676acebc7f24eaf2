/*
 * A plain list of Parameter objects with no added behavior.
 */
package SolnoVik;

import java.util.ArrayList;

public class ParameterList extends ArrayList<Parameter>
{
}
