/*
 * Holds the progress of one MD5 computation: four chaining words, the count of bytes absorbed and
 * the partly filled 64-byte block. The copy constructor duplicates all three, so Md5Digest can pad
 * a copy.
 */
package cool.threesixfiveapps.discocamera;

final class Md5State
{
    public Md5State()
    {
        buffer = new byte[64];
        byteCount = 0L;
        state = new int[4];
        // MD5's standard starting values for the four chaining words.
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
    }

    long byteCount;

    byte[] buffer;

    int[] state;

    public Md5State(Md5State current)
    {
        // this() first allocates new arrays, so the copy shares no array with current.
        this();
        for (int i = 0; i < buffer.length; i++)
        {
            buffer[i] = current.buffer[i];
        }
        for (int i = 0; i < state.length; i++)
        {
            state[i] = current.state[i];
        }
        byteCount = current.byteCount;
    }
}
