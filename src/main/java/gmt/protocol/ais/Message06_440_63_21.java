/*
 * Decodes an AIS message 6 body that carries a cell-coded position. After the common header it
 * reads addressing and application fields, time fields, and a cell index with minute and second
 * offsets. It then turns the cell into latitude and longitude using the LonLatCode base tables. A
 * cell index outside either table rejects the whole message.
 */
package gmt.protocol.ais;

import gmt.protocol.ais.type.LonLatCode;

public class Message06_440_63_21 extends Messages {
	int sequence;
	String destid;
	int retransmit;
	int spare;
	int app_id;
	int asc;
	int seqNo;
	int kstDay;
	int kstHour;
	int kstMinute;
	int kstSecond;
	int msgType;
	int caseID;
	CellPos cellPoint = new CellPos();
	double latitude;
	double longidude;

	int charCnt;
	int[] textdata = new int[40];

	String testresult;
	int version;
	int spare2;

	public int sequence() {
		return sequence;
	}
	public String destid() {
		return destid;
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
	public int asc() {
		return asc;
	}
	public int seqNo() {
		return seqNo;
	}
	public int kstDay() {
		return kstDay;
	}
	public int kstHour() {
		return kstHour;
	}
	public int kstMinute() {
		return kstMinute;
	}
	public int kstSecond() {
		return kstSecond;
	}
	public int msgType() {
		return msgType;
	}
	public int caseID() {
		return caseID;
	}
	
	public CellPos cellPoint() {
		return cellPoint;
	}
	
	public double latitude() {
		return latitude;
	}
	public double longidute() {
		return longidude;
	}
	
	public int charCnt() {
		return charCnt;
	}
	public int[] textdata() {
		return textdata;
	}
	public String testresult() {
		return testresult;
	}
	public int version() {
		return version;
	}
	
	public int spare2() {
		return spare2;
	}
	

	public void parse(Sixbit six_state) throws SixbitsExhaustedException, AISMessageException {
		super.parse(6, six_state);

		sequence = (int)six_state.get(2);

		// The 30 destination bits are read as text here rather than as a number.
		destid = six_state.get_string(30);
		
		retransmit = (int)six_state.get(1);
		spare = (int)six_state.get(1);
		app_id = (int)six_state.get(16);
		
		asc = (int)six_state.get(6);
		seqNo = (int)six_state.get(14);
		// Five-bit fields hold 0 to 31, and six-bit fields hold 0 to 63.
		kstDay = (int)six_state.get(5);
		kstHour = (int)six_state.get(5);
		kstMinute = (int)six_state.get(6);
		kstSecond = (int)six_state.get(6);
		msgType = (int)six_state.get(3);
		caseID = (int)six_state.get(6);
		// The 7-bit cell index can be 0 to 127, and the range check below compares it with the
		// table lengths.
		cellPoint.setDegree((int)six_state.get(7));
		cellPoint.setLat_m((int)six_state.get(6));
		cellPoint.setLat_s((int)six_state.get(6));
		cellPoint.setLon_m((int)six_state.get(6));
		cellPoint.setLon_s((int)six_state.get(6));
		
		// The index is used on both tables, so it must fit the shorter one; otherwise the message
		// fails before any coordinate is set.
		if (cellPoint.degree < 0
				|| cellPoint.degree >= LonLatCode.arrLat.length
				|| cellPoint.degree >= LonLatCode.arrLon.length) {
			throw new AISMessageException("Message 6 wrong cell position");
		}
		
		// Example: base 35.0, lat_m 30 and lat_s 36 give 35.0 + 0.5 + 0.01 = 35.51.
		latitude = LonLatCode.arrLat[cellPoint.degree];
		latitude +=cellPoint.lat_m/60.0;
		latitude +=cellPoint.lat_s/3600.0;

		// Longitude is built the same way, from arrLon with the longitude minutes and seconds.
		longidude = LonLatCode.arrLon[cellPoint.degree];
		longidude +=cellPoint.lon_m/60.0;
		longidude +=cellPoint.lon_s/3600.0;
	}
	
}
