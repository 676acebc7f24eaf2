package SolnoVik;

public interface PageFactory
{
  PageIterator c(StatementBuilder builder, ResultWriter writer);
}
