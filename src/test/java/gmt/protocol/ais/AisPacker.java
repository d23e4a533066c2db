package gmt.protocol.ais;

/**
 * Packs (value, bits) pairs into armoured six-bit text with fill bits, as a Sixbit.
 */
class AisPacker {
	static Sixbit pack(long... fields) {
		StringBuilder bits = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			for (int b = (int)fields[i + 1] - 1; b >= 0; b--) {
				bits.append((fields[i] >> b & 1) == 1 ? '1' : '0');
			}
		}
		int fill = (6 - bits.length() % 6) % 6;
		bits.append("0".repeat(fill));
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < bits.length(); i += 6) {
			int v = Integer.parseInt(bits.substring(i, i + 6), 2);
			text.append((char)(v < 40 ? v + 48 : v + 56));
		}
		return new Sixbit(text.toString(), fill);
	}
}
