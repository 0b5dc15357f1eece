/*
 * Computes a SHA-1 hash on top of BlockDigest, which hands it one 4-byte chunk at a time.
 * processBlock packs each chunk into a big-endian word and runs transform once 16 words are
 * collected; padLength then places the 64-bit message length in words 14 and 15 before the last
 * transform. After finish, hash0 to hash4 hold the digest, and writeInt can write each one out
 * big-endian. finish does not clear this state, so reset must be called before hashing another
 * message.
 */
package unnamed;

/**
 * implementation of SHA-1.
 */
public final class Sha1Digest
    extends BlockDigest
{
    /**
     * Running chaining values: reset loads the SHA-1 starting constants and each transform adds
     * its block result to them.
     */
    public int     hash0, hash1, hash2, hash3, hash4;

    private int[]  words = new int[80];
    private int    wordIndex;

    /**
     * Standard constructor
     */
    public Sha1Digest()
    {
        reset();
    }

    /**
     * process a single block of input bytes.
     */
    protected final void processBlock(
        byte[]  in,
        int     inOff)
    {
        int    word = ((in[inOff] & 0xff) << 24) 
                                | ((in[inOff + 1] & 0xff) << 16)
                                | ((in[inOff + 2] & 0xff) << 8) 
                                | (in[inOff + 3] & 0xff);
        words[wordIndex++] = word;
        // At 16 words a full 512-bit block is ready to be mixed in.
        if (wordIndex == 16)
        {
            transform();
        }
    }
    
    

    
    public static void writeInt(int val, byte[] output, int off)
	  {    
        // Only the low 8 bits survive each byte cast, so the signed shift on the top byte gives
        // the same result as an unsigned one.
        output[off] = (byte)( val >> 24 );
        output[off + 1] =  (byte)( val >>>  16);
        output[off + 2] =  (byte)( val >>> 8 );
        output[off + 3] = (byte)val;    
	  }
    

    protected final void padLength(
        long    bitLength)
    {
        // At wordIndex 15 the length would not fit, so that block is finished first; at 14 or
        // below, words 14 and 15 are still free. Example: hashing "abc" leaves one word 0x61626380
        // (three bytes plus the 0x80 pad), so words[14]=0 and words[15]=24.
        if (wordIndex > 14)
        {
            transform();
        }

        words[14] = (int)(bitLength >>> 32);
        words[15] = (int)bitLength;
    }

    public final void reset()
    {
    	super.reset();

        hash0 = 0x67452301;
        hash1 = 0xEFCDAB89;
        hash2 = 0x98BADCFE;
        hash3 = 0x10325476;
        hash4 = 0xC3D2E1F0;

        wordIndex = 0;
        for (int i = 0; i != words.length; i++)
        {
           words[i] = 0;
        }
    }

    private static int rotateLeft(int x, int n)
    {
        // Valid for n from 1 to 31; this class calls it only with 1, 5 and 30.
        return  (x << n) | (x >>> (32 - n));
    }

    protected final void transform()
    {
        // Expands the 16 input words to 80 with the SHA-1 message schedule before the four 20-step
        // rounds.
        for (int i = 16; i <= 79; i++)
        {
            words[i] = rotateLeft((words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16]), 1);
        }

        //
        // set up the working variables.
        //
        int a = hash0;
        int b = hash1;
        int c = hash2;
        int d = hash3;
        int e = hash4;
        int t;

        //
        // round 1
        //
        for (int i = 0; i <= 19; i++)
        {
            t = rotateLeft(a, 5) + ((b & c) | ((~b) & d)) + e + words[i] + 0x5A827999;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        //
        // round 2
        //
        for (int i = 20; i <= 39; i++)
        {
            t = rotateLeft(a, 5) + (b ^ c ^ d) + e + words[i] + 0x6ED9EBA1;

            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        //
        // round 3
        //
        for (int i = 40; i <= 59; i++)
        {
            t = rotateLeft(a, 5) + ((b & c) | (b & d) | (c & d)) + e + words[i] + 0x8F1BBCDC;
            
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        //
        // round 4
        //
        for (int i = 60; i <= 79; i++)
        {
            t = rotateLeft(a, 5) + (b ^ c ^ d) + e + words[i] + 0xCA62C1D6;

            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        // Adds the block result into the chaining values, wrapping at 32 bits.
        hash0 += a;
        hash1 += b;
        hash2 += c;
        hash3 += d;
        hash4 += e;

        //
        // reset start of the buffer.
        //
        wordIndex = 0;
        // Zeroing matters because padLength relies on every word after the last data word being
        // zero.
        for (int i = 0; i != words.length; i++)
        {
           words[i] = 0;
        }
    }
  
}
