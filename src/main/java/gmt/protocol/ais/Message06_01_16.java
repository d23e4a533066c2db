/*
 * Decodes an AIS message 6 body after the common header into sequence, destination, retransmit,
 * spare, application id and person count.
 */
package gmt.protocol.ais;

public class Message06_01_16 extends Messages {
	int sequence;
	long destination;
	int retransmit;
	int spare;
	int app_id;
	int numberOfPersons;
	
	
	public int sequence() {
		return sequence;
	}

	public long destination() {
		return destination;
	}

	public int retransmit() {
		return retransmit;
	}

	public int spare() {
		return spare;
	}

	public int app_id() {
		return app_id;
	}

	public int numberOfPersons() {
		return numberOfPersons;
	}

	public void parse(Sixbit six_state) throws SixbitsExhaustedException, AISMessageException {
		super.parse(6, six_state);
		// Each get consumes the next bits in turn, so the widths 2, 30, 1, 1, 16 and 13 must
		// follow the message layout.
		sequence = (int)six_state.get(2);
		destination = six_state.get(30);
		retransmit = (int)six_state.get(1);
		spare = (int)six_state.get(1);
		app_id = (int)six_state.get(16);
		numberOfPersons = (int)six_state.get(13);
	}		
}
