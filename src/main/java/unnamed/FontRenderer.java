/*
 * Renders strings from a bitmap font into an ARGB buffer and blits it with Graphics.drawRGB.
 * loadFont must run first: it reads the size, the sorted code table and the glyph bitmaps that
 * measureText and drawText use. drawText measures the string and shifts the anchor point. It then
 * looks up each character by binary search and paints the set bits in one of four modes. The
 * buffer, text and size fields are static and rewritten on each call, so calls must not overlap.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import lt.resource.GRAS;

public final class FontRenderer {
	private static String fontPath = "/bin/font.bin";
	private static int textWidth;
	private static int textHeight;
	private static short[] glyphCodes;
	private static int[] pixels;
	private static byte[] glyphData;
	public static byte fontSize;
	private static String text;
	private static int textLength;
	private static byte bytesPerRow;
	/**
	 * One row of twelve colours; mode 2 of drawText paints glyph row r with palette[params[4]][r],
	 * so each pixel row of the text gets its own colour.
	 */
	private static int[][] palette = {
			{ -4456704, -5570799, -6684894, -7798989, -8913084, -10027179, -11141274, -12255369, -13369464, -14483559,
					-15597654, -16711749 } };

	/**
	 * Colours whose alpha byte is zero become fully opaque, e.g. 0xffff00 gives 0xffffff00; zero
	 * cells in pixels stay transparent, so painted colours need a nonzero alpha to show.
	 */
	private static final int makeOpaque(int color) {
		return (color & 0xff000000) == 0 ? color | 0xff000000 : color;
	}

	// binary search over the sorted glyph code table
	private static final int findGlyph(short ch) {
		// Returns the index of ch when found; when ch is absent it returns the last index probed,
		// and -1 only when the table is empty, so the table must be ascending as read from the
		// font file.
		int high = glyphCodes.length - 1;
		int low = 0;
		int found = -1;
		while (low <= high) {
			found = low + high >> 1;
			if (glyphCodes[found] == ch) {
				break;
			}
			if (glyphCodes[found] > ch) {
				high = found - 1;
				continue;
			}
			if (glyphCodes[found] < ch) {
				low = found + 1;
			}
		}
		return found;
	}

	// ASCII characters take half the width of full-size glyphs
	protected static final short measureText(String str) {
		int idx = str.length() - 1;
		short width = 0;
		for (; idx >= 0; idx--) {
			// With fontSize 12, "ab中" measures 6 + 6 + 12 = 24.
			width += str.charAt(idx) < '\u007f' ? fontSize >> 1 : fontSize;
		}
		return width;
	}

	protected static void loadFont() {
		DataInputStream stream = new DataInputStream(ImageUtil.openStream(fontPath));
		try {
			// bytesPerRow is fontSize rounded up to whole bytes: size 12 gives (11 >> 3) + 1 = 2
			// bytes per bitmap row.
			bytesPerRow = (byte) (((fontSize = stream.readByte()) - 1 >> 3) + 1);
			// The header is a size byte, a glyph count and that many character codes, with the
			// bitmaps after them.
			short glyphCount = stream.readShort();
			glyphCodes = new short[glyphCount];
			for (int glyphIndex = 0; glyphIndex < glyphCount; glyphIndex++) {
				glyphCodes[glyphIndex] = stream.readShort();
			}
			// Room for fontSize rows of bytesPerRow bytes for each glyph.
			glyphData = new byte[fontSize * ((fontSize - 1 >> 3) + 1) * glyphCount];
			for (int glyphIndex = 0; glyphIndex < glyphCount; glyphIndex++) {
				GRAS.read(stream, glyphData);
			}
			stream.close();
		} catch (Exception e) {
			System.out.println("字库初始化失败！");
		}
	}

	/**
	 * params holds x, y, anchor bits, main colour, second colour or palette row, and mode; x and y
	 * in the caller's array are overwritten with the shifted top-left corner.
	 */
	protected static final void drawText(Graphics graphics, String text, int[] params) {
		FontRenderer.text = text;
		textLength = FontRenderer.text.length();
		textWidth = measureText(FontRenderer.text);
		// Outline mode 1 needs one spare row above and one below the glyphs.
		textHeight = params[5] == 1 ? FontRenderer.fontSize + 2 : FontRenderer.fontSize;
		// Bit 1 centres horizontally and bit 8 right-aligns, e.g. width 24 with bit 1 moves x left
		// by 12; bits 2 and 32 do the same vertically.
		params[0] -= (params[2] & 1) != 0 ? textWidth >> 1 : (params[2] & 8) != 0 ? textWidth : 0;
		params[1] -= (params[2] & 2) != 0 ? textHeight >> 1 : (params[2] & 32) != 0 ? textHeight : 0;
		pixels = null;
		// A new zero-filled buffer on each call, so untouched cells stay transparent in drawRGB.
		pixels = new int[textWidth * textHeight];
		switch (params[5]) {
		case 0: {
			params[3] = makeOpaque(params[3]);
			int offset = 0;
			for (int charIndex = 0; charIndex < textLength; charIndex++) {
				char ch = text.charAt(charIndex);
				int glyph = findGlyph((short) ch);
				int glyphWidth;
				if (ch < '\u007f') {
					glyphWidth = fontSize >> 1;
				} else {
					glyphWidth = fontSize;
				}
				for (int row = fontSize - 1; row >= 0; row--) {
					for (int col = glyphWidth - 1; col >= 0; col--) {
						// Byte holding the bit for (row, col); bits run from the high bit, so col
						// 9 tests 0x40 of the row's second byte.
						int bitPos = (fontSize << 1) * glyph + bytesPerRow * row + (col >> 3);
						if ((glyphData[bitPos] & 128 >> ((col & 7))) != 0) {
							pixels[textWidth * row + col + offset] = params[3];
						}
					}
				}
				offset += glyphWidth;
			}
			break;
		}
		case 1: {
			params[3] = makeOpaque(params[3]);
			params[4] = makeOpaque(params[4]);
			// Glyphs start one buffer row down, leaving the top row free for the outline so pos -
			// textWidth stays in range.
			int baseOffset = textWidth;
			for (int charIndex = 0; charIndex < textLength; charIndex++) {
				char ch = text.charAt(charIndex);
				int glyph = findGlyph((short) ch);
				int glyphWidth;
				if (ch < '\u007f') {
					glyphWidth = fontSize >> 1;
				} else {
					glyphWidth = fontSize;
				}
				for (int row = fontSize - 1; row >= 0; row--) {
					for (int col = glyphWidth - 1; col >= 0; col--) {
						int bitPos = (fontSize << 1) * glyph + bytesPerRow * row + (col >> 3);
						if ((glyphData[bitPos] & 128 >> ((col & 7))) != 0) {
							int pos = textWidth * row + col + baseOffset;
							pixels[pos] = params[3];
							// Outline fills only empty cells, left and right within this glyph's
							// width and above and below; glyph pixels painted later overwrite it.
							if (col > 0 && pixels[pos - 1] == 0) {
								pixels[pos - 1] = params[4];
							}
							if (col < glyphWidth - 1 && pixels[pos + 1] == 0) {
								pixels[pos + 1] = params[4];
							}
							if (pixels[pos - textWidth] == 0) {
								pixels[pos - textWidth] = params[4];
							}
							if (pixels[textWidth + pos] == 0) {
								pixels[pos + textWidth] = params[4];
							}
						}
					}
				}
				baseOffset += glyphWidth;
			}
			break;
		}
		case 2: {
			int offset = 0;
			for (int charIndex = 0; charIndex < textLength; charIndex++) {
				char ch = text.charAt(charIndex);
				int glyph = findGlyph((short) ch);
				int glyphWidth;
				if (ch < '\u007f') {
					glyphWidth = fontSize >> 1;
				} else {
					glyphWidth = fontSize;
				}
				for (int row = fontSize - 1; row >= 0; row--) {
					for (int col = glyphWidth - 1; col >= 0; col--) {
						int bitPos = (fontSize << 1) * glyph + bytesPerRow * row + (col >> 3);
						if ((glyphData[bitPos] & 128 >> ((col & 7))) != 0) {
							// Colour is chosen by pixel row, not by the main colour.
							pixels[textWidth * row + col + offset] = palette[params[4]][row];
						}
					}
				}
				offset += glyphWidth;
			}
			break;
		}
		case 3: {
			params[3] = makeOpaque(params[3]);
			params[4] = makeOpaque(params[4]);
			int offset = 0;
			for (int charIndex = 0; charIndex < textLength; charIndex++) {
				char ch = text.charAt(charIndex);
				int glyph = findGlyph((short) ch);
				int glyphWidth;
				if (ch < '\u007f') {
					glyphWidth = fontSize >> 1;
				} else {
					glyphWidth = fontSize;
				}
				for (int row = fontSize - 1; row >= 0; row--) {
					for (int col = glyphWidth - 1; col >= 0; col--) {
						int bitPos = (fontSize << 1) * glyph + bytesPerRow * row + (col >> 3);
						if ((glyphData[bitPos] & 128 >> ((col & 7))) != 0) {
							// Mode 3 writes every glyph cell, so the text sits on a solid box of
							// params[4].
							pixels[textWidth * row + col + offset] = params[3];
						} else {
							pixels[textWidth * row + col + offset] = params[4];
						}
					}
				}
				offset += glyphWidth;
			}
			break;
		}
		default:
			break;
		}
		// processAlpha true lets the zero cells show what is underneath.
		graphics.drawRGB(pixels, 0, textWidth, params[0], params[1], textWidth, textHeight, true);
	}
}
