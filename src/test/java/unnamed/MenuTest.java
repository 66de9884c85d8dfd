/*
 * Runs the menu MIDlet inside a headless MicroEmulator and checks it by its pixels. Each test
 * writes a descriptor to a temporary JAD and starts the MIDlet with start, which every other
 * helper needs first for midlet, menu, width and height. Key presses and paints both run as jobs
 * on the device's event thread, and paints go into an offscreen image whose pixels are then
 * searched by colour. Links the menu opens are caught through emulator messages, and the menu's
 * loop threads are counted from stack traces.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/** Starts the suite's MIDlet in MicroEmulator, presses keys and reads what the menu paints. */
public class MenuTest {

  /**
   * SELECT, BACK and STAR are the codes MenuController reports for select, back and exit.
   */
  private static final int SELECT = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, STAR = 42;
  /**
   * Plain RGB values, matching screen(), which strips the alpha byte from each pixel.
   */
  private static final int GREY = 0x7d7d7d, BLUE = 0x004d8f, HIGHLIGHT = 0x6f9dc7;

  private static final String GAMES = "Menu-Game-1: BLOCKD\nMenu-Game-1-Link-1: http://localhost/blockd\n"
      + "Menu-Game-1-Link-2: http://localhost/blockd/more\nMenu-Game-2: SIMSOC\nMenu-Game-3: TETRIS\n";

  // What the headless device is asked to open: it reports each platformRequest as a message.
  private static final List<String> messages = new CopyOnWriteArrayList<>();

  static {
    // The listener is registered once for the class, so start clears the list to keep an earlier
    // run's requests out of lastRequest.
    Message.addListener((level, title, text, error) -> messages.add(text));
  }

  private MIDlet midlet;
  private MenuScreen menu;
  private int width, height;

  private void start(String descriptor) throws Exception {
    File jad = File.createTempFile("menu", ".jad");
    jad.deleteOnExit();
    Files.write(jad.toPath(), descriptor.getBytes("UTF-8"));
    messages.clear();
    // The JAD's properties become the descriptor that MenuMIDlet reads through getAppProperty.
    Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--propertiesjad", jad.getPath(), "unnamed.MenuMIDlet"});
    midlet = MIDletBridge.getCurrentMIDlet();
    onEventThread(() -> { }); // setCurrent takes effect on the event thread
    menu = (MenuScreen) Display.getDisplay(midlet).getCurrent();
    // Every pixel index below is y * width + x, so these must match the image that screen()
    // creates.
    width = menu.getWidth();
    height = menu.getHeight();
  }

  // Runs on the device's event thread, as key presses and paints do.
  private void onEventThread(Runnable job) throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    // The latch is counted down in finally so the wait below ends even if the job throws; such an
    // exception is not passed back to the test.
    Display.getDisplay(midlet).callSerially(() -> {
      try {
        job.run();
      } finally {
        done.countDown();
      }
    });
    // Fails the test if the event thread has not run the job within five seconds.
    assertTrue(done.await(5, TimeUnit.SECONDS));
  }

  private void press(int... codes) throws Exception {
    // All the codes go in one job, so no paint can come between them.
    onEventThread(() -> Arrays.stream(codes).forEach(menu::keyPressed));
  }

  private int[] screen() throws Exception {
    Image image = Image.createImage(width, height);
    onEventThread(() -> menu.paint(image.getGraphics()));
    int[] rgb = new int[width * height];
    image.getRGB(rgb, 0, width, 0, 0, width, height);
    // Example: an opaque pixel 0xff004d8f becomes 0x004d8f and can then equal BLUE.
    return Arrays.stream(rgb).map(pixel -> pixel & 0xffffff).toArray();
  }

  // The screen between the arrows, which blink on their own.
  private int[] middle(int[] screen) {
    // Ten columns come off each side: at width 240 each row keeps 220 pixels.
    int[] middle = new int[height * (width - 20)];
    for (int y = 0; y < height; y++) {
      System.arraycopy(screen, y * width + 10, middle, y * (width - 20), width - 20);
    }
    return middle;
  }

  private int headerHeight(int[] screen) {
    int y = 0;
    // Counts blue rows downward at column 1; a first row that is not blue gives 0.
    while (screen[y * width + 1] == BLUE) {
      y++;
    }
    return y;
  }

  // The first row holding the colour between the arrows, or -1.
  private int firstRow(int[] screen, int colour) {
    for (int y = 0; y < height; y++) {
      for (int x = 10; x < width - 10; x++) {
        if (screen[y * width + x] == colour) {
          return y;
        }
      }
    }
    return -1;
  }

  // The columns, least and greatest, of pixels in the box that differ from the background; null if none.
  private int[] ink(int[] screen, int background, int x0, int y0, int x1, int y1) {
    // Example: ink at x 5, then 9, then 3 gives {5, 5}, {5, 9}, {3, 9}.
    int[] span = null;
    for (int y = y0; y < y1; y++) {
      for (int x = x0; x < x1; x++) {
        if (screen[y * width + x] != background) {
          span = (span == null) ? new int[] {x, x} : new int[] {Math.min(span[0], x), Math.max(span[1], x)};
        }
      }
    }
    return span;
  }

  // The ink of the left soft key's label, bottom left; null if it is hidden.
  private int[] selectLabel(int[] screen) {
    // The box is the bottom 12 rows of the left third, measured against the grey background.
    return ink(screen, GREY, 0, height - 12, width / 3, height);
  }

  private String lastRequest() throws Exception {
    // Polls up to 50 times at 20 ms, about a second, then takes the newest message or null.
    for (int wait = 0; wait < 50 && messages.isEmpty(); wait++) {
      Thread.sleep(20);
    }
    return messages.isEmpty() ? null : messages.get(messages.size() - 1);
  }

  // How many threads started since 'before' run the menu's loop, once that is 'expected' or after two seconds.
  private static int loopsSince(Set<Thread> before, int expected) throws InterruptedException {
    for (int wait = 0; ; wait++) {
      int loops = (int) Thread.getAllStackTraces().entrySet().stream()
          .filter(entry -> !before.contains(entry.getKey()) && Arrays.stream(entry.getValue())
              .anyMatch(frame -> frame.getClassName().equals("unnamed.MenuScreen") && frame.getMethodName().equals("run")))
          .count();
      // After about two seconds the actual count is returned even if it differs, so the assertion
      // reports it.
      if (loops == expected || wait == 100) {
        return loops;
      }
      Thread.sleep(20);
    }
  }

  @Test
  public void menuShowsTheFirstGame() throws Exception {
    start("Menu-Link-Mode: 2\n" + GAMES);
    int[] screen = screen();
    int header = headerHeight(screen);
    // The highlight marks the selected button; the header must end above it.
    int button = firstRow(screen, HIGHLIGHT);
    assertTrue(header > 0 && button > header);
    assertTrue(ink(screen, BLUE, 0, 0, width, header) != null);
    // Something is drawn between the header and the button, two rows above it.
    assertTrue(ink(screen, GREY, 10, header, width - 10, button - 2) != null);
    // Right below the selected button, past one grey row, the second button's outline.
    int gap = button;
    // Walks down from the highlight's first row at column 12 to the first grey row.
    while (screen[gap * width + 12] != GREY) {
      gap++;
    }
    assertTrue(ink(screen, GREY, 12, gap, 13, gap + 3) != null);
  }

  @Test
  public void textsAreAnchoredInTheirPlaces() throws Exception {
    start("Menu-Link-Mode: 2\n" + GAMES);
    int[] screen = screen();
    int[] title = ink(screen, BLUE, 0, 0, width, headerHeight(screen));
    // Centred title: with width 240 and ink from 100 to 139, the left margin 100 and right margin
    // 239 - 139 = 100 match.
    assertTrue(Math.abs(title[0] - (width - 1 - title[1])) <= 2);
    int[] select = selectLabel(screen);
    int[] back = ink(screen, GREY, width * 2 / 3, height - 12, width, height);
    // The select label starts 2 to 4 pixels from the left edge; the back label ends 2 to 4 from
    // the right.
    assertTrue(select[0] >= 2 && select[0] <= 4);
    assertTrue(back[1] <= width - 3 && back[1] >= width - 5);
  }

  @Test
  public void everyTextIsThere() {
    // Ids 283 to 301, nineteen texts; a missing one gives null and fails on isEmpty.
    for (short id = 283; id <= 301; id++) {
      assertFalse(TextUtil.getText(id).isEmpty());
    }
    assertTrue(TextUtil.getText((short) 287).contains("~!"));
  }

  @Test
  public void leftAndRightChangeTheGameAndWrap() throws Exception {
    start("Menu-Link-Mode: 0\n" + GAMES);
    int[] first = middle(screen());
    // With three games, three RIGHTs return to the first, and LEFT from the first goes to the
    // third.
    press(RIGHT);
    int[] second = middle(screen());
    assertFalse(Arrays.equals(first, second));
    press(RIGHT);
    int[] third = middle(screen());
    press(RIGHT);
    assertArrayEquals(first, middle(screen()));
    press(LEFT);
    assertArrayEquals(third, middle(screen()));
  }

  @Test
  public void upAndDownMoveBetweenTheButtonsAndWrap() throws Exception {
    start("Menu-Link-Mode: 2\n" + GAMES);
    int top = firstRow(screen(), HIGHLIGHT);
    // BLOCKD has both links, so link mode 2 shows two buttons and a second DOWN wraps to the top
    // one.
    press(DOWN);
    int bottom = firstRow(screen(), HIGHLIGHT);
    assertTrue(bottom > top);
    press(DOWN);
    assertEquals(top, firstRow(screen(), HIGHLIGHT));
    press(UP);
    assertEquals(bottom, firstRow(screen(), HIGHLIGHT));
  }

  @Test
  public void aLinkOpensOnlyAfterConfirmation() throws Exception {
    start("Menu-Link-Mode: 2\n" + GAMES);
    int[] list = middle(screen());
    // Select first shows a confirmation; DOWN then SELECT goes back to the list, while two SELECTs
    // confirm the first link.
    press(SELECT);
    assertFalse(Arrays.equals(list, middle(screen())));
    press(DOWN, SELECT);
    assertArrayEquals(list, middle(screen()));
    press(SELECT, SELECT);
    // The message text ends with a space and the requested URL.
    assertTrue(lastRequest().endsWith(" http://localhost/blockd"));
  }

  @Test
  public void selectInLinkModeZeroShowsTheInformation() throws Exception {
    start("Menu-Link-Mode: 0\n" + GAMES);
    int[] list = middle(screen());
    press(SELECT);
    int[] information = screen();
    assertFalse(Arrays.equals(list, middle(information)));
    // The select label is hidden here.
    assertEquals(null, selectLabel(information));
    // Back returns to the list, and no link was requested in this mode.
    press(BACK);
    assertArrayEquals(list, middle(screen()));
    assertEquals(null, lastRequest());
  }

  @Test
  public void backAndExitCloseTheMenu() throws Exception {
    for (int key : new int[] {BACK, STAR}) {
      // Threads that already exist, including earlier runs' loops, are left out of the count.
      Set<Thread> before = Thread.getAllStackTraces().keySet();
      start("Menu-Link-Mode: 2\n" + GAMES);
      // Showing the menu again leaves one loop running, and closing it ends that loop.
      onEventThread(menu::initScreen);
      assertEquals(1, loopsSince(before, 1));
      press(key);
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
      assertEquals(0, loopsSince(before, 0));
    }
  }

  @Test
  public void theDescriptorNamesTheGamesInOrder() throws Exception {
    // TETRIS then SIMSOC; after RIGHT the middle should equal a menu holding only SIMSOC.
    start("Menu-Link-Mode: 1\nMenu-Game-1: TETRIS\nMenu-Game-2: SIMSOC\n");
    int[] two = screen();
    press(RIGHT);
    int[] secondOfTwo = middle(screen());
    start("Menu-Link-Mode: 1\nMenu-Game-1: SIMSOC\n");
    int[] one = screen();
    assertArrayEquals(secondOfTwo, middle(one));
    // Arrows only where there is more than one game.
    int header = headerHeight(one);
    // Arrows are looked for in the first eight columns below the header.
    assertTrue(ink(two, GREY, 0, header, 8, header + 50) != null);
    assertEquals(null, ink(one, GREY, 0, header, 8, header + 50));
  }

  @Test
  public void aGameWithoutLinksInLinkModeTwoOffersNothing() throws Exception {
    // SIMSOC has no links, so in link mode 2 there is no highlighted button, no select label, and
    // select changes nothing.
    start("Menu-Link-Mode: 2\nMenu-Game-1: SIMSOC\nMenu-Game-2: TETRIS\nMenu-Game-2-Link-2: http://localhost/tetris\n");
    int[] bare = screen();
    assertEquals(-1, firstRow(bare, HIGHLIGHT));
    assertEquals(null, selectLabel(bare));
    press(SELECT);
    assertArrayEquals(middle(bare), middle(screen()));
    // The next game has only its second link: its one button opens it, and select is offered.
    press(RIGHT);
    assertTrue(selectLabel(screen()) != null);
    press(SELECT, SELECT);
    assertTrue(lastRequest().endsWith(" http://localhost/tetris"));
  }
}
