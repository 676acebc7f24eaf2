package SolnoVik;

public abstract class Argument
{
  public boolean ab_() { return false; }
  public DataType b() { return null; }
}
