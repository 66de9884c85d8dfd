package unnamed;

/**
 * The running MIDlet and the games that the menu presents. MenuMIDlet fills these at start from
 * its application descriptor.
 */
public final class AppState {

  public static MenuMIDlet midlet = null;

  // The game ids in their order: BLOCKD, SIMSOC, TETRIS or LOG.
  public static String[] gameIds = new String[0];
  public static int gameCount = 0;

  // 0 to 3: which buttons the list shows and whether select opens a link (see MenuScreen).
  public static int linkMode = 0;

  // Each game's first and second link; a missing one is empty.
  public static String[] firstLinks = new String[0];
  public static String[] secondLinks = new String[0];

  // False where the select key does nothing for the game on the list.
  public static boolean[] leftLabelFlags = new boolean[0];
}
