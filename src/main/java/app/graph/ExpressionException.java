/*
 * Unchecked exception for expression errors that carries the offending token and a context string;
 * the two-argument constructor sets context to an empty string, and hint is always empty.
 */
package app.graph;

public final class ExpressionException extends RuntimeException {
	public final String token;
	public final String context;
	public final String hint;

	public ExpressionException(String msg, String token) {
		this(msg, token, "");
	}

	public ExpressionException(String msg, String token, String context) {
		super(msg);
		this.token = token;
		this.context = context;
		this.hint    = "";
	}
}
