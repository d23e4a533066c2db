package gmt.protocol.ais;

/**
 * Common header of every AIS message: id, repeat indicator and source MMSI.
 */
public class Messages {
	int msgid;
	int repeat;
	long userid;

	public int msgid() {
		return msgid;
	}
	public int repeat() {
		return repeat;
	}
	public long userid() {
		return userid;
	}

	public void parse(int msgId, Sixbit six_state) throws SixbitsExhaustedException, AISMessageException {
		msgid = (int)six_state.get(6);
		if (msgid != msgId) {
			throw new AISMessageException("Message " + msgid + " is not message " + msgId);
		}
		repeat = (int)six_state.get(2);
		userid = six_state.get(30);
	}
}
