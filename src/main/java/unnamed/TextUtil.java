package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu's texts and their measuring and drawing. The texts are read once from /texts.txt in
 * the suite jar: UTF-8, one text a line, as id=text.
 */
public final class TextUtil {

  private static Hashtable texts = null;
  private static Font font = null;

  public static String getText(short id) {
    if (texts == null) {
      texts = readTexts();
    }
    return (String) texts.get(new Integer(id));
  }

  private static Hashtable readTexts() {
    Hashtable table = new Hashtable();
    try {
      InputStream in = TextUtil.class.getResourceAsStream("/texts.txt");
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      int b;
      while ((b = in.read()) != -1) {
        bytes.write(b);
      }
      in.close();

      String all = new String(bytes.toByteArray(), "UTF-8");
      int start = 0;
      while (start < all.length()) {
        int end = all.indexOf('\n', start);
        if (end == -1) {
          end = all.length();
        }
        String line = all.substring(start, end).trim();
        int equals = line.indexOf('=');
        if (equals > 0) {
          table.put(Integer.valueOf(line.substring(0, equals).trim()), line.substring(equals + 1));
        }
        start = end + 1;
      }
    } catch (Exception error) { }
    return table;
  }

  // The font that MenuScreen sets on its Graphics.
  private static Font getFont() {
    if (font == null) {
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    return font;
  }

  public static int getLineHeight() {
    return getFont().getHeight();
  }

  public static int stringWidth(String text) {
    return getFont().stringWidth(text);
  }

  /**
   * Draws with g's font and colour. The anchor is TextUtil's own: 1 left, 2 centre, 4 right, 16
   * top, 64 bottom.
   */
  public static void drawString(Graphics g, String text, int x, int y, int anchor) {
    int horizontal = Graphics.HCENTER;
    if ((anchor & 1) != 0) {
      horizontal = Graphics.LEFT;
    } else if ((anchor & 4) != 0) {
      horizontal = Graphics.RIGHT;
    }
    int vertical = ((anchor & 64) != 0) ? Graphics.BOTTOM : Graphics.TOP;
    g.drawString(text, x, y, horizontal | vertical);
  }
}
