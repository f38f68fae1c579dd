/*
 * Computes an MD5 hash of strings and returns it as lowercase hex. update() turns each string into
 * bytes, and absorb() feeds them through the 64-byte buffer of an Md5State, running transformBlock
 * on every full block so the four chaining words advance. hexDigest() calls digest(), which pads a
 * copy of the running state, appends the bit length and caches the finished copy in finalState
 * until the next update or reset. Because only the copy is finished, later update() calls keep
 * extending the same message.
 */
package cool.threesixfiveapps.discocamera;

public final class Md5Digest {

    /**
     * Finished state from the last digest() call. It is null when input has arrived since, and
     * digest() reuses it instead of padding again.
     */
    Md5State finalState;
    /**
     * Running state that update() extends. reset() replaces it, and it is never padded itself.
     */
    Md5State state;

    /**
     * reset() also leaves finalState null, so the first hexDigest computes from scratch.
     */
    public Md5Digest()
    {
        // Start with a fresh state.
        this.reset();
    }

    /**
     * Appends inputLength bytes of input to the given state, which may be the running one or
     * digest()'s copy. Bytes that complete the buffered block are copied in and hashed first.
     * Whole 64-byte blocks are then hashed straight from input, and a tail shorter than a block
     * stays in the buffer. Example: with 10 bytes buffered and 100 new, 54 fill the buffer and it
     * is hashed. No whole block fits in the other 46, so they go to buffer[0..45], and byteCount
     * grows by 100.
     */
    private void absorb(Md5State state, byte[] input, int inputLength)
    {
        // Any absorbed input makes a cached result stale. For this reason digest() stores
        // finalState only after its own two absorb calls.
        this.finalState = null;

        int inputEnd = inputLength;
        // A length past the end of the array is clamped, so at most input.length bytes are taken.
        if (inputEnd > input.length)
        {
            inputEnd = input.length;
            inputLength = inputEnd;
        }
        int index = 0;
        // Bytes already waiting in the buffer: the total count modulo 64, done by masking because
        // 64 is a power of two.
        int bufferIndex = (int)(state.byteCount & byteBlockMask);
        // The count is raised before processing, so it covers all of this input even when part of
        // it stays buffered.
        state.byteCount += inputLength;
        // Bytes still needed to complete the buffered block.
        int partLen = byteBlockLength - bufferIndex;
        int i;

        // Blocks are hashed only when the new bytes at least fill the buffer. Otherwise index
        // stays 0 and everything is copied into the buffer below.
        if (inputLength >= partLen)
        {
            // Scratch space for the 16 words of a block, shared by every transformBlock call in
            // this absorb.
            int[] transformBuf = new int[byteBlockLength / 4];

            // A partly filled buffer is topped up and hashed first. Afterwards i points at the
            // first unused input byte and the buffer counts as empty.
            if (bufferIndex != 0)
            {
                for (i = 0; i < partLen; i++)
                {
                    state.buffer[i + bufferIndex] = input[i];
                }
                transformBlock(state, state.buffer, 0, transformBuf);
                bufferIndex = 0;
            }
            else
            {
                // With an empty buffer, whole blocks are hashed directly from input, starting at
                // its first byte.
                i = 0;
            }
            // Hashes each block that fits wholly in the input; i + 63 is the last byte of the
            // block that starts at i.
            for ( ; i + 63 < inputLength; i += byteBlockLength)
            {
                transformBlock(state, input, i, transformBuf);
            }
            index = i;
        }
        // Leftover bytes, fewer than 64, go after what the buffer already holds. bufferIndex is 0
        // if a block was just hashed.
        if (index < inputLength)
        {
            for (i = index; i < inputLength; i++)
            {
                // Subtracting index puts the first leftover byte at bufferIndex.
                state.buffer[i + bufferIndex - index] = input[i];
            }
        }
    }

    /**
     * Writes the ints little-endian, low byte first, four bytes per int. byteLength must be a
     * multiple of 4 and no more than four times ints.length, or indexing runs past an array end.
     * Example: 0x01020304 gives 04 03 02 01.
     */
    private static byte[] intsToBytes(int[] ints, int byteLength)
    {
        byte[] bytes = new byte[byteLength];
        int count = 0;

        for (int index = 0; index < byteLength; count++)
        {
            bytes[index] = (byte)(ints[count] & 255);
            bytes[index + 1] = (byte)(ints[count] >>> 8 & 255);
            bytes[index + 2] = (byte)(ints[count] >>> 16 & 255);
            bytes[index + 3] = (byte)(ints[count] >>> 24 & 255);
            index += 4;
        }
        return bytes;
    }

    /**
     * Finishes a copy of the running state, so update() can keep extending the message afterwards.
     * The result is the four chaining words as 16 little-endian bytes.
     */
    private synchronized byte[] digest()
    {
        if (this.finalState == null)
        {
            Md5State state = new Md5State(this.state);
            // The message length in bits, as two little-endian words: byteCount << 3 gives the low
            // 32 bits and byteCount >> 29 the high ones. Example: 3 bytes give 24 and 0.
            byte[] intsBytes = intsToBytes(new int[] {
                    (int)(state.byteCount << 3), (int)(state.byteCount >> 29) }, 8);
            int processedBytes = (int)(state.byteCount & byteBlockMask);
            // Pads until the buffered count is 56 modulo 64, leaving room for the 8 length bytes.
            // Example: 3 buffered bytes take 53 padding bytes and reach 64 with the length. 60
            // bytes take 60 and reach 128, two blocks.
            int paddingLength = (processedBytes < 56) ? 56 - processedBytes :
                    120 - processedBytes;
            // paddingLength ranges from 1 to 64, so the 64-byte padding array is always long
            // enough.
            this.absorb(state, padding, paddingLength);
            this.absorb(state, intsBytes, intsBytes.length);
            // Set only after both absorb calls, because each of them resets finalState to null.
            this.finalState = state;
        }
        // This call, and any later one made without new input, reads the cached state.
        return intsToBytes(this.finalState.state, digestLength);
    }

    /**
     * Constants added one per step of round one, indexed in step order. ggConstants, hhConstants
     * and iiConstants serve rounds two to four in the same way. All instances share these static
     * arrays.
     */
    static int[] ffConstants = new int[] {
            -680876936, -389564586, 606105819, -1044525330, -176418897, 1200080426,
            -1473231341, -45705983, 1770035416, -1958414417, -42063, -1990404162,
            1804603682, -40341101, -1502002290, 1236535329 };
    static int[] ggConstants = new int[] {
            -165796510, -1069501632, 643717713, -373897302, -701558691, 38016083,
            -660478335, -405537848, 568446438, -1019803690, -187363961, 1163531501,
            -1444681467, -51403784, 1735328473, -1926607734 };
    static int[] hhConstants = new int[] { -378558, -2022574463, 1839030562, -35309556, -1530992060,
            1272893353, -155497632, -1094730640, 681279174, -358537222, -722521979, 76029189,
            -640364487, -421815835, 530742520, -995338651 };
    static int[] iiConstants = new int[] { -198630844, 1126891415, -1416354905, -57434055,
            1700485571, -1894986606, -1051523, -2054922799, 1873313359, -30611744, -1560198380,
            1309151649, -145523070, -1120210379, 718787259, -343485551 };

    // 0x80 followed by zeros
    static byte[] padding = new byte[64];

    static
    {
        // A Java byte is signed, so 0x80 is written as -128.
        padding[0] = -128;
    }

    /**
     * Equals byteBlockLength - 1, so masking with it gives a count modulo 64.
     */
    final static int byteBlockMask = 63;
    final static int byteBlockLength = 64;
    /**
     * Four 32-bit chaining words give 16 digest bytes, which hexDigest shows as 32 characters.
     */
    private final static int digestLength = 16;

    /**
     * Hashes the 64 bytes of block starting at blockOffset into the four chaining words of state.
     * It needs blockOffset + 64 <= block.length, and transformBuf must hold at least 16 ints,
     * which are overwritten.
     */
    private static void transformBlock(Md5State state, byte[] block, int blockOffset,
                                       int[] transformBuf)
    {
        // Working copies; the state itself changes only through the additions at the end.
        int a = state.state[0];
        int b = state.state[1];
        int c = state.state[2];
        int d = state.state[3];

        // Each word is four bytes read little-endian. The top byte needs no & 255 because shifting
        // by 24 pushes its sign-extension bits out of the int.
        transformBuf[0] = block[blockOffset] & 255 | (block[blockOffset + 1] & 255) << 8 |
                (block[blockOffset + 2] & 255) << 16 | block[blockOffset + 3] << 24;
        transformBuf[1] = block[blockOffset + 4] & 255 | (block[blockOffset + 5] & 255) << 8 |
                (block[blockOffset + 6] & 255) << 16 | block[blockOffset + 7] << 24;
        transformBuf[2] = block[blockOffset + 8] & 255 | (block[blockOffset + 9] & 255) << 8 |
                (block[blockOffset + 10] & 255) << 16 | block[blockOffset + 11] << 24;
        transformBuf[3] = block[blockOffset + 12] & 255 | (block[blockOffset + 13] & 255) << 8 |
                (block[blockOffset + 14] & 255) << 16 | block[blockOffset + 15] << 24;
        transformBuf[4] = block[blockOffset + 16] & 255 | (block[blockOffset + 17] & 255) << 8 |
                (block[blockOffset + 18] & 255) << 16 | block[blockOffset + 19] << 24;
        transformBuf[5] = block[blockOffset + 20] & 255 | (block[blockOffset + 21] & 255) << 8 |
                (block[blockOffset + 22] & 255) << 16 | block[blockOffset + 23] << 24;
        transformBuf[6] = block[blockOffset + 24] & 255 | (block[blockOffset + 25] & 255) << 8 |
                (block[blockOffset + 26] & 255) << 16 | block[blockOffset + 27] << 24;
        transformBuf[7] = block[blockOffset + 28] & 255 | (block[blockOffset + 29] & 255) << 8 |
                (block[blockOffset + 30] & 255) << 16 | block[blockOffset + 31] << 24;
        transformBuf[8] = block[blockOffset + 32] & 255 | (block[blockOffset + 33] & 255) << 8 |
                (block[blockOffset + 34] & 255) << 16 | block[blockOffset + 35] << 24;
        transformBuf[9] = block[blockOffset + 36] & 255 | (block[blockOffset + 37] & 255) << 8 |
                (block[blockOffset + 38] & 255) << 16 | block[blockOffset + 39] << 24;
        transformBuf[10] = block[blockOffset + 40] & 255 | (block[blockOffset + 41] & 255) << 8 |
                (block[blockOffset + 42] & 255) << 16 | block[blockOffset + 43] << 24;
        transformBuf[11] = block[blockOffset + 44] & 255 | (block[blockOffset + 45] & 255) << 8 |
                (block[blockOffset + 46] & 255) << 16 | block[blockOffset + 47] << 24;
        transformBuf[12] = block[blockOffset + 48] & 255 | (block[blockOffset + 49] & 255) << 8 |
                (block[blockOffset + 50] & 255) << 16 | block[blockOffset + 51] << 24;
        transformBuf[13] = block[blockOffset + 52] & 255 | (block[blockOffset + 53] & 255) << 8 |
                (block[blockOffset + 54] & 255) << 16 | block[blockOffset + 55] << 24;
        transformBuf[14] = block[blockOffset + 56] & 255 | (block[blockOffset + 57] & 255) << 8 |
                (block[blockOffset + 58] & 255) << 16 | block[blockOffset + 59] << 24;
        transformBuf[15] = block[blockOffset + 60] & 255 | (block[blockOffset + 61] & 255) << 8 |
                (block[blockOffset + 62] & 255) << 16 | block[blockOffset + 63] << 24;
        // Round one, 16 steps. Each step adds the selection function (b chooses between c and d),
        // the next message word in order and its constant, rotates left by 7, 12, 17 or 22, and
        // adds the next register. Java int overflow wraps, which gives the arithmetic modulo 2^32
        // that the algorithm needs.
        a += (b & c | ~b & d) + transformBuf[0] + ffConstants[0];
        // The rotation is built from two shifts. The unsigned >>> keeps sign bits out of the low
        // end.
        a = (a << 7 | a >>> 25) + b;
        d += (a & b | ~a & c) + transformBuf[1] + ffConstants[1];
        d = (d << 12 | d >>> 20) + a;
        c += (d & a | ~d & b) + transformBuf[2] + ffConstants[2];
        c = (c << 17 | c >>> 15) + d;
        b += (c & d | ~c & a) + transformBuf[3] + ffConstants[3];
        b = (b << 22 | b >>> 10) + c;
        a += (b & c | ~b & d) + transformBuf[4] + ffConstants[4];
        a = (a << 7 | a >>> 25) + b;
        d += (a & b | ~a & c) + transformBuf[5] + ffConstants[5];
        d = (d << 12 | d >>> 20) + a;
        c += (d & a | ~d & b) + transformBuf[6] + ffConstants[6];
        c = (c << 17 | c >>> 15) + d;
        b += (c & d | ~c & a) + transformBuf[7] + ffConstants[7];
        b = (b << 22 | b >>> 10) + c;
        a += (b & c | ~b & d) + transformBuf[8] + ffConstants[8];
        a = (a << 7 | a >>> 25) + b;
        d += (a & b | ~a & c) + transformBuf[9] + ffConstants[9];
        d = (d << 12 | d >>> 20) + a;
        c += (d & a | ~d & b) + transformBuf[10] + ffConstants[10];
        c = (c << 17 | c >>> 15) + d;
        b += (c & d | ~c & a) + transformBuf[11] + ffConstants[11];
        b = (b << 22 | b >>> 10) + c;
        a += (b & c | ~b & d) + transformBuf[12] + ffConstants[12];
        a = (a << 7 | a >>> 25) + b;
        d += (a & b | ~a & c) + transformBuf[13] + ffConstants[13];
        d = (d << 12 | d >>> 20) + a;
        c += (d & a | ~d & b) + transformBuf[14] + ffConstants[14];
        c = (c << 17 | c >>> 15) + d;
        b += (c & d | ~c & a) + transformBuf[15] + ffConstants[15];
        b = (b << 22 | b >>> 10) + c;
        // Round two: d selects between b and c. Message words are taken at 1 + 5k modulo 16 (1, 6,
        // 11, 0, ...), and rotations are 5, 9, 14 and 20.
        a += (b & d | c & ~d) + transformBuf[1] + ggConstants[0];
        a = (a << 5 | a >>> 27) + b;
        d += (a & c | b & ~c) + transformBuf[6] + ggConstants[1];
        d = (d << 9 | d >>> 23) + a;
        c += (d & b | a & ~b) + transformBuf[11] + ggConstants[2];
        c = (c << 14 | c >>> 18) + d;
        b += (c & a | d & ~a) + transformBuf[0] + ggConstants[3];
        b = (b << 20 | b >>> 12) + c;
        a += (b & d | c & ~d) + transformBuf[5] + ggConstants[4];
        a = (a << 5 | a >>> 27) + b;
        d += (a & c | b & ~c) + transformBuf[10] + ggConstants[5];
        d = (d << 9 | d >>> 23) + a;
        c += (d & b | a & ~b) + transformBuf[15] + ggConstants[6];
        c = (c << 14 | c >>> 18) + d;
        b += (c & a | d & ~a) + transformBuf[4] + ggConstants[7];
        b = (b << 20 | b >>> 12) + c;
        a += (b & d | c & ~d) + transformBuf[9] + ggConstants[8];
        a = (a << 5 | a >>> 27) + b;
        d += (a & c | b & ~c) + transformBuf[14] + ggConstants[9];
        d = (d << 9 | d >>> 23) + a;
        c += (d & b | a & ~b) + transformBuf[3] + ggConstants[10];
        c = (c << 14 | c >>> 18) + d;
        b += (c & a | d & ~a) + transformBuf[8] + ggConstants[11];
        b = (b << 20 | b >>> 12) + c;
        a += (b & d | c & ~d) + transformBuf[13] + ggConstants[12];
        a = (a << 5 | a >>> 27) + b;
        d += (a & c | b & ~c) + transformBuf[2] + ggConstants[13];
        d = (d << 9 | d >>> 23) + a;
        c += (d & b | a & ~b) + transformBuf[7] + ggConstants[14];
        c = (c << 14 | c >>> 18) + d;
        b += (c & a | d & ~a) + transformBuf[12] + ggConstants[15];
        b = (b << 20 | b >>> 12) + c;
        // Round three: the xor of the three other registers. Words are taken at 5 + 3k modulo 16
        // (5, 8, 11, 14, ...), and rotations are 4, 11, 16 and 23.
        a += ((b ^ c) ^ d) + transformBuf[5] + hhConstants[0];
        a = (a << 4 | a >>> 28) + b;
        d += ((a ^ b) ^ c) + transformBuf[8] + hhConstants[1];
        d = (d << 11 | d >>> 21) + a;
        c += ((d ^ a) ^ b) + transformBuf[11] + hhConstants[2];
        c = (c << 16 | c >>> 16) + d;
        b += ((c ^ d) ^ a) + transformBuf[14] + hhConstants[3];
        b = (b << 23 | b >>> 9) + c;
        a += ((b ^ c) ^ d) + transformBuf[1] + hhConstants[4];
        a = (a << 4 | a >>> 28) + b;
        d += ((a ^ b) ^ c) + transformBuf[4] + hhConstants[5];
        d = (d << 11 | d >>> 21) + a;
        c += ((d ^ a) ^ b) + transformBuf[7] + hhConstants[6];
        c = (c << 16 | c >>> 16) + d;
        b += ((c ^ d) ^ a) + transformBuf[10] + hhConstants[7];
        b = (b << 23 | b >>> 9) + c;
        a += ((b ^ c) ^ d) + transformBuf[13] + hhConstants[8];
        a = (a << 4 | a >>> 28) + b;
        d += ((a ^ b) ^ c) + transformBuf[0] + hhConstants[9];
        d = (d << 11 | d >>> 21) + a;
        c += ((d ^ a) ^ b) + transformBuf[3] + hhConstants[10];
        c = (c << 16 | c >>> 16) + d;
        b += ((c ^ d) ^ a) + transformBuf[6] + hhConstants[11];
        b = (b << 23 | b >>> 9) + c;
        a += ((b ^ c) ^ d) + transformBuf[9] + hhConstants[12];
        a = (a << 4 | a >>> 28) + b;
        d += ((a ^ b) ^ c) + transformBuf[12] + hhConstants[13];
        d = (d << 11 | d >>> 21) + a;
        c += ((d ^ a) ^ b) + transformBuf[15] + hhConstants[14];
        c = (c << 16 | c >>> 16) + d;
        b += ((c ^ d) ^ a) + transformBuf[2] + hhConstants[15];
        b = (b << 23 | b >>> 9) + c;
        // Round four: the c ^ (b | ~d) pattern. Words are taken at 7k modulo 16 (0, 7, 14, 5,
        // ...), and rotations are 6, 10, 15 and 21. Writing x = ... + x gives the same sum as the
        // += form above.
        a = (c ^ (b | ~d)) + transformBuf[0] + iiConstants[0] + a;
        a = (a << 6 | a >>> 26) + b;
        d = (b ^ (a | ~c)) + transformBuf[7] + iiConstants[1] + d;
        d = (d << 10 | d >>> 22) + a;
        c = (a ^ (d | ~b)) + transformBuf[14] + iiConstants[2] + c;
        c = (c << 15 | c >>> 17) + d;
        b = (d ^ (c | ~a)) + transformBuf[5] + iiConstants[3] + b;
        b = (b << 21 | b >>> 11) + c;
        a = (c ^ (b | ~d)) + transformBuf[12] + iiConstants[4] + a;
        a = (a << 6 | a >>> 26) + b;
        d = (b ^ (a | ~c)) + transformBuf[3] + iiConstants[5] + d;
        d = (d << 10 | d >>> 22) + a;
        c = (a ^ (d | ~b)) + transformBuf[10] + iiConstants[6] + c;
        c = (c << 15 | c >>> 17) + d;
        b = (d ^ (c | ~a)) + transformBuf[1] + iiConstants[7] + b;
        b = (b << 21 | b >>> 11) + c;
        a = (c ^ (b | ~d)) + transformBuf[8] + iiConstants[8] + a;
        a = (a << 6 | a >>> 26) + b;
        d = (b ^ (a | ~c)) + transformBuf[15] + iiConstants[9] + d;
        d = (d << 10 | d >>> 22) + a;
        c = (a ^ (d | ~b)) + transformBuf[6] + iiConstants[10] + c;
        c = (c << 15 | c >>> 17) + d;
        b = (d ^ (c | ~a)) + transformBuf[13] + iiConstants[11] + b;
        b = (b << 21 | b >>> 11) + c;
        a = (c ^ (b | ~d)) + transformBuf[4] + iiConstants[12] + a;
        a = (a << 6 | a >>> 26) + b;
        d = (b ^ (a | ~c)) + transformBuf[11] + iiConstants[13] + d;
        d = (d << 10 | d >>> 22) + a;
        c = (a ^ (d | ~b)) + transformBuf[2] + iiConstants[14] + c;
        c = (c << 15 | c >>> 17) + d;
        b = (d ^ (c | ~a)) + transformBuf[9] + iiConstants[15] + b;
        b = (b << 21 | b >>> 11) + c;

        // Adding the block's result to the earlier chaining words, instead of replacing them, ties
        // each block to all the blocks before it.
        state.state[0] += a;
        state.state[1] += b;
        state.state[2] += c;
        state.state[3] += d;
    }

    /**
     * Synchronized like digest(). Dropping the cached result means the next digest reflects only
     * input given after this call.
     */
    public final synchronized void reset()
    {
        // Initialize state with the magic numbers.
        this.state = new Md5State();
        this.finalState = null;
    }

    /**
     * Appends the string's bytes to the running state. The text is encoded with the platform
     * default charset, so non-ASCII text gives bytes, and so a hash, that depend on that setting.
     * For ASCII text, calls join into one message: update("ab") then update("c") hashes the same
     * bytes as update("abc").
     */
    public final void update(String saltStr)
    {

        byte[] saltBytes = saltStr.getBytes();
        int saltLength = saltBytes.length;
        this.absorb(this.state, saltBytes, saltLength);
    }

    private static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Builds the 32-character lowercase hex form of digest(), two characters per byte, high nibble
     * first.
     */
    public final String hexDigest()
    {
        int p = 0;
        byte[] digestBytes = digest();
        char[] str = new char[digestBytes.length * 2];

        for (int i = 0; i < digestBytes.length; i++)
        {
            // The byte is sign-extended here, so the high nibble is masked after the shift. Byte
            // 0xff becomes -1, >>> 4 leaves 0x0fffffff, and & 0xf gives 15, shown as "f".
            int tmp = digestBytes[i];

            str[p++] = hexDigits[0xf & tmp >>> 4];
            str[p++] = hexDigits[tmp & 0xf];
        }
        return new String(str);
    }
}
