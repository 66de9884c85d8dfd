package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

/**
 * What the menu asks of its surroundings: the screen size, the key codes and the device.
 */
public final class MenuController {

  private MenuMIDlet midlet;
  private Canvas screen;

  public MenuController(MenuMIDlet midlet, Canvas screen) {
    this.midlet = midlet;
    this.screen = screen;
  }

  // The menu's size once it is in full-screen mode.
  public int getScreenWidth() {
    return this.screen.getWidth();
  }

  public int getScreenHeight() {
    return this.screen.getHeight();
  }

  // The left soft key.
  public int getSelectKeyCode() {
    return -6;
  }

  // The right soft key.
  public int getBackKeyCode() {
    return -7;
  }

  public int getExitKeyCode() {
    return Canvas.KEY_STAR;
  }

  public void openLink(String url) {
    try {
      this.midlet.platformRequest(url);
    } catch (ConnectionNotFoundException error) { }
  }

  // There is no game around the menu, so closing it ends the MIDlet.
  public void closeMenu() {
    this.midlet.notifyDestroyed();
  }
}
