import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The texts, fonts, high-score table, settings and random numbers, and the menu engine. A menu
 * layout's first byte is its kind: a list (0) goes on with the string ids of its entries, a text
 * page (1) with the id of its text, and the high-score table (2) stands alone. The table and the
 * two settings are kept in a RecordStore.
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

    // a text page's lines
    private static Vector page;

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
        try {
            RecordStore store = RecordStore.openRecordStore("HarryBuster", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                sfxMuted = in.readByte();
                musicMuted = in.readByte();
                for (int i = 0; i < hiScores.length; ++i) {
                    hiScores[i] = in.readShort();
                    hiNames[i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the settings and the high-score table to the RecordStore.
     */
    private static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(sfxMuted);
            out.writeByte(musicMuted);
            for (int i = 0; i < hiScores.length; ++i) {
                out.writeShort(hiScores[i]);
                out.writeUTF(hiNames[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("HarryBuster", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        if (layout[0] == 1) {
            page = wrap(strings[layout[1]], font, 168);
        }
        visibleRows = Math.min(rows, entries());
        nameTop = heading == null ? y : y + font.getHeight() + 4;
        logoState = layout[0] == 0 ? 0 : 1;
    }

    public static void drawMenu(Graphics g) {
        if (menu == null) {
            return;
        }
        GameView.resetClip(g);
        if (title != null) {
            drawText(g, title, EDGE, FACE, menuY, font);
        }
        int step = font.getHeight() + 1;
        for (int i = 0; i < visibleRows; ++i) {
            int row = scrollDraw + i;
            int y = nameTop + i * step;
            if (menu[0] == 1) {
                drawTextAt(g, (String) page.elementAt(row), EDGE, FACE, 4, y, font);
            } else if (menu[0] == 2) {
                drawTextAt(g, (row + 1) + ".", EDGE, FACE, 4, y, font);
                drawTextAt(g, hiNames[row], EDGE, FACE, 24, y, font);
                drawTextRight(g, String.valueOf(hiScores[row]), EDGE, FACE, 172, y, font);
            } else if (row == choice) {
                // the chosen entry stands on a bar, its colours swapped
                g.setColor(FACE);
                g.fillRect(0, y, 176, step);
                drawText(g, label(menu[row + 1]), FACE, EDGE, y, font);
            } else {
                drawText(g, label(menu[row + 1]), EDGE, FACE, y, font);
            }
        }
    }

    /**
     * The menu's input for one frame. In a list up and down move the choice and select chooses;
     * a text page or the table scrolls with up and down, and select or a soft key goes back to
     * the main list.
     */
    public static void updateMenu() {
        boolean select = GameView.isPressed(14) || GameView.isPressed(GameView.KEY_FIRE);
        if (menu[0] != 0) {
            if (GameView.isPressed(GameView.KEY_UP) && scrollTop > 0) {
                --scrollTop;
            }
            if (GameView.isPressed(GameView.KEY_DOWN) && scrollTop < entries() - visibleRows) {
                ++scrollTop;
            }
            scrollDraw = scrollTop;
            if (select || GameView.isPressed(12) || GameView.isPressed(13)) {
                startMenu(MainGame.mainMenu, 100, 4, true, null, 0);
            }
            return;
        }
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
        if (select) {
            choose(menu[choice + 1]);
        }
    }

    /**
     * After name entry: the table with its new row is kept.
     */
    public static void closeEntry() {
        save();
    }

    private static int entries() {
        if (menu[0] == 1) {
            return page.size();
        }
        if (menu[0] == 2) {
            return hiScores.length;
        }
        return menu.length - 1;
    }

    // the toggles show their setting: 7 sound on, 8 off; 5 music on, 6 off
    private static String label(int id) {
        if (id == 7 || id == 8) {
            return strings[7 + sfxMuted];
        }
        if (id == 5 || id == 6) {
            return strings[5 + musicMuted];
        }
        return strings[id];
    }

    private static Vector wrap(String text, Font f, int width) {
        Vector lines = new Vector();
        String line = "";
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && f.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
        }
        lines.addElement(line);
        return lines;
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
                if (menu == MainGame.mainMenu) {
                    MainGame.running = false;
                }
                break;
            case 12:
                // continue the level
                MainGame.pauseMenuOpen = false;
                break;
            case 16:
                startMenu(MainGame.scoresPage, 55, 6, true, strings[16], 16);
                break;
            case 0:
                startMenu(MainGame.instructionsPage, 8, 12, true, null, 0);
                break;
            case 17:
                startMenu(MainGame.aboutPage, 8, 12, true, null, 0);
                break;
            case 2:
                startMenu(MainGame.optionsMenu, 100, 4, true, null, 0);
                break;
            case 11:
                startMenu(MainGame.mainMenu, 100, 4, true, null, 0);
                break;
            case 7:
            case 8:
                sfxMuted ^= 1;
                if (sfxMuted != 0) {
                    GameAssets.stopEffect();
                }
                save();
                break;
            case 5:
            case 6:
                musicMuted ^= 1;
                if (musicMuted != 0) {
                    GameAssets.stopMusic();
                }
                save();
                break;
            default:
                break;
        }
    }
}
