/*
 * Holds a next-page marker, set through setNext or directly.
 */
package SolnoVik;

public class PageProvider
{
  String next;

  public void setNext(String next) { this.next = next; }
}
