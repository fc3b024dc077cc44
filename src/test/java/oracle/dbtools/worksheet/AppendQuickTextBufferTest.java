/*
 * Checks the text buffer against a StringBuilder that receives the same edits. After every insert
 * and remove, readBack compares the length, the full text, a Segment copy, an inner slice and the
 * last character.
 */
package oracle.dbtools.worksheet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.swing.text.Segment;

import oracle.javatools.buffer.ReadWriteLock;

import org.junit.jupiter.api.Test;

class AppendQuickTextBufferTest {
  private final AppendQuickTextBuffer buffer = new AppendQuickTextBuffer(new ReadWriteLock());
  private final StringBuilder expected = new StringBuilder();

  private void insert(int offset, String text) {
    buffer.insert(offset, text.toCharArray());
    expected.insert(offset, text);
    readBack();
  }

  private void remove(int offset, int length) {
    buffer.remove(offset, length);
    expected.delete(offset, offset + length);
    readBack();
  }

  private void readBack() {
    int length = expected.length();
    assertEquals(length, buffer.getLength());
    assertEquals(expected.toString(), buffer.getString(0, length));
    Segment segment = new Segment();
    buffer.getText(0, length, segment);
    assertEquals(expected.toString(), segment.toString());
    // Only texts longer than four characters get the inner check, which drops two characters from
    // each end. For example, at length 11 it reads offsets 2 to 8, which is seven characters.
    if (length > 4) {
      buffer.getText(2, length - 4, segment);
      assertEquals(expected.substring(2, length - 2), segment.toString());
      assertEquals(expected.charAt(length - 1), buffer.getChar(length - 1));
    }
  }

  @Test
  void insertsAndRemovesAroundTheGap() {
    insert(0, "world");
    insert(0, "hello ");
    insert(5, ",");
    insert(expected.length(), "!");
    insert(7, "wide ");
    remove(0, 2);
    remove(8, 3);
    insert(4, "[gap]");
    remove(2, 10);
    // Inserts of 300 and 5000 characters, and removals that cut across them, make the text far
    // longer than the earlier edits and move content far from the earlier edit points.
    insert(3, "x".repeat(300));
    remove(100, 50);
    insert(expected.length(), "y".repeat(5000));
    remove(10, 4000);
    assertEquals(expected.toString(), new String(buffer.getChars(0, expected.length())));
    // Inserting one past the end must throw; inserting exactly at the end, as done above, is
    // allowed.
    assertThrows(IndexOutOfBoundsException.class, () -> buffer.insert(expected.length() + 1, "z".toCharArray()));
  }
}
