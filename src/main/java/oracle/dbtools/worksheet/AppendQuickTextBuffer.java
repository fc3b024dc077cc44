package oracle.dbtools.worksheet;

import javax.swing.text.Segment;

import oracle.javatools.buffer.AbstractTextBuffer;
import oracle.javatools.buffer.ReadWriteLock;

/**
 * Gap buffer. Text occupies [0, gapOffset) and [gapOffset + gapSize, dataSize + gapSize), with the
 * gap between. After every edit the array length equals dataSize + gapSize. Logical offset o is
 * stored at o, or at o + gapSize when o >= gapOffset.
 */
public class AppendQuickTextBuffer extends AbstractTextBuffer 
{
  
  /**
   * The gap is 20% of the data size, with a floor of 64 chars.
   */
  private static final float DEFAULT_GAP_SIZE =        0.2f;
  private static final int MINIMUM_GAP_SIZE = 64;
  private static final int MAXIMUM_GAP_SIZE = 512;
  private static final int MAXIMUM_OVERHEAD = 2048;
  // maximum overhead: if deletions make the gap larger than this, the buffer
  // is reallocated smaller around the remaining data

  private char gapBuffer[];
  private int dataSize;
  private int gapOffset;
  private int gapSize;

  public AppendQuickTextBuffer(ReadWriteLock rwLock) {
    super(rwLock);
    gapSize = MINIMUM_GAP_SIZE;
    gapBuffer = new char[gapSize];
    dataSize = 0;
    gapOffset = 0;
  }

  /**
   * 1000 chars give 200; 100 chars give the minimum of 64.
   */
  private int calculateGapSize(int dataSize) {
    // used to calculate a good gap size given the given data size
    return Math.max((int)(dataSize * DEFAULT_GAP_SIZE), MINIMUM_GAP_SIZE);
  }

  //
  // AbstractTextBuffer methods
  //

  public int getLength() {
    return dataSize;
  }

  public char getChar(int offset)
      throws IndexOutOfBoundsException {
    // No range check here; callers keep offset within [0, getLength()).
    return offset < gapOffset ? gapBuffer[offset] : gapBuffer[offset + gapSize];
  }

  public char[] getCharsImpl(int offset, int length)
      throws IndexOutOfBoundsException {
    //
    // Check the arguments.
    checkOffsets(offset, length);
    char[] result = new char[length];
    int start = offset;
    int end = offset + length;
    // Three cases: the range lies before the gap, after it, or straddles it. With gapOffset 5 and
    // gapSize 10, offset 3 and length 4 copy [3,5) and then [15,17).
    if (end <= gapOffset) {
      System.arraycopy(gapBuffer, start, result, 0, length);
    } else if (gapOffset <= start) {
      System.arraycopy(gapBuffer, start + gapSize, result, 0, length);
    } else {
      int length1 = gapOffset - start;
      int length2 = end - gapOffset;
      System.arraycopy(gapBuffer, start, result, 0, length1);
      System.arraycopy(gapBuffer, gapOffset + gapSize, result, length1, length2);
    }
    return result;
  }

  protected String getStringImpl(int offset, int length)
    throws IndexOutOfBoundsException
  {
    if (length==0) {
      // an empty string still needs its offset checked
      if (offset<0) throw new java.lang.StringIndexOutOfBoundsException(offset);
      if (offset>getLength()) throw new java.lang.StringIndexOutOfBoundsException(offset);
      return "";
    }
    checkOffsets(offset, length);
    int start = offset;
    if(offset + length <= gapOffset){
      return  new String(gapBuffer,start,length);
    }
    if(gapOffset <= start){
      return  new String(gapBuffer,start + gapSize,length);
    }
    char[] chars=getCharsImpl(offset,length);
    return new String(chars);
  }

  public void getTextImpl(int offset, int length, Segment txt)
      throws IndexOutOfBoundsException {
    // When the range does not straddle the gap, the Segment points into the live array, so its
    // contents hold only until the next edit. Otherwise it gets a copy.
    if (offset + length <= gapOffset) {
      txt.array = gapBuffer;
      txt.offset = offset;
      txt.count = length;
    } else if (gapOffset <= offset) {
      txt.array = gapBuffer;
      txt.offset = offset + gapSize;
      txt.count = length;
    } else {
      txt.array = getChars(offset, length);
      txt.offset = 0;
      txt.count = length;
    }
  }

  /**
   * Moves the gap to offset, then fills it. The buffer grows only when arrayLength exceeds
   * gapSize, leaving calculateGapSize(new length) free afterwards. 1000 chars with a 64 gap plus
   * 100 inserted give a 320 gap, 220 after the insert. An insert exactly the gap size fits and
   * leaves a gap of 0.
   */
  protected void insertImpl(int offset, char[] array, int arrayOffset, int arrayLength) {
    if(offset>dataSize) throw new IndexOutOfBoundsException("insertImpl out ofbounds:  dataSize: "+dataSize+" offset: "+offset);
    //
    // Declare all local variables, then initialize them.
    int newGapSize = 0;
    int requiredBufferSize = 0;
    int requiredGapSize = 0;
    char[] tmpBuffer = null;

    requiredGapSize = this.gapSize;
    requiredBufferSize = arrayLength + this.dataSize;

    // containers
    tmpBuffer = this.gapBuffer;

    newGapSize = this.gapSize;
    int from = this.gapOffset;
    int to = offset;
    int low = Math.min(from, to);
    int high = Math.max(from, to);
    // Only the parts outside [low, high) are copied here; the chunk between them is moved by the
    // shift below.
    if (arrayLength > this.gapSize) {
      requiredGapSize = calculateGapSize(requiredBufferSize) + arrayLength;
      // Since insertion length is greater than available space in gap, so
      // reallocate
      tmpBuffer = new char[requiredGapSize + this.dataSize];
      // 1a. copy from data prior to low to tmpBuffer
      System.arraycopy(this.gapBuffer, 0, tmpBuffer, 0, low);
      // 1b. copy from data after high to tmpBuffer
      System.arraycopy(this.gapBuffer, 
                       (high + this.gapSize), 
                       tmpBuffer, 
                       (high + requiredGapSize), 
                       (this.dataSize - high));

      newGapSize = requiredGapSize;
    }
    // Now see if data needs to be moved within this.gapBuffer from old this.gapOffset
    // to the new offset
    if (from != to) {
      int chunkSize = high - low;
      if (from < to) {
        // shift (downwards) characters above the gap by the gap's size
        System.arraycopy(this.gapBuffer, 
                         (low + this.gapSize), 
                         tmpBuffer, 
                         low, 
                         chunkSize);
      } else {
        // shift (upwards) characters between the offsets by the gap's size        
        System.arraycopy(this.gapBuffer, low, tmpBuffer, (low + newGapSize), chunkSize);
      }
      this.gapOffset = to;
    }
    //
    // Move data of length 'arrayLength' from 'array' at 'arrayOffset' into
    // 'tmpBuffer' at the gap
    System.arraycopy(array, arrayOffset, tmpBuffer, this.gapOffset, arrayLength);
    this.gapOffset = this.gapOffset + arrayLength;
    this.gapSize = newGapSize - arrayLength;
    this.gapBuffer = tmpBuffer;
    dataSize = requiredBufferSize;
  }
  
  /**
   * Only offset is checked; callers keep offset + length within the data.
   */
  protected void removeImpl(int offset, int length) {
    checkOffsets(offset,1);
    
    int deleteCount=length;

    // 1 Adjust the gap size
    int gapStart = gapOffset;
    int gapEnd = gapOffset + gapSize;


    int charEnd = offset + deleteCount;
    int activeGap = gapSize;

    // If the range touches or straddles the gap, nothing moves, because widening the gap swallows
    // it. With gapOffset 10 and gapSize 64, removing 3 at 4 moves [7,10) to [71,74) and leaves a
    // 67 gap at 4.
    if (charEnd < gapStart) {
      // shift (downwards) characters above the gap by the gap's size
      System.arraycopy(gapBuffer, 
                       (charEnd), 
                       gapBuffer, 
                       (charEnd + activeGap), 
                       (gapStart - charEnd));
    } else if (gapStart < offset) {
      // shift (upwards) characters between the offsets by the gap's size
      System.arraycopy(gapBuffer, 
                       (gapEnd), 
                       gapBuffer, 
                       (gapStart), 
                       (offset - gapStart));
    } 
    gapOffset = offset;
    gapSize += deleteCount;
    dataSize -= deleteCount;
    
    //check if the gap is too big
    if (gapSize > MAXIMUM_OVERHEAD) 
    {
      int requiredSpace = dataSize;
      int newGapSize = calculateGapSize(requiredSpace);
      char[] tmpBuffer = new char[requiredSpace + newGapSize];
  
      // 1a. copy all prior to gap
      System.arraycopy(gapBuffer, 0, tmpBuffer, 0, gapOffset);
      // 1b. copy all after gap
      System.arraycopy(gapBuffer, 
                       (gapOffset + gapSize), 
                       tmpBuffer, 
                       (gapOffset + newGapSize), 
                       (dataSize - gapOffset));
  
      // Set the result to be active
      gapSize = newGapSize;
      gapBuffer = tmpBuffer;
    } 
  }
  //
  // Private methods
  //
  private void checkOffsets(int offset, int length) {
    if (offset < 0 || length < 0 || (offset + length) > getLength()) {
      throw new IndexOutOfBoundsException("out of bounds: "+
                                          "dataSize: "+getLength()+
                                          " offset: "+offset+" length: "+length);
    }
  }


}
