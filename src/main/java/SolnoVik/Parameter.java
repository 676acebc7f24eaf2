package SolnoVik;

public class Parameter
{
  private final String name;
  private final String value;

  public Parameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String a() { return this.name; }
  public String h() { return this.value; }
}
