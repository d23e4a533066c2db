/*
 * Decodes an AIS message 8 body, reading spare and application id after checking the length of the
 * whole payload.
 */
package gmt.protocol.ais;

public class Message08_01_17 extends Messages {
	int spare;
	int app_id;
	VTSTarget[] arrTarget;
	
	
	public int spare() {
		return spare;
	}
	public int app_id() {
		return app_id;
	}
	
	

	public void parse(Sixbit six_state) throws SixbitsExhaustedException, AISMessageException {
		int length = six_state.bit_length();

		// Bounds are in bits; shorter or longer payloads fail before any bits are consumed.
		if( length >= 56 && length <= 1008) {
			super.parse(8, six_state);
			spare = (int)six_state.get(2);
			app_id = (int)six_state.get(16);
		}
		else {
			throw new AISMessageException("Message 8 wrong length");
		}
	}
}
