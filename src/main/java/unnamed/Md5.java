/*
 * Computes an MD5 digest of a string and returns it as 32 lowercase hex characters. md5 makes a
 * fresh hasher; digestHex resets it, feeds the text through update, which buffers partial 64-byte
 * blocks and runs transform on each full one, then appends padding and the bit length and encodes
 * the state into digest. Each 32-bit word sits in a long, but only its low 32 bits matter, because
 * the rounds cast to int and encode keeps only four bytes. An instance mutates its fields on every
 * call, so concurrent calls on one instance would mix their state.
 */
package unnamed;

public final class Md5
{
	private long state[] = new long[4];
	private long count[] = new long[2];
	private byte buffer[] = new byte[64];
	private String hexDigest;
	private byte digest[] = new byte[16];
	private static byte padding[];
	private static final char hex[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
		'a', 'b', 'c', 'd', 'e', 'f'
	};

	public final String digestHex(String text)
	{
		int i = 0;
		reset();
		// getBytes uses the platform's default charset, so non-ASCII text can hash differently on
		// devices with different defaults.
		byte[] textBytes = text.getBytes();
		update(textBytes, textBytes.length);
		byte[] lengthBytes = new byte[8];
		// The length is captured before padding because the padding calls to update also advance
		// count.
		encode(lengthBytes, this.count, 8);
		// j is the message length in bytes modulo 64, and k pads the total to 56 modulo 64,
		// leaving room for the 8 length bytes. Example: 3 bytes gives j = 3 and k = 53, and 3 + 53
		// + 8 = 64; at j = 60, k = 60 and the data spans two blocks.
		int j = (int)(this.count[0] >>> 3) & 0x3F;
		int k = j < 56 ? 56 - j : 120 - j;
		update(padding, k);
		update(lengthBytes, 8);
		encode(this.digest, this.state, 16);
		this.hexDigest = "";
		// Each byte becomes two hex digits, high nibble first, and the loop runs exactly 16 times.
		do {
			this.hexDigest = new StringBuffer(String.valueOf(this.hexDigest)).append(hex[(0xF & this.digest[i] >>> 4)])
			.append(hex[this.digest[i] & 0xF]).toString();
		} while (++i < 16);
		return this.hexDigest;
	}

	public Md5()
	{
		reset();
	}

	/**
	 * Clears the bit counter and loads MD5's fixed starting state words, which lets digestHex
	 * reuse an instance.
	 */
	private void reset()
	{
		this.count[0] = 0L;
		this.count[1] = 0L;
		this.state[0] = 1732584193L;
		this.state[1] = 4023233417L;
		this.state[2] = 2562383102L;
		this.state[3] = 271733878L;
	}

	private long ff(long a, long b, long c, long d, long x, long s, long ac)
	{
		long l = a + ((b & c) | (b ^ 0xFFFFFFFF) & d) + x + ac;
		// Casting to int keeps the low 32 bits; the left shift together with the unsigned right
		// shift rotates them left by s before b is added.
		return ((int) l << (int) s | (int) l >>> (int) (32L - s)) + b;
	}

	private long gg(long a, long b, long c, long d, long x, long s, long ac)
	{
		long l = a + ((b & d) | c & (d ^ 0xFFFFFFFF)) + x + ac;
		return ((int) l << (int) s | (int) l >>> (int) (32L - s)) + b;
	}

	private long hh(long a, long b, long c, long d, long x, long s, long ac)
	{
		long l = a + (b ^ c ^ d) + x + ac;
		return ((int) l << (int) s | (int) l >>> (int) (32L - s)) + b;
	}

	private long ii(long a, long b, long c, long d, long x, long s, long ac)
	{
		long l = a + (c ^ (b | d ^ 0xFFFFFFFF)) + x + ac;
		return ((int) l << (int) s | (int) l >>> (int) (32L - s)) + b;
	}

	private void update(byte[] input, int length)
	{
		byte[] block = new byte[64];
		// i counts the bytes already waiting in buffer; count holds the total bit length split
		// into a low and a high word, with a carry into count[1] when the low word wraps.
		int i = (int)(this.count[0] >>> 3) & 0x3F;
		if ((this.count[0] += length << 3) < length << 3) this.count[1] += 1L;
		this.count[1] += length >>> 29;
		int j = 64 - i;
		int n;
		// When the input fills the buffer, the buffer is hashed first and then whole 64-byte
		// chunks straight from input; the tail, or all of the input if the buffer does not fill,
		// waits in buffer. Example: 10 waiting bytes plus 100 new ones hash one block of 10 + 54
		// and leave 46 waiting.
		if (length >= j)
		{
			copyBytes(this.buffer, input, i, 0, j);
			transform(this.buffer);
			for (n = j; n + 63 < length; n += 64)
			{
				copyBytes(block, input, 0, n, 64);
				transform(block);
			}
			i = 0;
		}
		else
		{
			n = 0;
		}
		copyBytes(this.buffer, input, i, n, length - n);
	}

	private static void copyBytes(byte[] dest, byte[] src, int destPos, int srcPos, int len)
	{
		for (int i = 0; i < len; i++) dest[(destPos + i)] = src[(srcPos + i)];
	}

	private void transform(byte[] block)
	{
		long l1 = this.state[0];
		long l2 = this.state[1];
		long l3 = this.state[2];
		long l4 = this.state[3];
		long[] x = new long[16];
		int i = 0;
		byte[] src = block;
		long[] dest = x;
		int k = 0;
		int j = 64;
		// Unpacks the 64 bytes into 16 little-endian words, with the first byte of each group of
		// four as the least significant.
		while (k < j)
		{
			dest[i] = toUnsigned(src[k]) | toUnsigned(src[(k + 1)]) << 8 | toUnsigned(src[(k + 2)]) << 16 | toUnsigned(src[(k + 3)]) << 24;
			k += 4; 
			
			i++;
		}
		
		// Four rounds of 16 steps use ff, gg, hh and ii, rotating which variable is updated; the
		// message indexes, shifts and constants must stay exactly as written or the digest
		// changes.
		l1 = ff(l1, l2, l3, l4, x[0], 7L, 3614090360L);
		l4 = ff(l4, l1, l2, l3, x[1], 12L, 3905402710L);
		l3 = ff(l3, l4, l1, l2, x[2], 17L, 606105819L);
		l2 = ff(l2, l3, l4, l1, x[3], 22L, 3250441966L);
		l1 = ff(l1, l2, l3, l4, x[4], 7L, 4118548399L);
		l4 = ff(l4, l1, l2, l3, x[5], 12L, 1200080426L);
		l3 = ff(l3, l4, l1, l2, x[6], 17L, 2821735955L);
		l2 = ff(l2, l3, l4, l1, x[7], 22L, 4249261313L);
		l1 = ff(l1, l2, l3, l4, x[8], 7L, 1770035416L);
		l4 = ff(l4, l1, l2, l3, x[9], 12L, 2336552879L);
		l3 = ff(l3, l4, l1, l2, x[10], 17L, 4294925233L);
		l2 = ff(l2, l3, l4, l1, x[11], 22L, 2304563134L);
		l1 = ff(l1, l2, l3, l4, x[12], 7L, 1804603682L);
		l4 = ff(l4, l1, l2, l3, x[13], 12L, 4254626195L);
		l3 = ff(l3, l4, l1, l2, x[14], 17L, 2792965006L);
		l2 = ff(l2, l3, l4, l1, x[15], 22L, 1236535329L);
		l1 = gg(l1, l2, l3, l4, x[1], 5L, 4129170786L);
		l4 = gg(l4, l1, l2, l3, x[6], 9L, 3225465664L);
		l3 = gg(l3, l4, l1, l2, x[11], 14L, 643717713L);
		l2 = gg(l2, l3, l4, l1, x[0], 20L, 3921069994L);
		l1 = gg(l1, l2, l3, l4, x[5], 5L, 3593408605L);
		l4 = gg(l4, l1, l2, l3, x[10], 9L, 38016083L);
		l3 = gg(l3, l4, l1, l2, x[15], 14L, 3634488961L);
		l2 = gg(l2, l3, l4, l1, x[4], 20L, 3889429448L);
		l1 = gg(l1, l2, l3, l4, x[9], 5L, 568446438L);
		l4 = gg(l4, l1, l2, l3, x[14], 9L, 3275163606L);
		l3 = gg(l3, l4, l1, l2, x[3], 14L, 4107603335L);
		l2 = gg(l2, l3, l4, l1, x[8], 20L, 1163531501L);
		l1 = gg(l1, l2, l3, l4, x[13], 5L, 2850285829L);
		l4 = gg(l4, l1, l2, l3, x[2], 9L, 4243563512L);
		l3 = gg(l3, l4, l1, l2, x[7], 14L, 1735328473L);
		l2 = gg(l2, l3, l4, l1, x[12], 20L, 2368359562L);
		l1 = hh(l1, l2, l3, l4, x[5], 4L, 4294588738L);
		l4 = hh(l4, l1, l2, l3, x[8], 11L, 2272392833L);
		l3 = hh(l3, l4, l1, l2, x[11], 16L, 1839030562L);
		l2 = hh(l2, l3, l4, l1, x[14], 23L, 4259657740L);
		l1 = hh(l1, l2, l3, l4, x[1], 4L, 2763975236L);
		l4 = hh(l4, l1, l2, l3, x[4], 11L, 1272893353L);
		l3 = hh(l3, l4, l1, l2, x[7], 16L, 4139469664L);
		l2 = hh(l2, l3, l4, l1, x[10], 23L, 3200236656L);
		l1 = hh(l1, l2, l3, l4, x[13], 4L, 681279174L);
		l4 = hh(l4, l1, l2, l3, x[0], 11L, 3936430074L);
		l3 = hh(l3, l4, l1, l2, x[3], 16L, 3572445317L);
		l2 = hh(l2, l3, l4, l1, x[6], 23L, 76029189L);
		l1 = hh(l1, l2, l3, l4, x[9], 4L, 3654602809L);
		l4 = hh(l4, l1, l2, l3, x[12], 11L, 3873151461L);
		l3 = hh(l3, l4, l1, l2, x[15], 16L, 530742520L);
		l2 = hh(l2, l3, l4, l1, x[2], 23L, 3299628645L);
		l1 = ii(l1, l2, l3, l4, x[0], 6L, 4096336452L);
		l4 = ii(l4, l1, l2, l3, x[7], 10L, 1126891415L);
		l3 = ii(l3, l4, l1, l2, x[14], 15L, 2878612391L);
		l2 = ii(l2, l3, l4, l1, x[5], 21L, 4237533241L);
		l1 = ii(l1, l2, l3, l4, x[12], 6L, 1700485571L);
		l4 = ii(l4, l1, l2, l3, x[3], 10L, 2399980690L);
		l3 = ii(l3, l4, l1, l2, x[10], 15L, 4293915773L);
		l2 = ii(l2, l3, l4, l1, x[1], 21L, 2240044497L);
		l1 = ii(l1, l2, l3, l4, x[8], 6L, 1873313359L);
		l4 = ii(l4, l1, l2, l3, x[15], 10L, 4264355552L);
		l3 = ii(l3, l4, l1, l2, x[6], 15L, 2734768916L);
		l2 = ii(l2, l3, l4, l1, x[13], 21L, 1309151649L);
		l1 = ii(l1, l2, l3, l4, x[4], 6L, 4149444226L);
		l4 = ii(l4, l1, l2, l3, x[11], 10L, 3174756917L);
		l3 = ii(l3, l4, l1, l2, x[2], 15L, 718787259L);
		l2 = ii(l2, l3, l4, l1, x[9], 21L, 3951481745L);
		// Adds the block's result into the running state; carries above bit 31 do no harm because
		// only the low word is ever used.
		this.state[0] += l1;
		this.state[1] += l2;
		this.state[2] += l3;
		this.state[3] += l4;
	}

	/**
	 * Writes each long as four bytes, least significant first; length counts bytes and must be a
	 * multiple of 4.
	 */
	private static void encode(byte[] output, long[] input, int length)
	{
		int i = 0;
		for (int j = 0; j < length; j += 4)
		{
			output[j] = ((byte)(int)(input[i] & 0xFF));
			output[(j + 1)] = ((byte)(int)(input[i] >>> 8 & 0xFF));
			output[(j + 2)] = ((byte)(int)(input[i] >>> 16 & 0xFF));
			output[(j + 3)] = ((byte)(int)(input[i] >>> 24 & 0xFF));
			i++;
		}
	}

	/**
	 * Returns the byte as 0 to 255 so sign bits do not spill into the packed words.
	 */
	private static long toUnsigned(byte value)
	{
		return value >= 0 ? (int) value : value & 0xFF;
	}

	public static String md5(String text)
	{
		Md5 hasher = new Md5();
		return hasher.digestHex(text);
	}

	static
	{
		// Padding is one byte with only its top bit set, followed by zeros; digestHex takes
		// between 1 and 64 of these bytes.
		byte[] paddingBytes = new byte[64];
		paddingBytes[0] = -128;
		padding = paddingBytes;
	}
}
