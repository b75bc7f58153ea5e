package com.elnovik.Android;

public class stringchange {
	/**
	 * Four bytes to an int, the first byte the highest, so that tea.decrypt undoes tea.encrypt.
	 */
	public int byteArrayToInt(byte[] b) {
		return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8
				| (b[3] & 0xFF);
	}
}
