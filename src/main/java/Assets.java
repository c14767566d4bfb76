import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The texts, fonts, high-score table, settings and random numbers, and the menu engine. A menu
 * layout's first byte is its kind; a list (kind 0) goes on with the string ids of its entries.
 */
public final class Assets {

    // the text colours: edge and face
    private static final int EDGE = 0x9C0000;
    private static final int FACE = 0xF4E600;

    public static String[] strings;

    public static Font font;

    public static Font smallFont;

    // 0 = on
    public static int sfxMuted;

    public static int musicMuted;

    public static short[] hiScores = { 5000, 4000, 3000, 2500, 2000, 1500, 1000, 500 };

    public static String[] hiNames = { "ANNA", "BEN", "CARL", "DORA", "EMIL", "FAYE", "GUS", "HEDY" };

    // the logo is drawn while 0
    public static int logoState;

    public static int visibleRows;

    public static int scrollTop;

    public static int scrollDraw;

    public static int nameTop;

    private static final Random random = new Random();

    private static byte[] menu;

    private static int menuY;

    private static String title;

    private static int choice;

    /**
     * Reads the strings, one a line of strings.txt, and makes the fonts.
     */
    public static void load() {
        String text;
        try {
            text = new String(readFile("strings.txt"), "UTF-8");
        } catch (Exception e) {
            text = "";
        }
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(text.substring(start, end));
        }
        lines.addElement(text.substring(start));
        strings = new String[lines.size()];
        lines.copyInto(strings);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * The bytes of a resource, or null where it is missing.
     */
    public static byte[] readFile(String name) {
        try {
            InputStream in = Assets.class.getResourceAsStream("/" + name);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A number from lo to hi - 1, or lo where hi is not above lo.
     */
    public static int randomRange(int lo, int hi) {
        if (hi <= lo) {
            return lo;
        }
        return lo + random.nextInt(hi - lo);
    }

    public static void drawTextAt(Graphics g, String s, int edge, int face, int x, int y, Font f) {
        g.setFont(f);
        g.setColor(edge);
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(face);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // centred on the screen
    public static void drawText(Graphics g, String s, int edge, int face, int y, Font f) {
        drawTextAt(g, s, edge, face, 176 - f.stringWidth(s) >> 1, y, f);
    }

    public static void drawTextRight(Graphics g, String s, int edge, int face, int xRight, int y, Font f) {
        drawTextAt(g, s, edge, face, xRight - f.stringWidth(s), y, f);
    }

    public static void resetMenu() {
        menu = null;
        choice = 0;
        scrollTop = 0;
        scrollDraw = 0;
        logoState = 0;
    }

    /**
     * Opens a layout at y, with at most rows rows in view; the heading, where there is one, stands
     * above them. fromTop puts the choice and the view back on the first entry.
     */
    public static void startMenu(byte[] layout, int y, int rows, boolean fromTop, String heading, int headingIndex) {
        menu = layout;
        menuY = y;
        title = heading;
        if (fromTop) {
            choice = 0;
            scrollTop = 0;
            scrollDraw = 0;
        }
        visibleRows = Math.min(rows, layout.length - 1);
        nameTop = heading == null ? y : y + font.getHeight() + 4;
        logoState = layout[0] == 0 ? 0 : 1;
    }

    public static void drawMenu(Graphics g) {
        if (menu == null) {
            return;
        }
        GameView.drawBackdrop(g);
        if (title != null) {
            drawText(g, title, EDGE, FACE, menuY, font);
        }
        int step = font.getHeight() + 1;
        for (int i = 0; i < visibleRows; ++i) {
            int row = scrollDraw + i;
            // the chosen entry has its colours swapped
            if (row == choice) {
                drawText(g, strings[menu[row + 1]], FACE, EDGE, nameTop + i * step, font);
            } else {
                drawText(g, strings[menu[row + 1]], EDGE, FACE, nameTop + i * step, font);
            }
        }
    }

    /**
     * The menu's input for one frame: up and down move the choice, select chooses.
     */
    public static void drawPaused() {
        if (GameView.isPressed(GameView.KEY_UP) && choice > 0) {
            --choice;
        }
        if (GameView.isPressed(GameView.KEY_DOWN) && choice < menu.length - 2) {
            ++choice;
        }
        if (choice < scrollTop) {
            scrollTop = choice;
        }
        if (choice >= scrollTop + visibleRows) {
            scrollTop = choice - visibleRows + 1;
        }
        scrollDraw = scrollTop;
        if (GameView.isPressed(14) || GameView.isPressed(GameView.KEY_FIRE)) {
            choose(menu[choice + 1]);
        }
    }

    public static void closeEntry() {
    }

    private static void choose(int id) {
        switch (id) {
            case 3:
                // new game
                MainGame.inLoop = false;
                break;
            case 4:
                // quit: from the pause menu to the main menu, from the main menu out of the game
                MainGame.inLoop = false;
                if (menu == MainGame.menuRows) {
                    MainGame.running = false;
                }
                break;
            case 12:
                // continue the level
                MainGame.retryPending = false;
                break;
            default:
                break;
        }
    }
}
