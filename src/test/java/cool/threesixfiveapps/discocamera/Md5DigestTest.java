/*
 * Checks Md5Digest against known MD5 digests of short ASCII strings. Also checks that hexDigest
 * reports the message so far without ending it, and that reset starts a new message.
 */
package cool.threesixfiveapps.discocamera;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class Md5DigestTest {
	/**
	 * A fresh digest for each input means no state carries over between vectors.
	 */
	private static String md5(String text) {
		Md5Digest digest = new Md5Digest();
		digest.update(text);
		return digest.hexDigest();
	}

	@Test
	public void standardTestVectors() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", md5(""));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", md5("a"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5("abc"));
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", md5("message digest"));
		assertEquals("c3fcd3d76192e4007dfb496cca67e13b", md5("abcdefghijklmnopqrstuvwxyz"));
		assertEquals("d174ab98d277d9f5a5611c2c9f419d9f",
				md5("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"));
		// At 80 characters this input is longer than one 64-byte MD5 block, so it tests the carry
		// from one block to the next.
		assertEquals("57edf4a22be3c955ac49da2e2107b67a",
				md5("12345678901234567890123456789012345678901234567890123456789012345678901234567890"));
	}

	@Test
	public void inputAddedAfterDigestContinuesTheMessage() {
		Md5Digest digest = new Md5Digest();
		digest.update("message ");
		assertEquals(md5("message "), digest.hexDigest());
		digest.update("digest");
		// This only matches if the earlier hexDigest left the running state unpadded.
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", digest.hexDigest());
		digest.reset();
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", digest.hexDigest());
	}
}
