/*
 * Holds one VTS target with its type, id, course, speed and time stamp, and keeps latitude and
 * longitude in a Position object.
 */
package gmt.protocol.ais;

public class VTSTarget {
	int targetType;
	String targetID;
	int spare;
	int longitude;
	int latitude;
	int cog;
	int timeStamp;
	int sog;
	Position pos = new Position();

	/**
	 * Until the setters run, the coordinate getters return 91 and 181 instead of zero.
	 */
	public VTSTarget() {
		pos.latitude= 91;
		pos.longitude= 181;
	}

	public int targetType() {
		return targetType;
	}
	public String targetID() {
		return targetID;
	}
	public int spare() {
		return spare;
	}
	public long longitude() {
		return pos.longitude;
	}
	public long latitude() {
		return pos.latitude;
	}
	
	public void setTargetType(int targetType) {
		this.targetType = targetType;
	}

	public void setTargetID(String targetID) {
		this.targetID = targetID;
	}
	
	public void setSpare(int spare) {
		this.spare = spare;
	}
	/**
	 * The coordinate setters and getters use pos, not the int latitude and longitude fields of
	 * this class.
	 */
	public void setLongitude(int longitude) {
		this.pos.setLongitude(longitude);
	}
	public void setLatitude(int latitude) {
		this.pos.setLatitude(latitude);
	}
	public void setCog(int cog) {
		this.cog = cog;
	}
	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}
	public void setSog(int sog) {
		this.sog = sog;
	}

}
