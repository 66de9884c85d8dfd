/*
 * Shows a full-screen menu that steps through the entries listed in AppState one at a time and
 * lets the user follow an entry's links. initScreen starts a background thread that repaints in a
 * loop and blinks the arrows, then measures the layout and finally enters state 0. paint draws
 * whatever the current state needs. keyPressed turns key codes into action numbers, and
 * handleAction uses them to move the selection, switch entries, change state through setState,
 * open the pending link through the controller, or close the menu. In state 0, paint also counts
 * the buttons it draws, and handleAction wraps the selection with that count, so navigation
 * follows the last painted frame.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Canvas implements Runnable {

  /**
   * Layout values are static so the static arrow helpers can read them; initScreen replaces these
   * defaults with the real screen and font metrics.
   */
  private static short screenWidth = 176;
  private static short screenHeight = 204;

  /**
   * Index into the parallel AppState arrays gameIds, firstLinks, secondLinks and leftLabelFlags;
   * LEFT and RIGHT wrap it at either end.
   */
  private byte gameIndex = 0;
  private byte selectedButton = 0;
  /**
   * -1 until initScreen finishes; 0 browses entries, 1 shows a text page, 2 asks whether to open
   * pendingLink. While it is -1, paint draws only the header and soft keys.
   */
  private byte state = -1;
  /**
   * Running y position during paint, reset to 0 at the start of every frame.
   */
  private int cursorY = 0;
  
  private Font font = null;

  private boolean leftPressed = false;
  private boolean rightPressed = false;

  /**
   * Link picked in state 0 and opened by the first button of state 2.
   */
  private String pendingLink = null;

  private static short buttonHeight = 20;
  private static short spacing = 0;
  private static short contentTop = 0;
  /**
   * 1-based first line and line count of the window that drawLines shows from lines; only setState
   * sets them.
   */
  private byte firstLine = 1;
  private byte visibleLines = 0;
  /**
   * Buttons drawn by the last state-0 paint; handleAction wraps the selection with it.
   */
  private byte buttonCount = 0;
  
  /**
   * Wrapped text: rebuilt from the entry description on every state-0 paint, and set by setState
   * for states 1 and 2.
   */
  private Vector lines = null;

  private Thread thread = null;

  private int blinkCounter = 0;
  private int tickCounter = 0;

  private boolean stopped = false;
  
  private int buttonWidth = 0;
  private int buttonX = 0;
  /**
   * Valid only while paint runs; drawText draws through it.
   */
  private Graphics graphics;

  // Maps the anchor given by the caller to the one expected by TextUtil.drawString.
  private void drawText(String text, int x, int y, int anchor) {
		int textAnchor;
		
		if (anchor == (Graphics.BOTTOM | Graphics.LEFT)) {
			textAnchor = 65;
		} else if (anchor == (Graphics.BOTTOM | Graphics.RIGHT)) {
			textAnchor = 68;
		} else {
			textAnchor = 18;
		}
		
		TextUtil.drawString(graphics, text, x, y, textAnchor);
	}

  /**
   * Starts the repaint thread before the layout is measured, so any frame painted before the end
   * uses the static defaults and state -1; state becomes 0 last. Example: a 176-pixel width gives
   * buttonWidth 159 and buttonX 8, and a 14-pixel line height gives buttonHeight 17, spacing 7 and
   * contentTop 24.
   */
  public final void initScreen() {
    // Cleared so that a menu closed earlier, which set it, can run its loop again.
    this.stopped = false;
    try {
      this.thread = new Thread(this);
      this.thread.start();
    } catch (Exception error) { }

    this.setFullScreenMode(true);

    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    buttonHeight = (short) (TextUtil.getLineHeight() + 3);

    screenWidth = (short) AppState.midlet.controller.getScreenWidth();
    screenHeight = (short) AppState.midlet.controller.getScreenHeight();

    buttonWidth = screenWidth - (screenWidth / 10);
    buttonX = (screenWidth - buttonWidth) >> 1;

    spacing = (short) (TextUtil.getLineHeight() / 2);
    contentTop = (short) (buttonHeight + spacing);

    this.state = 0;
  }

  public final void run() {
    try {
      // Any exception, including an interrupted sleep, ends the loop silently and stops the
      // repaints. So do closing the menu and a later initScreen, which starts a new thread.
      while (!this.stopped && this.thread == Thread.currentThread()) {
        if (this.state == 0) {
          if (this.tickCounter / 2 == 0) {
            // Toggles the pressed look of both arrows
            if (this.blinkCounter == 1) {
              this.rightPressed = true;
              this.leftPressed = true;
              this.blinkCounter = 0;
            } else {
              this.blinkCounter++;
              this.rightPressed = false;
              this.leftPressed = false;
            }
            Thread.sleep(400L);
          } else {
            this.tickCounter++;
          }
        }
        this.repaint();
        Thread.sleep(150L);
      }
    } catch (Exception error) { }
  }

  /**
   * Redraws the whole screen from the current state; any exception silently drops the rest of the
   * frame.
   */
  public final void paint(Graphics g) {
    this.graphics = g;
    this.cursorY = 0;
    // Recounted below as buttons are drawn; handleAction reads the count this frame leaves.
    this.buttonCount = 0;

    try {
      int textOffset = 0;
      // After initScreen, buttonHeight is one line height plus 3, so the offset is 3 / 2 = 1. The
      // fallback of 2 applies only when the gap is under 2 pixels, as with the default height and
      // a tall font.
      if ((textOffset = (buttonHeight - TextUtil.getLineHeight()) / 2) <= 0) {
        textOffset = 2;
      }

      // Clear background:
      g.setColor(0x7d7d7d);
      g.fillRect(0, 0, screenWidth, screenHeight);

      // Draw header:
      g.setFont(this.font);
      g.setColor(0x4D8F);
      g.fillRect(0, 0, screenWidth, buttonHeight);
      g.setColor(0x7d7d7d);
      // Header text is drawn in the background grey over the blue bar.
      drawText(TextUtil.getText((short) 290), screenWidth / 2, textOffset, Graphics.TOP | Graphics.HCENTER);

      switch (state) {
        case 0:
          // Draw the game's caption:
          if (!AppState.gameIds[this.gameIndex].equals("LOG")) {
            g.setColor(0x4D8F);
            drawText(this.getGameText((byte) 2), screenWidth / 2, contentTop, Graphics.TOP | Graphics.HCENTER);
          }

          // Draw left and right arrow buttons:
          if (this.leftPressed && AppState.gameCount > 1) {
            drawLeftArrow(g, this.leftPressed, 2);
          } else if (AppState.gameCount > 1) {
            drawLeftArrow(g, this.leftPressed, 0);
          }
          if (this.rightPressed && AppState.gameCount > 1) {
            drawRightArrow(g, this.rightPressed, 2);
          } else if (AppState.gameCount > 1) {
            drawRightArrow(g, this.rightPressed, 0);
          }

          if (AppState.gameIds[this.gameIndex].equals("LOG")) {
            this.cursorY = contentTop + spacing;
          } else {
            this.cursorY = contentTop + TextUtil.getLineHeight() + spacing;
          }

          // Description text:
          g.setColor(0x4D8F);
          // Wrapped 10 pixels narrower than the screen, unlike the full-width text of states 1 and
          // 2.
          this.lines = wrapText(this.getGameText((byte) 0), screenWidth - 10);
          if (this.lines != null) {
            for (int loop = 0; loop < this.lines.size(); loop++) {
              drawText(((String) this.lines.elementAt(loop)), screenWidth / 2, this.cursorY, Graphics.TOP | Graphics.HCENTER);
              // The step is skipped after the last line; the move below adds it together with a
              // gap of two spacings.
              if (loop != this.lines.size() - 1) {
                this.cursorY += TextUtil.getLineHeight();
              }
            }
            // For LOG, the selection is forced back to the first button on every frame.
            if (AppState.gameIds[this.gameIndex].equals("LOG")) {
              this.selectedButton = 0;
            }
          }

          this.cursorY += TextUtil.getLineHeight() + 2 * spacing;

          // First link button:
          if ((AppState.linkMode != 1) && (AppState.firstLinks[this.gameIndex] != null) && (!AppState.firstLinks[this.gameIndex].equals(""))) {
            this.buttonCount++;

            g.setColor(0x4D8F);
            if (this.selectedButton == 0) {
              this.drawSelectedButton(g, this.cursorY);
              // The pointer tip sits spacing pixels left of the centred label.
              drawPointer(g, screenWidth / 2 - TextUtil.stringWidth(TextUtil.getText((short) 293)) / 2 - spacing, this.cursorY + buttonHeight / 2, 2);
              g.setColor(0xFFF105);
            } else {
              // An unselected button gets an outline inset 3 pixels on each side, covering the
              // same area that drawSelectedButton fills.
              g.drawRect(buttonX + 3, this.cursorY, -1 + buttonWidth - 6, buttonHeight);
              g.setColor(0x4D8F);
            }

            drawText(TextUtil.getText((short) 293), screenWidth / 2, this.cursorY + textOffset + 2, Graphics.TOP | Graphics.HCENTER);

            this.cursorY += buttonHeight + 1;
          }

          // Second button:
          if ((AppState.linkMode != 2) || ((AppState.secondLinks[this.gameIndex] != null) && (!AppState.secondLinks[this.gameIndex].equals("")))) {
            g.setColor(0x4D8F);
            // Compared before the increment, so this button's index is 1 when the first button was
            // drawn and 0 otherwise.
            if (this.selectedButton == this.buttonCount++) {
              this.drawSelectedButton(g, this.cursorY);
              drawPointer(g, screenWidth / 2 - TextUtil.stringWidth(this.getGameText((byte) 1)) / 2 - spacing, this.cursorY + buttonHeight / 2, 2);
              g.setColor(0xFFF105);
            } else {
              g.drawRect(buttonX + 3, this.cursorY, -1 + buttonWidth - 6, buttonHeight);
              g.setColor(0x4D8F);
            }

            drawText(this.getGameText((byte) 1), screenWidth / 2, this.cursorY + textOffset + 2, Graphics.TOP | Graphics.HCENTER);
          }
          break;

        // Text page only; select does nothing here and back returns to state 0.
        case 1:
          g.setColor(0x4D8F);
          this.drawLines(contentTop);
          break;

        case 2:
          g.setColor(0x4D8F);
          // Buttons follow directly below the confirmation text; selection 0 opens pendingLink and
          // selection 1 returns to state 0.
          this.cursorY = this.drawLines(contentTop);
          this.cursorY += spacing;

          if (this.selectedButton == 0) {
            this.drawSelectedButton(g, this.cursorY);
            drawPointer(g, screenWidth / 2 - TextUtil.stringWidth(TextUtil.getText((short) 297)) / 2 - spacing, this.cursorY + buttonHeight / 2, 2);
            g.setColor(0xFFF105);
          } else {
            g.drawRect(buttonX + 3, this.cursorY, -1 + buttonWidth - 6, buttonHeight);
            g.setColor(0x4D8F);
          }
          drawText(TextUtil.getText((short) 297), screenWidth / 2, this.cursorY + textOffset, Graphics.TOP | Graphics.HCENTER);

          this.cursorY += buttonHeight + 3;
          this.cursorY += 3;

          g.setColor(0x4D8F);
          if (this.selectedButton == 1) {
            this.drawSelectedButton(g, this.cursorY);
            drawPointer(g, screenWidth / 2 - TextUtil.stringWidth(TextUtil.getText((short) 298)) / 2 - spacing, this.cursorY + buttonHeight / 2, 2);
            g.setColor(0xFFF105);
          } else {
            g.drawRect(buttonX + 3, this.cursorY, -1 + buttonWidth - 6, buttonHeight);
            g.setColor(0x4D8F);
          }
          drawText(TextUtil.getText((short) 298), screenWidth / 2, this.cursorY + textOffset, Graphics.TOP | Graphics.HCENTER);

          break;

        default:
          break;
      }

      // Draw soft key labels:
      g.setColor(0x000000);
      drawText(TextUtil.getText((short) 294), screenWidth - 2, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

      // The left label is hidden on the text page and for entries whose leftLabelFlags value is
      // false.
      if ((this.state != 1) && AppState.leftLabelFlags[this.gameIndex]) {
        drawText(TextUtil.getText((short) 295), 2, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
      }
    } catch (Exception error) {
      }
  }

  /**
   * Shrinks buttonX and buttonWidth by the 3-pixel inset while drawing and restores them before
   * returning. A black fill one pixel larger than the blue face leaves a dark right and bottom
   * edge, and two light lines give a top and left highlight. Example: buttonX 8 and width 159 fill
   * x 11 through 163.
   */
  private void drawSelectedButton(Graphics g, int y) {
    buttonX += 3;
    buttonWidth -= 6;
    g.setColor(0);
    g.fillRect(buttonX, y, buttonWidth, buttonHeight);
    g.setColor(0x4D8F);
    g.fillRect(buttonX, y, buttonWidth - 1, buttonHeight - 1);
    g.setColor(0x6F9DC7);
    g.drawLine(buttonX + 1, y + 1, buttonWidth + buttonX - 2, y + 1);
    g.drawLine(buttonX + 1, y + 1, buttonX + 1, y + buttonHeight - 3);
    buttonX -= 3;
    buttonWidth += 6;
  }

  // Draws a triangle pointing right whose tip is at (x, y).
  private static void drawPointer(Graphics g, int x, int y, int size) {
    // Each column runs from y - step to y + step, one pixel further left each time, so size 2
    // gives a triangle 3 pixels tall. It is drawn in the background grey, cut out of the button
    // face.
    for (int step = 0; step < size; ++step) {
      g.setColor(0x7d7d7d);
      g.drawLine(x - step, y - step, x - step, y + step);
    }

  }

  /**
   * Fills a blue triangle whose tip is at x = 2 and whose 11-pixel base is at x = 7, centred two
   * line heights below contentTop. It then paints a smaller grey triangle one pixel to the right
   * inside it, leaving an outline. When pressed, the whole shape moves offset pixels left;
   * otherwise offset is ignored.
   */
  private static void drawLeftArrow(Graphics g, boolean pressed, int offset) {
    int centerY = contentTop + 2 * TextUtil.getLineHeight();
    for (int step = 0; step <= 5; ++step) {
      g.setColor(0x4D8F);
      if (pressed) {
        g.drawLine(2 + step - offset, centerY - step, 2 + step - offset, centerY + step);
      } else {
        g.drawLine(2 + step, centerY - step, 2 + step, centerY + step);
      }
    }

    for (int step = 0; step <= 3; ++step) {
      g.setColor(0x7d7d7d);
      if (pressed) {
        g.drawLine(2 + step - offset + 1, centerY - step, 2 + step - offset + 1, centerY + step);
      } else {
        g.drawLine(2 + step + 1, centerY - step, 2 + step + 1, centerY + step);
      }
    }

  }

  /**
   * Mirror of drawLeftArrow: the tip is at screenWidth - 3, for example 173 on a 176-pixel screen,
   * and a pressed arrow shifts offset pixels right.
   */
  private static void drawRightArrow(Graphics g, boolean pressed, int offset) {
    int tipX = screenWidth - 2 - 1;
    int centerY = contentTop + 2 * TextUtil.getLineHeight();

    for (int i = 0; i <= 5; ++i) {
      g.setColor(0x4D8F);
      if (pressed) {
        g.drawLine(tipX - i + offset, centerY - i, tipX - i + offset, centerY + i);
      } else {
        g.drawLine(tipX - i, centerY - i, tipX - i, centerY + i);
      }
    }

    for (int i = 0; i <= 3; ++i) {
      g.setColor(0x7d7d7d);
      if (pressed) {
        g.drawLine(tipX - i + offset - 1, centerY - i, tipX - i + offset - 1, centerY + i);
      } else {
        g.drawLine(tipX - i - 1, centerY - i, tipX - i - 1, centerY + i);
      }
    }

  }

  // Draws the visible wrapped lines starting at y and returns the y below the last one.
  private short drawLines(short y) {
    short lineY = y;

    try {
      // firstLine is 1-based, hence elementAt(line - 1); lines past the end are skipped and do not
      // advance y. Example: firstLine 1, visibleLines 5 and three lines return y plus three line
      // heights.
      for (int line = this.firstLine; line < this.firstLine + this.visibleLines; ++line) {
        if (this.lines != null && line <= this.lines.size()) {
          drawText(((String) this.lines.elementAt(line - 1)), screenWidth / 2, lineY, Graphics.TOP | Graphics.HCENTER);
          lineY = (short) (lineY + TextUtil.getLineHeight());
        }
      }
    } catch (Exception error) { }

    return lineY;
  }

  // Splits text into lines no wider than maxWidth; "~!" forces a line break.
  private static Vector wrapText(String line, int maxWidth) {
    // startWidth is charged to every new line as a margin, so text on a line stays under maxWidth
    // - 10, except a single word that is wider on its own.
    final int startWidth = 10;
    String segment = null;
    String current = "";
    int width = startWidth;
    // The trailing marker makes the loop end on a marker, which consumes the rest of the text.
    if (!line.endsWith("~!")) {
      line = line + "~!";
    }

    Vector result = new Vector();
    String word;
    if (line != null && !line.equals("")) {
      while (line != null) {
        boolean lineDone = false;
        if (line.indexOf(' ') != -1 || line.indexOf("~!") != -1) {
          if (line.indexOf(' ') != -1) {
            // A word keeps its trailing space, so a wrapped line can end in a space.
            word = line.substring(0, line.indexOf(' ') + 1);
          } else {
            word = line;
          }

          // The marker lies in the first word, so the text before it closes the current line. If
          // that text does not fit, nothing is consumed: the current line is emitted and the
          // segment starts the next pass.
          if (word.indexOf("~!") != -1) {
            segment = line.substring(0, line.indexOf("~!"));
            width += TextUtil.stringWidth(segment);
            // Example with maxWidth 100 and "ab cd ef~!", where each word with its space is 40
            // wide and "ef" is 30: "ab " reaches 50, "cd " reaches 90, "ef" would reach 120, so
            // "ab cd " is emitted and "ef" becomes the second line.
            if (width < maxWidth || current.equals("")) {
              current = current + segment;
              line = line.substring(line.indexOf("~!") + 2);
            }

            lineDone = true;
          } else {
            width += TextUtil.stringWidth(word);
            // An overflowing word stays in line for the next pass. An empty current line always
            // takes the word, so an over-wide word cannot stall the loop.
            if (width >= maxWidth && !current.equals("")) {
              if (line.trim().equals("")) {
                line = null;
              }

              lineDone = true;
            } else {
              current = current + word;
              line = line.substring(line.indexOf(' ') + 1);
            }
          }
        } else {
          // Reached when no space or marker is left, as after the final marker is consumed.
          lineDone = true;
          if (line.trim().equals("")) {
            line = null;
          } else if (current.equals("")) {
            current = line;
            line = null;
          }
        }

        // An empty current line is still emitted while text remains, which turns consecutive
        // markers into blank lines.
        if (lineDone) {
          if (!current.equals("")) {
            result.addElement(current);
            current = "";
            width = startWidth;
          } else if (line != null) {
            result.addElement(current);
            current = "";
            width = startWidth;
          }
        }
      }
    }

    return result;
  }

  /**
   * Returns text for the current entry by kind: 0 is the description, 1 the second button's label
   * and 2 the caption. Unlisted entries and unmatched kinds fall through to "More".
   */
  private String getGameText(byte kind) {
    if (AppState.gameIds[this.gameIndex].equals("BLOCKD")) {
      if (kind == 0) {
        return TextUtil.getText((short) 288);
      }

      if (kind == 1) {
        return TextUtil.getText((short) 291);
      }

      if (kind == 2) {
        return TextUtil.getText((short) 285);
      }
    }

    if (AppState.gameIds[this.gameIndex].equals("SIMSOC")) {
      if (kind == 0) {
        return TextUtil.getText((short) 286);
      }

      if (kind == 1) {
        return TextUtil.getText((short) 292);
      }

      if (kind == 2) {
        return TextUtil.getText((short) 283);
      }
    }

    if (AppState.gameIds[this.gameIndex].equals("TETRIS")) {
      if (kind == 0) {
        return TextUtil.getText((short) 287);
      }

      if (kind == 1) {
        return TextUtil.getText((short) 291);
      }

      if (kind == 2) {
        return TextUtil.getText((short) 284);
      }
    }

    if (AppState.gameIds[this.gameIndex].equals("LOG")) {
      if (kind != 0) {
        if (kind == 1) {
          return TextUtil.getText((short) 301);
        }

        if (kind == 2) {
          return TextUtil.getText((short) 300);
        }
      } else {
        // For LOG, the description depends on linkMode: modes 2 and 3 get text 289 when a second
        // link exists and text 299 otherwise, while other modes get an empty description.
        boolean hasSecondLink = true;
        if (AppState.secondLinks[this.gameIndex] == null || AppState.secondLinks[this.gameIndex].equals("")) {
          hasSecondLink = false;
        }

        if ((AppState.linkMode == 2) || (AppState.linkMode == 3)) {
          if (hasSecondLink) {
            return TextUtil.getText((short) 289);
          }

          return TextUtil.getText((short) 299);
        }

        return "";
      }
    }

    return "More";
  }

  /**
   * Resets the scroll window and selection, empties the old lines vector, and for states 1 and 2
   * wraps that state's text to the full screen width. State 0 keeps empty lines until the next
   * paint rewraps the description.
   */
  private void setState(byte newState) {
    this.state = newState;
    this.firstLine = 1;
    this.selectedButton = 0;
    if (this.lines != null) {
      this.lines.removeAllElements();
    }

    switch (state) {
      case 1:
        this.visibleLines = 5;
        this.lines = wrapText(TextUtil.getText((short) 299), screenWidth);
        break;

      case 2:
        this.visibleLines = 5;
        this.lines = wrapText(TextUtil.getText((short) 296), screenWidth);
    }

    this.repaint();
  }

  /**
   * Controller keys are compared by absolute value, so a code matches with either sign. The
   * resulting actions are 101 exit, 102 select and 103 back, and handleAction treats 5 like 102
   * and 101 like 103.
   */
  public final void keyPressed(int code) {
    int action = 0;
    if (Math.abs(code) == Math.abs(AppState.midlet.controller.getSelectKeyCode())) {
      action = 102;
    } else if (Math.abs(code) == Math.abs(AppState.midlet.controller.getBackKeyCode())) {
      action = 103;
    } else if (Math.abs(code) == Math.abs(AppState.midlet.controller.getExitKeyCode())) {
      action = 101;
    } else {
      // The MIDP game actions UP, DOWN, LEFT, RIGHT and FIRE become actions 1 to 5. An
      // unmatched key leaves action 0, which only repaints.
      int gameAction = Math.abs(this.getGameAction(code));
      if (gameAction == UP) {
        action = 1;
      } else if (gameAction == DOWN) {
        action = 2;
      } else if (gameAction == LEFT) {
        action = 3;
      } else if (gameAction == RIGHT) {
        action = 4;
      } else if (gameAction == FIRE) {
        action = 5;
      }
    }

    // Codes 6 and 7, with either sign, override every mapping above as select and back.
    if (Math.abs(code) == 6) {
      action = 102;
    }

    if (Math.abs(code) == 7) {
      action = 103;
    }

    this.handleAction((short) action);
  }

  /**
   * Ends the pressed look that LEFT and RIGHT set, whatever key is released.
   */
  public final void keyReleased(int key) {
    this.leftPressed = false;
    this.rightPressed = false;
    this.repaint();
  }

  private void handleAction(short action) {
    switch (action) {
      case 1:
        if (this.state == 0) {
          // Wraps with the count from the last paint. Example with two buttons: UP from 0 gives 1,
          // and DOWN from 1 gives 0 because 1 > 2 - 2.
          this.selectedButton = (byte) (this.selectedButton > 0 ? this.selectedButton - 1 : this.buttonCount - 1);
        } else if (this.state == 2) {
          // State 2 always has two buttons, so UP and DOWN just toggle between them.
          if (this.selectedButton == 0) {
            this.selectedButton = 1;
          } else {
            this.selectedButton = 0;
          }
        }
        break;

      case 2:
        if (this.state == 0) {
          this.selectedButton = (byte) (this.selectedButton > this.buttonCount - 2 ? 0 : this.selectedButton + 1);
        } else if (this.state == 2) {
          if (this.selectedButton == 0) {
            this.selectedButton = 1;
          } else {
            this.selectedButton = 0;
          }
        }
        break;

      case 3:
        this.leftPressed = true;
        if (this.state == 0) {
          // Example with three entries: LEFT from 0 gives 2, and RIGHT from 2 gives 0 because 2 >
          // 1. The button selection is kept.
          this.gameIndex = (byte) (this.gameIndex > 0 ? this.gameIndex - 1 : AppState.gameIds.length - 1);
        }
        break;

      case 4:
        this.rightPressed = true;
        if (this.state == 0) {
          this.gameIndex = (byte) (this.gameIndex > AppState.gameIds.length - 2 ? 0 : this.gameIndex + 1);
        }
        break;

      case 5:
      case 102:
        if (this.state == 0) {
          // With linkMode 2 or 3, the last button leads to confirmation of the second link and
          // button 0 to confirmation of the first. Failing both, mode 3 shows the text page and
          // mode 2 does nothing. Other modes always show the text page.
          if ((AppState.linkMode == 2) || (AppState.linkMode == 3)) {
            if ((this.selectedButton == this.buttonCount - 1) && (AppState.secondLinks[this.gameIndex] != null) && (!AppState.secondLinks[this.gameIndex].equals(""))) {
              this.pendingLink = AppState.secondLinks[this.gameIndex];
              this.setState((byte) 2);
            } else if ((this.selectedButton == 0) && (AppState.firstLinks[this.gameIndex] != null) && (!AppState.firstLinks[this.gameIndex].equals(""))) {
              this.pendingLink = AppState.firstLinks[this.gameIndex];
              this.setState((byte) 2);
            } else if (AppState.linkMode == 3) {
              this.setState((byte) 1);
            }
          } else {
            this.setState((byte) 1);
          }
        } else if (this.state == 2) {
          if (this.selectedButton == 0) {
            // Selection 0 hands pendingLink to the controller and stays in state 2.
            AppState.midlet.controller.openLink(this.pendingLink);
          } else {
            this.setState((byte) 0);
          }
        }
        break;

      case 101:
      case 103:
        if (this.state == 0) {
          // Stops the repaint thread's loop before the controller closes the menu.
          this.stopped = true;
          AppState.midlet.controller.closeMenu();
        } else if ((this.state == 2) || (this.state == 1)) {
          this.setState((byte) 0);
        }
    }

    // Repaints after every action, including unmapped keys with action 0.
    this.repaint();
  }
}
