package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MenuMIDlet extends MIDlet {

  public MenuController controller = null;

  protected void startApp() {
    // startApp runs again when the MIDlet resumes from a pause; the menu is made once.
    if (this.controller == null) {
      AppState.midlet = this;
      this.readDescriptor();
      MenuScreen menu = new MenuScreen();
      this.controller = new MenuController(this, menu);
      menu.initScreen();
      Display.getDisplay(this).setCurrent(menu);
    }
  }

  protected void pauseApp() { }

  protected void destroyApp(boolean unconditional) { }

  // Menu-Game-1, Menu-Game-2, ... name the games until the first missing number.
  private void readDescriptor() {
    Vector ids = new Vector();
    String id;
    while ((id = this.getAppProperty("Menu-Game-" + (ids.size() + 1))) != null) {
      ids.addElement(id);
    }

    AppState.gameCount = ids.size();
    AppState.gameIds = new String[AppState.gameCount];
    ids.copyInto(AppState.gameIds);
    AppState.linkMode = Integer.parseInt(this.getAppProperty("Menu-Link-Mode"));

    AppState.firstLinks = new String[AppState.gameCount];
    AppState.secondLinks = new String[AppState.gameCount];
    AppState.leftLabelFlags = new boolean[AppState.gameCount];
    for (int i = 0; i < AppState.gameCount; i++) {
      AppState.firstLinks[i] = this.readLink(i, 1);
      AppState.secondLinks[i] = this.readLink(i, 2);
      // In link mode 2, select does nothing for a game with neither link.
      AppState.leftLabelFlags[i] = (AppState.linkMode != 2) || !AppState.firstLinks[i].equals("") || !AppState.secondLinks[i].equals("");
    }
  }

  private String readLink(int game, int number) {
    String url = this.getAppProperty("Menu-Game-" + (game + 1) + "-Link-" + number);
    return (url == null) ? "" : url;
  }
}
