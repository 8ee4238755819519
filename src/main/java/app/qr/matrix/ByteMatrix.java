/*
 * Stores a width-by-height grid of bytes in arrays indexed [y][x], while every accessor takes (x,
 * y) and swaps the order internally. toString prints 0 and 1 as digits and shows any other value,
 * such as one written by fill, as two spaces.
 */
package app.qr.matrix;

public final class ByteMatrix  {

	private final byte[][] bytes;
	private final int width;
	private final int height;

	public ByteMatrix(int width, int height) {
		bytes = new byte[height][width];
		this.width = width;
		this.height = height;
	}

	public void fill(byte value) {
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				bytes[y][x] = value;
			}
		}
	}

	public byte get(int x, int y) {
		return bytes[y][x];
	}

	public byte[][] getGrid() {
		// Returns the live backing array, not a copy, so writes through it change this matrix and
		// are seen by get and toString.
		return bytes;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void set(int x, int y, int value) {
		// The int is narrowed to a byte, so 255 is stored as -1 and 256 as 0.
		bytes[y][x] = (byte) value;
	}

	public void setBit(int x, int y, boolean bit) {
		bytes[y][x] = (byte) (bit ? 1 : 0);
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder(2 * width * height + 2);
		for (int y = 0; y < this.height; y++) {
			for (int x = 0; x < this.width; x++) {
				switch (bytes[y][x]) {
				case 0:
					result.append(" 0");
					break;
				case 1:
					result.append(" 1");
					break;
				default:
					result.append("  ");
					break;
				}
			}
			result.append('\n');
		}
		return result.toString();
	}
}
