/*
 * Stores a raw latitude and longitude as longs, settable only.
 */
package gmt.protocol.ais;

public class Position {
	long latitude;
	long longitude;

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(long longitude) {
		this.longitude = longitude;
	}
}
