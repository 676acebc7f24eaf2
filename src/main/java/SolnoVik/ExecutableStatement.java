package SolnoVik;

public interface ExecutableStatement
{
  StatementType d();
}
