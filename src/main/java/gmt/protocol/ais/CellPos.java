/*
 * Holds the raw cell position of an AIS message: a cell index plus latitude and longitude minutes
 * and seconds. Message06_440_63_21 fills it through the setters and reads the fields directly.
 */
package gmt.protocol.ais;

class CellPos {
	int degree;
	int lat_m;
	int lat_s;
	int lon_m;
	int lon_s;

	public int degree() {
		return degree;
	}
	public int lat_m() {
		return lat_m;
	}
	public int lat_s() {
		return lat_s;
	}
	public int lon_m() {
		return lon_m;
	}
	public int lon_s() {
		return lon_s;
	}
	public CellPos() {
		
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public void setLat_m(int lat_m) {
		this.lat_m = lat_m;
	}
	public void setLat_s(int lat_s) {
		this.lat_s = lat_s;
	}
	public void setLon_m(int lon_m) {
		this.lon_m = lon_m;
	}
	public void setLon_s(int lon_s) {
		this.lon_s = lon_s;
	}
}
