/*
 * Reads binary resources from the class path: a table of signed numbers, a palette image copied
 * into one flat byte array, and one group of encoded strings decoded into GameState.textLines. Two
 * layout helpers split text into lines by font width and append single characters to rows of
 * GameState.messages. The two table readers return null when reading fails, while the string
 * loader swallows its errors.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;

public class ResourceLoader {
   ResourceLoader self = this;

   /**
    * Layout: a two-byte count, then for each value a sign byte (0 keeps it positive, anything else
    * negates it) and two magnitude bytes combined as high * 255 + low, so bytes 0, 1, 2 give 257.
    * Any exception, including one from a missing resource, prints a message and returns null.
    */
   public final int[] readIntTable(String path) {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));

      try {
         int count = in.read() * 255 + in.read();
         int[] values = new int[count];
         int index = 0;

         while (true) {
            if (index >= count) {
               in.close();
               return values;
            }

            if (in.read() == 0) {
               values[index] = (in.read() * 255 + in.read());
            } else {
               values[index] = (in.read() * 255 + in.read()) * -1;
            }

            index++;
         }
      } catch (Exception e) {
         System.out.println("erro :: GetBallData");
         try {
            in.close();
         } catch (Exception closeError) {
         }
         return null;
      }
   }

   // Reads a paletted image: palette size, RGB palette, 16-bit width and height, then pixel indices.
   public final byte[] readByteTable(String path) {
      DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(path));
      byte[] data = null;

      try {
         byte paletteCount = in.readByte();
         byte[] palette = new byte[(paletteCount & 255) * 3];

         for (int index = 0; index < palette.length; index++) {
            palette[index] = in.readByte();
         }

         byte widthLow = in.readByte();
         byte widthHigh = in.readByte();
         byte heightLow = in.readByte();
         byte heightHigh = in.readByte();
         // The output keeps the input layout: byte 0 holds the palette count, then count * 3
         // palette bytes, four size bytes (low byte first, so 0x40, 0x01 means 320), then width *
         // height pixel indices. With a 2-entry palette the size bytes sit at indices 7 to 10 and
         // the pixels start at 11.
         data = new byte[1 + (paletteCount & 255) * 3 + 4 + ((widthLow & 255) + (widthHigh & 255) * 256) * ((heightLow & 255) + (heightHigh & 255) * 256)];
         data[0] = paletteCount;

         for (int index = 0; index < palette.length; index++) {
            data[index + 1] = palette[index];
         }

         data[(paletteCount & 255) * 3 + 1] = widthLow;
         data[(paletteCount & 255) * 3 + 2] = widthHigh;
         data[(paletteCount & 255) * 3 + 3] = heightLow;
         data[(paletteCount & 255) * 3 + 4] = heightHigh;

         for (int index = 0; index < ((widthLow & 255) + (widthHigh & 255) * 256) * ((heightLow & 255) + (heightHigh & 255) * 256); index++) {
            data[index + 5 + (paletteCount & 255) * 3] = in.readByte();
         }

         in.close();
      } catch (Exception e) {
         // Any read failure, including end of data or a missing resource, makes the method return
         // null.
         data = null;
         try {
            in.close();
         } catch (Exception closeError) {
         }
      }

      return data;
   }

   // Loads the strings of one group; characters are stored as XOR-masked 16-bit units
   // and re-encoded as UTF-8.
   public final void loadStrings(String fileName, byte group) {
      try {
         // Header: three ignored bytes, a big-endian two-byte entry count and four more ignored
         // bytes, followed by one group byte per entry.
         InputStream in = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
         in.read();
         in.read();
         in.read();
         int count = in.read() * 256 + in.read();
         in.read();
         in.read();
         in.read();
         in.read();
         byte[] groups = new byte[count];
         byte[] lengths = new byte[count];
         in.read(groups);
         int matchCount = 0;
         int batchSize = 0;
         int utfLength = 0;
         int offsetSum = 0;
         int labelIndex = 0;
         int checksum = 0;
         byte[] encoded = new byte[514];
         byte[] utf8 = new byte[1000];

         // Group bytes are stored as differences; the running sum turns 0, 0, 1, 0, 1 into group
         // ids 0, 0, 1, 1, 2.
         for (int index = 1; index < count; index++) {
            groups[index] += groups[index - 1];
         }

         for (int index = 0; index < count; index++) {
            if (groups[index] == group) {
               matchCount++;
            }
         }

         // Failures are swallowed silently. One before this line keeps the previous textLines,
         // and a later one leaves the unfilled slots null.
         GameState.textLines = new String[matchCount];
         // One length byte per entry, counted in 16-bit units; at most 255 units means 510 encoded
         // bytes, within the 514-byte buffer, and at most 765 UTF-8 bytes plus a terminator,
         // within 1000.
         in.read(lengths);

         // Entries come in batches, each prefixed by a two-byte offset and a one-byte batch size;
         // batches are read back to back until count entries are consumed, and every entry is
         // decoded even when its group does not match.
         for (int start = 0; start < count; start += batchSize) {
            offsetSum += in.read() * 256 + in.read();
            batchSize = in.read();

            for (int entry = 0; entry < batchSize; entry++) {
               utfLength = 0;
               in.read(encoded, 0, (lengths[start + entry] & 255) * 2);

               for (int ch = 0; ch < (lengths[start + entry] & 255); ch++) {
                  checksum += (encoded[ch * 2] & 255) + (encoded[ch * 2 + 1] & 255);
                  encoded[ch * 2] ^= 12;
                  encoded[ch * 2 + 1] ^= 133;
                  // A unit whose high byte is zero is copied as one byte; otherwise the 16-bit
                  // value becomes a three-byte UTF-8 sequence of 1110 plus its top 4 bits, then 10
                  // plus the next 6, then 10 plus the low 6.
                  if (encoded[ch * 2 + 1] == 0) {
                     utf8[utfLength++] = encoded[ch * 2];
                  } else {
                     utf8[utfLength++] = (byte)(224 | encoded[ch * 2 + 1] >> 4 & 15);
                     utf8[utfLength++] = (byte)(128 | encoded[ch * 2 + 1] << 2 & 60 | encoded[ch * 2] >> 6 & 3);
                     utf8[utfLength++] = (byte)(128 | encoded[ch * 2] & 63);
                  }
               }

               utf8[utfLength] = 0;
               if ((groups[start + entry] & 255) == group) {
                  GameState.textLines[labelIndex] = new String(utf8, 0, utfLength, "UTF-8");
                  labelIndex++;
               }
            }
         }

         in.close();
      } catch (Exception e) {
      }
   }

   // Splits the text after ".cn" into lines no wider than maxWidth.
   public static final String[] wrapText(String source, Font font, int maxWidth) {
      // Everything up to and including the first ".cn" is dropped. The text must fit in 40 lines,
      // and every character must be narrower than maxWidth, because a character that does not fit
      // moves to a new line without being consumed.
      String text = source.substring(source.indexOf(".cn") + 3, source.length());
      String[] lines = new String[40];

      for (int index = 0; index < 40; index++) {
         lines[index] = "";
      }

      int line = 0;
      int pos = 0;
      int lineWidth = 0;

      while (pos < text.length()) {
         if (text.charAt(pos) != '\n') {
            // Strict test: a character is added only if the line stays below maxWidth; otherwise
            // the line advances and the same character is tried again on the next line.
            if (lineWidth + font.charWidth(text.charAt(pos)) < maxWidth) {
               lines[line] = new StringBuffer().append(lines[line]).append(text.charAt(pos)).toString();
               lineWidth += font.charWidth(text.charAt(pos));
               pos++;
               continue;
            }

            line++;
            lineWidth = 0;
            continue;
         }

         // A newline ends the line without being stored, so "ab\ncd" gives two lines "ab" and
         // "cd", while "ab\n" gives one line.
         lineWidth = 0;
         pos++;
         line++;
      }

      // A last line that no newline ends still counts.
      if (lineWidth > 0) {
         line++;
      }

      String[] result = new String[line];

      for (int index = 0; index < line; index++) {
         result[index] = lines[index];
      }

      lines = null;
      System.gc();
      return result;
   }

   /**
    * Places text.charAt(charIndex) on row (charIndex / charsPerRow) % rowCount of
    * GameState.messages; areaWidth must be at least one character wide, or the division fails.
    * Example: areaWidth 200 with a width of 10 gives 20 per row, so with rowCount 3, index 45 goes
    * to row 2. At each non-zero multiple of a page (60 here) it returns false and appends nothing
    * when stopAtPage is set; otherwise it wraps to row 0.
    */
   public static final boolean appendCharToRow(String text, int areaWidth, int charIndex, boolean large, int rowCount, boolean stopAtPage) {
      int charsPerRow;
      if (large) {
         charsPerRow = areaWidth / GameConstants.largeCharWidth;
      } else {
         charsPerRow = areaWidth / GameConstants.smallCharWidth;
      }

      int row = charIndex / charsPerRow;
      row %= rowCount;
      if (charIndex != 0 && charIndex % (rowCount * charsPerRow) == 0 && stopAtPage) {
         return false;
      } else {
         GameState.messages[row] = new StringBuffer().append(GameState.messages[row]).append(text.charAt(charIndex)).toString();
         return true;
      }
   }
}
