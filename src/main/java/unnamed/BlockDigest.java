package unnamed;

/**
 * Base class for the SHA-1 digest: buffers input into words and applies the padding.
 */
public abstract class BlockDigest
{
    /**
     * One 32-bit word is buffered at a time; processBlock receives words, not 64-byte blocks.
     */
    private byte[]  buffer = new byte[4];
    private int     bufferOffset=0;
    private long    byteCount;

    protected  BlockDigest()
    {
    }

    private void feedByte(byte in)
    {
        buffer[bufferOffset++] = in;

        if (bufferOffset == buffer.length)
        {
            processBlock(buffer, 0);
            bufferOffset=0;
        }

        // byteCount only counts bytes fed one at a time here; update() adds whole words itself.
        byteCount++;
    }

    /**
     * update the message digest with a block of bytes.
     */
    public final void update(
        byte[]  input,
        int     offset,
        int     length)
    {
        // make sure we don't go beyond the end of the buffer.
        while ((bufferOffset !=0) && (length > 0))
        {
            feedByte(input[offset]);
            offset++;
            length--;
        }

        // process whole words.
        while (length > buffer.length)
        {
            processBlock(input, offset);

            offset += buffer.length;
            length -= buffer.length;
            byteCount += buffer.length;
        }

        // load in the remainder
        while (length > 0)
        {
            feedByte(input[offset]);
            offset++;
            length--;
        }
    }

    /**
     * Appends 0x80, zero-fills to a word boundary, then writes the bit length. Example: 3 bytes
     * gives a bitLength of 24.
     */
    public final void finish()
    {
        // bitLength is taken before padding so the pad bytes are not counted.
        long    bitLength = (byteCount << 3);

        //
        // add the pad bytes.
        //
        feedByte((byte)128);

        while (bufferOffset !=0)
        {
            feedByte((byte)0);
        }

        padLength(bitLength);

        transform();
    }

    public void reset()
    {
        byteCount = 0;
        bufferOffset = 0;

        for ( int i = 0; i < buffer.length; i++ )
        {
            buffer[i] = 0;
        }
    }

    protected abstract void transform();

    protected abstract void padLength(long bitLength);

    protected abstract void processBlock(byte[] in, int inOff);
}
