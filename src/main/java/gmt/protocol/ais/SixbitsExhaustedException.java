package gmt.protocol.ais;

/**
 * Fewer bits are left in the payload than a field needs.
 */
public class SixbitsExhaustedException extends Exception {
	private static final long serialVersionUID = 1L;

	public SixbitsExhaustedException() {
		super("Sixbit payload exhausted");
	}
}
