/*
 * Builds AIS payloads field by field with AisPacker, parses them with the message classes and
 * checks each decoded field against its packed value. The failure cases expect a wrong message id,
 * truncated bits, an out-of-range cell and 55- and 1009-bit payloads to throw.
 */
package gmt.protocol.ais;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AisMessageTest {
	// Message 6 DAC 440 FI 63 with the given cell; destid "KR01?" packed six bits a character.
	private static Sixbit m440(int cell) {
		// Arguments are value and bit-width pairs. The cell's 7 bits come just before the four
		// 6-bit minute and second values that the position checks read.
		return AisPacker.pack(6, 6, 0, 2, 440123456, 30, 1, 2,
				'K' - 64, 6, 'R' - 64, 6, '0', 6, '1', 6, '?', 6, 0, 1, 0, 1, 440 << 6 | 63, 16,
				7, 6, 1234, 14, 15, 5, 13, 5, 45, 6, 30, 6, 5, 3, 33, 6,
				cell, 7, 30, 6, 36, 6, 15, 6, 18, 6);
	}

	@Test
	void message06_01_16() throws Exception {
		Message06_01_16 m = new Message06_01_16();
		// These fields total 101 bits, so the packer adds one fill bit to make 17 characters.
		m.parse(AisPacker.pack(6, 6, 0, 2, 123456789, 30, 2, 2, 987654321, 30, 1, 1, 0, 1, 1 << 6 | 16, 16, 1234, 13));
		assertEquals(123456789L, m.userid());
		assertEquals(2, m.sequence());
		assertEquals(987654321L, m.destination());
		assertEquals(1, m.retransmit());
		assertEquals(1 << 6 | 16, m.app_id());
		assertEquals(1234, m.numberOfPersons());
	}

	@Test
	void message06_440_63_21() throws Exception {
		Message06_440_63_21 m = new Message06_440_63_21();
		m.parse(m440(27));
		assertEquals("KR01?", m.destid());
		assertEquals(15, m.kstDay());
		assertEquals(13, m.kstHour());
		assertEquals(45, m.kstMinute());
		assertEquals(30, m.kstSecond());
		assertEquals(5, m.msgType());
		assertEquals(33, m.caseID());
		assertEquals(27, m.cellPoint().degree());
		// cell 27: base 35 N, 127 E
		assertEquals(35 + 30 / 60.0 + 36 / 3600.0, m.latitude(), 1e-9);
		assertEquals(127 + 15 / 60.0 + 18 / 3600.0, m.longidute(), 1e-9);
	}

	@Test
	void message08_01_17() throws Exception {
		Message08_01_17 m = new Message08_01_17();
		// 6+2+30+2+16 makes 56 bits, which is ten characters with four fill bits and one bit more
		// than the rejected 55-bit payload below.
		m.parse(AisPacker.pack(8, 6, 0, 2, 123456789, 30, 3, 2, 1 << 6 | 17, 16));
		assertEquals(3, m.spare());
		assertEquals(1 << 6 | 17, m.app_id());
		// '8' is id 8; 10 chars less 5 fill bits is 55 bits, 169 chars less 5 is 1009
		assertThrows(AISMessageException.class, () -> m.parse(new Sixbit("8" + "0".repeat(9), 5)));
		assertThrows(AISMessageException.class, () -> m.parse(new Sixbit("8" + "0".repeat(168), 5)));
	}

	@Test
	void errors() {
		assertThrows(AISMessageException.class,
				() -> new Message06_01_16().parse(AisPacker.pack(8, 6, 0, 2, 1, 30, 0, 2, 0, 30, 0, 32)));
		// Packing stops after the destination, so parsing runs out of bits.
		assertThrows(SixbitsExhaustedException.class,
				() -> new Message06_01_16().parse(AisPacker.pack(6, 6, 0, 2, 1, 30, 0, 2, 0, 30)));
		// 100 fits the 7-bit cell field, so the parser itself must reject it.
		assertThrows(AISMessageException.class, () -> new Message06_440_63_21().parse(m440(100)));
	}
}
