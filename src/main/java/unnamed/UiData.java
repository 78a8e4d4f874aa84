/*
 * Holds a UI layout read from a resource: labels with their link lists, and a table of elements in
 * groups, drawn with animation 1 and text labels. load reads labels then elements in stream order
 * and must run before any draw call. Animated elements share states, a frame and tick pair per
 * animation part indexed by field 3. advance steps that pair forward and clearState resets it.
 * drawState uses advance to report when an element's animation has reached its last tick, and
 * holds back the label until then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Each element is 18 shorts: field 2 gates the animation, 3 is the animation and state index, 4 a
 * fixed frame or -1 to follow the state, 8 a label index or negative for none, 9 to 12 the box x,
 * y, width and height, 13 an index into anchors, 14 the level.
 */
public final class UiData {
	public static short[][][] elements;
	private static byte[][] states;
	/**
	 * Field 13 of an element selects one of these values, which is passed to TextLabel.draw for
	 * the label.
	 */
	private static int[] anchors = { 20, 6, 36, 17, 3, 65, 33, 24, 10, 40 };
	private static String[] labels;
	/**
	 * links[i] holds the shorts read just before labels[i].
	 */
	private static short[][] links;
	private static AnimationData animations;

	private static int getAnchor(int group, int index) {
		return anchors[elements[group][index][13]];
	}

	public static short getCenterX(int group, int index) {
		// e.g. x 10 and width 31 give 10 + 15 = 25; the shift rounds odd widths down.
		return (short) (elements[group][index][9] + (elements[group][index][11] >> 1));
	}

	public static final void clearState(int group, int index) {
		// Resetting frame and tick restarts the element's state animation; elements with negative
		// field 2 are left untouched.
		if (elements[group][index][2] >= 0) {
			short stateIndex = elements[group][index][3];
			states[stateIndex][0] = 0;
			states[stateIndex][1] = 0;
		}
	}

	private static void readLabels(DataInputStream stream) throws IOException {
		// Each label record is a link count, that many shorts, then a string read with readUTF.
		short labelCount = stream.readShort();
		labels = new String[labelCount];
		links = new short[labelCount][];
		for (int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
			short linkCount = stream.readShort();
			links[labelIndex] = new short[linkCount];
			for (int linkIndex = 0; linkIndex < linkCount; linkIndex++) {
				links[labelIndex][linkIndex] = stream.readShort();
			}
			labels[labelIndex] = stream.readUTF();
		}
	}

	public static final void load(String path) {
		try {
			DataInputStream stream = new DataInputStream(ImageUtil.openStream(path));
			readLabels(stream);
			readElements(stream);
			// Animation 1 supplies the drawing for every element, chosen by part index.
			GameTables.loadAnimation((short) 1);
			animations = GameTables.animations[1];
			// States are created once, one frame and tick byte pair per part of animation 1, so a
			// later load keeps current progress.
			if (states == null) {
				states = new byte[animations.partCount][2];
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawItem(Graphics graphics, int group, int index, short[] bounds) {
		// Draws centred on the bounds passed in, not on the element's stored box.
		short centerX = (short) (bounds[0] + (bounds[2] >> 1));
		short centerY = (short) (bounds[1] + (bounds[3] >> 1));
		short animId = elements[7][index][3];
		short frameId = elements[7][index][4];
		if (frameId == -1) {
			animations.drawState(graphics, animId, states[animId], centerX, centerY, false);
		} else {
			animations.drawFrame(graphics, animId, frameId, centerX, centerY, false);
		}
	}

	public static void drawElement(Graphics graphics, short group, int index) {
		short animId = elements[group][index][3];
		short frameId = elements[group][index][4];
		// Negative field 2 skips the animation, but the label can still be drawn.
		if (elements[group][index][2] >= 0) {
			short[] bounds = getBounds(group, index);
			int x = bounds[0] + (bounds[2] >> 1);
			int y = bounds[1] + (bounds[3] >> 1);
			if (frameId == -1) {
				animations.drawState(graphics, animId, states[animId], x, y, false);
			} else {
				animations.drawFrame(graphics, animId, frameId, x, y, false);
			}
		}
		if (elements[group][index][8] >= 0) {
			TextLabel.draw(graphics, labels[elements[group][index][8]], group, index, getAnchor(group, index), 0xffff00);
		}
	}

	public static void drawNode(Graphics graphics, short group, short index) {
		{
			// Index -1 marks an entry removed from the UI; a message is printed and nothing is
			// drawn.
			if (index == -1) {
				System.out.println("ui数据已经被逻辑删除");
				return;
			} else {
				if (elements[group][index][2] >= 0) {
					short animId = elements[group][index][3];
					short frameId = elements[group][index][4];
					if (elements[group][index][2] >= 0) {
						short[] bounds = getBounds(group, index);
						int x = bounds[0] + (bounds[2] >> 1);
						int y = bounds[1] + (bounds[3] >> 1);
						if (frameId == -1) {
							animations.drawState(graphics, animId, states[animId], x, y, false);
						} else {
							animations.drawFrame(graphics, animId, frameId, x, y, false);
						}
					}
				}
				if (elements[group][index][8] >= 0) {
					TextLabel.draw(graphics, labels[elements[group][index][8]], group, index, getAnchor(group, index),
							48127);
				}
			}

		}
	}

	// returns false while the element is hidden or its animation is still running
	public static boolean advance(Graphics graphics, int group, int index) {
		boolean endStateRoundCompleted = true;
		short animId = elements[group][index][3];
		short frameId = elements[group][index][4];
		if (elements[group][index][2] >= 0) {
			short[] bounds = getBounds(group, index);
			int x = bounds[0] + (bounds[2] / 2);
			int y = bounds[1] + (bounds[3] / 2);
			// A negative frame means follow the stored state: draw its current frame, and keep
			// stepping it until the frame is the part's last and the tick is the last of that
			// frame's duration. With 3 frames and a last duration of 4 it stops at frame 2, tick
			// 3.
			if (frameId < 0) {
				animations.drawFrame(graphics, animId, states[animId][0], x, y, false);
				if (states[animId][0] < animations.getPartFrameCount(animId) - 1
						|| states[animId][1] < animations.getPartDuration(animId, states[animId][0]) - 1) {
					endStateRoundCompleted = false;
					// Steps states[animId] in place, so the next call draws the next tick.
					animations.advance(animId, states[animId]);
				}
			} else {
				animations.drawFrame(graphics, animId, frameId, x, y, false);
			}
		} else {
			// Hidden elements report not finished.
			endStateRoundCompleted = false;
		}
		return endStateRoundCompleted;
	}

	public static boolean drawState(Graphics graphics, short group, short index, boolean drawLabel) {
		boolean blockFinished = true;
		if (index == -1) {
			System.out.println("ui数据已经被逻辑删除");
			return blockFinished;
		}
		if (elements[group][index][2] >= 0) {
			// Until the animation ends, false is returned each call and no label is drawn; hidden
			// elements skip this and return true.
			if (!advance(graphics, group, index)) {
				blockFinished = false;
				return blockFinished;
			}
		}
		if (drawLabel) {
			if (elements[group][index][8] >= 0) {
				TextLabel.draw(graphics, labels[elements[group][index][8]], group, index, getAnchor(group, index), 48127);
			}
		}
		return blockFinished;

	}

	public static short[] getBounds(int group, int index) {
		short[] bounds = new short[4];
		// An index past the group's end gives null; otherwise the result is a new copy of fields 9
		// to 12 that callers may change without touching the table.
		if (index >= elements[group].length) {
			bounds = null;
		} else {
			System.arraycopy(elements[group][index], 9, bounds, 0, 4);
		}
		return bounds;
	}

	public static short getDefaultWidth(int group, int index) {
		return elements[8][7][11];
	}

	private static void readElements(DataInputStream stream) throws IOException {
		short groupCount = stream.readShort();
		elements = new short[groupCount][][];
		for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
			short elementCount = stream.readShort();
			elements[groupIndex] = new short[elementCount][];
			for (int elementIndex = 0; elementIndex < elementCount; elementIndex++) {
				elements[groupIndex][elementIndex] = new short[18];
				for (int fieldIndex = 0; fieldIndex < 18; fieldIndex++) {
					elements[groupIndex][elementIndex][fieldIndex] = stream.readShort();
				}
				// Every box is moved 40 pixels down at load by adding to its y, field 10.
				elements[groupIndex][elementIndex][10] += 40;
			}
			// TextLabel gets the table reference after each group is read, ending with the full
			// table.
			TextLabel.setElements(elements);
		}
	}

	public static short getCenterY(int group, int index) {
		// Same as getCenterX on y and height, fields 10 and 12.
		return (short) (elements[group][index][10] + (elements[group][index][12] >> 1));
	}

	public static short getLevel(int group, int index) {
		// Field 14 holds the element's level.
		return elements[group][index][14];
	}
}
