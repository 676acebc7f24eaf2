package SolnoVik;

/**
 * A sink for metadata and row output: properties, attributes, records, and raw values.
 */
public abstract interface ResultWriter extends WriterBase
{
  public abstract void setProperty(String paramString1, String paramString2);

  public abstract void writeBinary(String paramString1, String paramString2, String paramString3, byte[] paramArrayOfByte);

  public abstract void writeString(String paramString1, String paramString2, String paramString3, String paramString4);

  public abstract void writeEntry(int paramInt, String paramString);

  public abstract void writeIndexed(int paramInt, String paramString);

  public abstract void writeFlag(int paramInt);

  public abstract void writeValue(int paramInt, String paramString);

  public abstract void setAttribute(String paramString1, String paramString2);

  public abstract void writeRecord(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean);

  public abstract void clearFlag(int paramInt);

  /**
   * The long value sits between two ints; callers must keep this order.
   */
  public abstract void writeBlock(int paramInt1, long paramLong, int paramInt2, byte[] paramArrayOfByte);

  public abstract void writeArray(String paramString1, String[] paramArrayOfString, String paramString2, boolean[] paramArrayOfBoolean);
}
