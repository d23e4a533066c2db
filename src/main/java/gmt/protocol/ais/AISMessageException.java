/*
 * Checked exception carrying only a message; Messages.parse throws it when the message id does not
 * match.
 */
package gmt.protocol.ais;

public class AISMessageException extends Exception {
	private static final long serialVersionUID = 1L;

	public AISMessageException(String message) {
		super(message);
	}
}
