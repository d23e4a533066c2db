package gmt.protocol.ais;

/**
 * Reads fields from the armoured six-bit payload of an AIS sentence, most significant bit first.
 */
public class Sixbit {
	private int[] values;
	private int length;
	private int pos;

	public Sixbit(String payload, int fillBits) {
		values = new int[payload.length()];
		for (int i = 0; i < values.length; i++) {
			int v = payload.charAt(i) - 48;
			if (v > 40) {
				v -= 8;
			}
			values[i] = v;
		}
		length = values.length * 6 - fillBits;
	}

	/**
	 * Payload bits, fill bits excluded.
	 */
	public int bit_length() {
		return length;
	}

	public long get(int bits) throws SixbitsExhaustedException {
		if (bits > length - pos) {
			throw new SixbitsExhaustedException();
		}
		long result = 0;
		for (int i = 0; i < bits; i++, pos++) {
			result = (result << 1) | ((values[pos / 6] >> (5 - pos % 6)) & 1);
		}
		return result;
	}

	/**
	 * Six bits a character: 0..31 map to '@'..'_', 32..63 to ' '..'?'.
	 */
	public String get_string(int bits) throws SixbitsExhaustedException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bits / 6; i++) {
			int c = (int)get(6);
			sb.append((char)(c < 32 ? c + 64 : c));
		}
		return sb.toString();
	}
}
