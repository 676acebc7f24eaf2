package SolnoVik;

class Constants
{
    /**
     * Constant empty array of type byte.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
}
