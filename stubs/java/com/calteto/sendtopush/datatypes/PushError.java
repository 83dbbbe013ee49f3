package com.calteto.sendtopush.datatypes;

/**
 * Stand-in for the push SDK's registration error: a type and a message, handed to
 * PushResponseListener.onError.
 */
public class PushError {

	public enum Type {
		/** The device has no connected network. */
		CONNECTION_ERROR,
		/** Anything else went wrong. */
		UNKNOWN_ERROR
	}

	private final Type type;
	private final String message;

	public PushError(Type type, String message) {
		this.type = type;
		this.message = message;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return "PushError " + type + ": " + message;
	}
}
