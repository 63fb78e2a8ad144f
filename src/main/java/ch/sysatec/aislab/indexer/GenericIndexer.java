package ch.sysatec.aislab.indexer;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the indexers: the hash that turns every string of a key into a long, so that all
 * indexers hash a string alike.
 */
public class GenericIndexer {

	/**
	 * Hashes the ISO-8859-1 bytes of text with SHA-1 and keeps only the low 64 bits. BigInteger
	 * reads the 20-byte digest as a signed big-endian number, and longValue() keeps its last 8
	 * bytes, so results span the whole long range, negatives included. Every stored and queried
	 * coordinate except time goes through here, so changing the encoding or the bytes kept breaks
	 * lookups of points already in the trees. A null text throws NullPointerException.
	 */
	public long SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();

		// Convert to signed long
		return new BigInteger(sha1hash).longValue();

	}

	/**
	 * Rebuilds the indexer's trees balanced; an indexer with trees overrides it.
	 */
	public void optimize() {
	}
}
