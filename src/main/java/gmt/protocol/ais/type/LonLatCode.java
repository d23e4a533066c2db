package gmt.protocol.ais.type;

/**
 * Plain stand-in grid, not the operator's cell table (which is not in the sources): 8 x 8 cells of
 * 1 degree over the Korean sea area, latitudes 32..39 N and longitudes 124..131 E. Cell i has base
 * (32 + i / 8, 124 + i % 8).
 */
public class LonLatCode {
	public static final double[] arrLat = new double[64];
	public static final double[] arrLon = new double[64];

	static {
		for (int i = 0; i < arrLat.length; i++) {
			arrLat[i] = 32 + i / 8;
			arrLon[i] = 124 + i % 8;
		}
	}
}
