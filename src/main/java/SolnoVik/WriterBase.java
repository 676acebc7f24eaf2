package SolnoVik;

public interface WriterBase
{
  void a(String name, String value, int index);

  void d(String name);
}
