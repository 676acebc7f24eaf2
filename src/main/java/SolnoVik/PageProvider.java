package SolnoVik;

public class PageProvider
{
  String next;

  public void a(String next) { this.next = next; }
}
