package app.qr.matrix;

/**
 * Holds two byte arrays as one pair.
 */
final class BytePair {

	private final byte[] eccBytes;
	private final byte[] dataBytes;

	/**
	 * The arrays are stored by reference, and the getters return those same arrays.
	 */
	BytePair(byte[] eccBytes, byte[] dataBytes) {
		this.eccBytes = eccBytes;
		this.dataBytes = dataBytes;
	}

	public byte[] getEccBytes() {
		return eccBytes;
	}

	public byte[] getDataBytes() {
		return dataBytes;
	}
}
