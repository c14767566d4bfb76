/*
 * Runs a side-scrolling shooting game as a state machine and draws it. runGame loops over stateId
 * through loading, two timed splash screens, the main menu, a level intro, the play loop, a
 * level-complete screen, a game-over screen and high-score name entry. Each state leaves through
 * setState, which also picks the paintState that paint draws. During play, handleInput moves the
 * player, fires shots and pans the camera, while each actor's behaviour comes from runScript, a
 * bytecode interpreter over script banks that loadScript packs into one shared buffer, with
 * runHook supplying branches keyed by bank number. initDecoder must run before loadScript, and
 * both before any script runs.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so only one game exists at a time; the loop, the input handlers,
 * painting and the interpreter mostly talk to each other through these fields.
 */
public final class MainGame
{
    /**
     * Set when a finished game's score beats the lowest high-score entry; state 9 then goes to
     * name entry (state 5) instead of the menu (state 3).
     */
    private static boolean highScoreSet;
    /**
     * Menu and page descriptions handed to Assets.startMenu, which reads their bytes; only
     * pauseMenu is changed in this class, by showPauseMenu.
     */
    public static final byte[] mainMenu;
    public static final byte[] scoresPage;
    public static byte[] optionsMenu;
    public static final byte[] instructionsPage;
    public static final byte[] aboutPage;
    public static byte[] pauseMenu;
    /**
     * One row per level, for levelIndex 0 to 19. Column 1 is how many actors spawnEnemies makes
     * with createFromTable(23 + r), column 0 how many with createFromTable(17 + n), and column 2
     * how many with Pest.create(29, ...); paint state 7 shows the same three numbers. Row 0 asks
     * for 16 of the first group, 8 of the second and 2 of the third.
     */
    public static byte[][] levelCounts;
    /**
     * Frame numbers that paint state 7 steps through, one per paint call, wrapping from the
     * thirteenth entry back to the first.
     */
    private static final int[] frameSequence;
    private static int frameIndex;
    /**
     * True while a shot is in flight. Firing sets it, and it is cleared when the shot hits, when
     * it reaches step 8, or when script opcode 188 cancels it; no new shot can start while it is
     * set.
     */
    private static boolean shotFired;
    public static boolean releaseReady;
    private static boolean scrolling;
    /**
     * Screen point the shot was fired from, copied from the player position (y minus 20) when fire
     * is pressed.
     */
    private static int shotX;
    private static int shotY;
    /**
     * Current screen height of the shot, recomputed on each paint from its previous value; it is
     * reset to 200 whenever a shot ends, so later shots climb from 200.
     */
    private static int shotTop;
    /**
     * Shot animation step, 0 to 8; shotPhase (0 to 3) picks frame 198 + shotPhase.
     */
    private static int shotStep;
    private static int shotPhase;
    /**
     * Left edge of the radar's view box, recomputed from cameraX on every paintRadar call.
     */
    private static int mapOffset;
    private static GameView gameView;
    public static boolean running;
    public static boolean inLoop;
    public static boolean drawEnabled;
    public static boolean drawInit;
    public static boolean pauseMenuOpen;
    /**
     * Bit flags shared by all actor scripts: opcodes 236 and 237 set and clear a bit, and 238 and
     * 239 branch on one. Cleared at each level start.
     */
    public static int flagBits;
    /**
     * stateId selects the runGame branch and paintState selects the paint branch; setState writes
     * both, and -1 leaves either unchanged.
     */
    public static int stateId;
    public static int paintState;
    /**
     * Loading progress; paintFade turns it into a target bar length of loadProgress * 70 / 148
     * rows.
     */
    public static int loadProgress;
    /**
     * Bar length actually drawn by paintFade; it grows by 2 per paint until it reaches or passes
     * the target.
     */
    private static int fadeProgress;
    /**
     * Camera position in units of 1/256 pixel, limited by handleInput to -111104..111104, which is
     * ±434 pixels. Each level starts at the left limit.
     */
    public static int cameraX;
    /**
     * Player position in screen pixels, kept to 0..176 across and 0..192 down by handleInput.
     */
    public static int playerX;
    public static int playerY;
    /**
     * Index into shakeOffsets. The playfield is drawn shifted down by the offset and the player
     * frame shifted up by it. It is set to 0 at each level start.
     */
    public static int shakeIndex;
    /**
     * Frames until the next shot or empty-ammo click may happen; handleInput counts it down once
     * per play frame and sets it back to 6 after either.
     */
    public static int cooldown;
    /**
     * Shots left, 0 to 30; each shot also costs 25 points.
     */
    public static int ammo;
    /**
     * Starts at 90 each level and, in this class, changes only through opcode 253; the play loop
     * ends when it equals -1.
     */
    public static int countdown;
    public static int score;
    public static Image menuImage;
    public static Image logoImage;
    public static Image levelImage;
    public static Image titleImage;
    public static Image resultImage;
    public static int resultY;
    public static int sceneIndex;
    public static int gameTick;
    /**
     * Current level, 0 to 19. addScore advances it and wraps it to 0 after the last level, and a
     * lost game or a quit resets it to 0.
     */
    private static byte levelIndex;
    /**
     * Losses reported by registerLoss this level; together with lostLimit (3 per level) it decides
     * when the play loop ends and how many HUD icons remain.
     */
    public static short lostCount;
    private static short lostLimit;
    /**
     * Grabbed actors of kind below 29 that are still held; the HUD makes this many of the
     * remaining icons blink.
     */
    private static short capturedCount;
    public static DirectGraphics directGraphics;
    /**
     * Pixel offsets indexed by shakeIndex, added to vertical draw positions in paint states 0, 2
     * and 4; entry 0 gives no shift.
     */
    private static int[] shakeOffsets;
    /**
     * Frame number of the last digit drawn or measured; drawNumber reuses it to centre the minus
     * sign on that digit's height.
     */
    private static int digitValue;
    private static boolean negativeFlag;
    public static int velocityX;
    public static int velocityY;
    public static boolean movingLeft;
    public static boolean movingRight;
    public static boolean movingUp;
    public static boolean movingDown;
    /**
     * High-score row that the new entry occupies; name entry scrolls to it and writes the typed
     * name into it.
     */
    private static int lineIndex;
    /**
     * Position in nameBuffer of the character being typed: -1 before the first key, then at most
     * 9, so a name holds up to 10 characters.
     */
    private static int charIndex;
    private static int keyCharIndex;
    private static int lastKey;
    /**
     * Character chosen by the current multi-tap sequence, written into nameBuffer at charIndex on
     * every frame; '\0' means nothing is pending.
     */
    private static char typedChar;
    private static StringBuffer nameBuffer;
    /**
     * Frames at the start of name entry during which keys are ignored and no cursor is drawn.
     */
    private static int inputDelay;
    /**
     * Multi-tap characters, one row per key: keys 1 to 9 use rows 0 to 8 and key 0 uses row 9.
     * Repeated presses of a key walk along its row.
     */
    public static final char[][] keyChars;
    /**
     * Frames left in which another press of lastKey changes the current character instead of
     * starting a new one. Every press sets it to 10, and the cursor is hidden while it is
     * positive.
     */
    private static int keyRepeat;
    private static int cursorX;
    private static int cursorY;
    /**
     * All loaded scripts packed end to end; scriptOffsets[bank] is where that bank's bytes begin.
     * initDecoder allocates room for 4096 bytes and 255 banks.
     */
    private static byte[] scriptData;
    private static short[] scriptOffsets;
    /**
     * scriptCount is the number of banks loaded so far and dataPos the next free byte in
     * scriptData; loadScript advances both.
     */
    private static byte scriptCount;
    private static short dataPos;
    /**
     * Cleared by any opcode that sets a frame or stops, which ends the current runScript pass.
     */
    private static boolean scriptRunning;
    /**
     * Interpreter registers for the actor being run: scriptBank is an absolute bank, scriptPc an
     * offset inside it and scriptStart that bank's start in scriptData, so every byte is read at
     * scriptStart + scriptPc.
     */
    private static byte scriptBank;
    private static short scriptPc;
    private static short scriptStart;
    /**
     * Current opcode, widened to 0..255 before decoding.
     */
    private static short opcode;
    /**
     * Value register for speed and position opcodes, loaded by 207 or 208 and read by 209 to 212,
     * 243, 244, 251 and 252.
     */
    private static short wordValue;
    /**
     * Scratch bytes used only by readWord.
     */
    private static short highByte;
    private static short lowByte;
    /**
     * Rows of eight shorts that createSprites turns into invisible actors, each with two boxes of
     * left, top, right and bottom: three rows in A and one each in B and C.
     */
    private static short[] spawnTableA;
    private static short[] spawnTableB;
    private static short[] spawnTableC;
    /**
     * Rows of four shorts giving two horizontal spans (start x, end x) for one line of paintFade's
     * bar; -1 leaves that span undrawn.
     */
    private static short[] arcTable;
    
    static {
        mainMenu = new byte[] { 0, 3, 16, 0, 17, 2, 4 };
        scoresPage = new byte[] { 2 };
        MainGame.optionsMenu = new byte[] { 0, 7, 5, 11 };
        instructionsPage = new byte[] { 1, 1 };
        aboutPage = new byte[] { 1, 15 };
        MainGame.pauseMenu = new byte[] { 0, 12, 7, 5, 4 };
        MainGame.levelCounts = new byte[][] { { 8, 16, 2 }, { 9, 16, 3 }, { 10, 14, 3 }, { 11, 13, 3 }, { 12, 18, 3 }, { 13, 18, 3 }, { 14, 17, 2 }, { 14, 17, 2 }, { 15, 16, 2 }, { 15, 16, 2 }, { 16, 18, 2 }, { 16, 16, 2 }, { 17, 15, 2 }, { 17, 14, 1 }, { 18, 13, 1 }, { 19, 12, 1 }, { 20, 11, 1 }, { 21, 10, 1 }, { 22, 9, 1 }, { 22, 7, 1 } };
        frameSequence = new int[] { 17, 18, 19, 20, 21, 22, 203, 204, 22, 21, 20, 19, 18 };
        MainGame.frameIndex = 0;
        MainGame.shotFired = false;
        MainGame.releaseReady = true;
        MainGame.scrolling = false;
        MainGame.shotStep = 0;
        MainGame.shotPhase = 0;
        MainGame.mapOffset = 0;
        MainGame.fadeProgress = 0;
        MainGame.shakeOffsets = new int[] { 0, -1, 1, -1, 2, -2, 3, -3, 4, -5, 7, -9, 12, -15, 19, 19 };
        keyChars = new char[][] { { '.', ',', '\'', '?', '!', '\"', '1', '-', '(', ')', '@', '/', ':', '_' }, { 'A', 'B', 'C', '2', '\u00c4', '\u00c6', '\u00c5', '\u00c0', '\u00c1', '\u00c2', '\u00c3', '\u00c7' }, { 'D', 'E', 'F', '3', '\u00c8', '\u00c9', '\u00ca', '\u00cb', '\u00d0' }, { 'G', 'H', 'I', '4', '\u00cc', '\u00cd', '\u00ce', '\u00cf' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6', '\u00d6', '\u00d8', '\u00d2', '\u00d3', '\u00d4', '\u00d5', '\u00d1' }, { 'P', 'Q', 'R', 'S', '7', '\u00df' }, { 'T', 'U', 'V', '8', '\u00d9', '\u00da', '\u00db', '\u00dc' }, { 'W', 'X', 'Y', 'Z', '9', '\u00dd', '\u00de' }, { 'X', '0' } };
        MainGame.spawnTableA = new short[] { 94, 0, 131, 192, 80, 0, 147, 44, 454, 0, 491, 192, 440, 0, 507, 44, 874, 0, 911, 192, 860, 0, 927, 44 };
        MainGame.spawnTableB = new short[] { 485, 53, 607, 175, 0, 1, 0, 1 };
        MainGame.spawnTableC = new short[] { 171, 75, 261, 163, 0, 1, 0, 1 };
        MainGame.arcTable = new short[] { 24, 68, 97, 141, 25, 69, 96, 140, 26, 70, 95, 139, 27, 71, 94, 138, 28, 72, 93, 137, 30, 73, 92, 135, 31, 74, 91, 134, 32, 75, 90, 133, 33, 76, 89, 132, 35, 77, 88, 130, 36, 78, 87, 129, 37, 79, 86, 128, 38, 80, 85, 127, 39, 81, 84, 126, 41, 124, -1, -1, 42, 123, -1, -1, 43, 122, -1, -1, 44, 121, -1, -1, 45, 120, -1, -1, 46, 119, -1, -1, 48, 118, -1, -1, 49, 116, -1, -1, 50, 115, -1, -1, 51, 113, -1, -1, 53, 112, -1, -1, 54, 111, -1, -1, 55, 110, -1, -1, 56, 108, -1, -1, 58, 107, -1, -1, 58, 107, -1, -1, 56, 109, -1, -1, 55, 110, -1, -1, 54, 111, -1, -1, 52, 112, -1, -1, 51, 114, -1, -1, 50, 115, -1, -1, 49, 116, -1, -1, 47, 118, -1, -1, 46, 119, -1, -1, 45, 120, -1, -1, 43, 122, -1, -1, 42, 123, -1, -1, 41, 124, -1, -1, 39, 126, -1, -1, 38, 127, -1, -1, 37, 81, 84, 128, 35, 80, 85, 129, 34, 79, 86, 131, 33, 78, 87, 132, 32, 77, 88, 133, 30, 76, 89, 135, 29, 75, 90, 136, 28, 74, 91, 137, 26, 73, 92, 138, 25, 72, 93, 140, 24, 71, 94, 141, 23, 70, 95, 142, 21, 69, 96, 144, 20, 68, 97, 145, 19, 67, 98, 146, 18, 66, 99, 147, 16, 65, 100, 149, 15, 64, 101, 150, 14, 63, 102, 151, 12, 62, 103, 153, 11, 61, 104, 154, 10, 60, 105, 155, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    }
    
    /**
     * Runs the whole game on the calling thread until running is cleared. Each state prepares its
     * data, runs a loop of beginFrame and endFrame calls, and then chooses the next state: 0 loads
     * and goes to 2, the timed screens 2 and 1 lead to the menu 3, the menu goes to the level
     * intro 7, the intro to play 4, and play to 8 (level complete, then the next intro), 9 (game
     * over, then name entry 5 or the menu) or back to 3. Any other stateId just spins.
     */
    public static void runGame() {
        // All frame timing, key state and the loading flag come from this one view instance.
        MainGame.gameView = HarryBuster.game;
        MainGame.running = true;
        // Starts in state 0 with drawing off; it is switched on below once loading the title image
        // has been tried.
        setState(0, 0, false);
        while (MainGame.running) {
            switch (MainGame.stateId) {
                case 0: {
                    try {
                        // Loaded first so that paintFade has a picture while the rest loads; a
                        // failed load is only printed, and paintFade then draws nothing.
                        MainGame.titleImage = Image.createImage("/dollar.png");
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    MainGame.drawEnabled = true;
                    MainGame.loadProgress = 0;
                    MainGame.levelIndex = 0;
                    // The view runs on its own thread at the highest priority, so the loading
                    // screen keeps updating while this thread reads assets.
                    final Thread thread = new Thread(MainGame.gameView);
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                    // Order matters: loadScript writes into the buffers initDecoder allocates, and
                    // the steps raise loadProgress for the loading bar in between.
                    Assets.load();
                    initDecoder();
                    ++MainGame.loadProgress;
                    loadScript("harry.scr");
                    ++MainGame.loadProgress;
                    GameAssets.loadAll();
                    // The next state is chosen before the view is told loading has finished; this
                    // thread then spins until the view thread has ended.
                    setState(2, 2, false);
                    MainGame.gameView.loading = false;
                    while (thread.isAlive()) {}
                    continue;
                }
                case 1: {
                    // Shows paint state 1 (levelImage centred) for one second, then goes to the
                    // menu and drops the image so the collector can reclaim it.
                    final long endTime = System.currentTimeMillis() + 1000L;
                    // setState(-1, ...) keeps stateId and only changes the picture, with drawing
                    // on; frames run until the view clock passes an end time taken from
                    // System.currentTimeMillis.
                    setState(-1, 1, true);
                    while (MainGame.gameView.clock < endTime) {
                        MainGame.gameView.beginFrame();
                        MainGame.gameView.endFrame();
                    }
                    setState(3, 3, false);
                    MainGame.levelImage = null;
                    System.gc();
                    continue;
                }
                case 2: {
                    // Shows paint state 2 for one second, then moves on to state 1.
                    final long endTime = System.currentTimeMillis() + 1000L;
                    setState(-1, 2, true);
                    while (MainGame.gameView.clock < endTime) {
                        MainGame.gameView.beginFrame();
                        MainGame.gameView.endFrame();
                    }
                    setState(1, 1, false);
                    continue;
                }
                case 3: {
                    try {
                        // The two menu images are loaded once and kept across later visits to the
                        // menu. If either fails, an error is shown and running is cleared, so the
                        // outer loop ends once this menu loop returns.
                        if (MainGame.menuImage == null) {
                            final byte[] menuData = Assets.readFile("menu.png");
                            MainGame.menuImage = Image.createImage(menuData, 0, menuData.length);
                        }
                        if (MainGame.logoImage == null) {
                            final byte[] logoData = Assets.readFile("logo.png");
                            MainGame.logoImage = Image.createImage(logoData, 0, logoData.length);
                        }
                    }
                    catch (Exception ex2) {
                        GameAssets.showError();
                        MainGame.running = false;
                    }
                    Assets.resetMenu();
                    Assets.startMenu(MainGame.mainMenu, 100, 4, true, null, 0);
                    // A new game starts from score 0 here, not in the level setup, so the score
                    // carries over from level to level.
                    MainGame.score = 0;
                    MainGame.inLoop = true;
                    MainGame.drawEnabled = true;
                    GameAssets.playSound(0);
                    // Frames run only when the view reports one ready; otherwise the loop spins
                    // until inLoop is cleared.
                    while (MainGame.inLoop) {
                        if (GameView.frameReady) {
                            MainGame.gameView.beginFrame();
                            GameView.tickFrame();
                            Assets.updateMenu();
                            MainGame.gameView.endFrame();
                        }
                    }
                    GameAssets.playSound(10);
                    // Leaving the menu always selects the level intro; if running was cleared
                    // meanwhile, the outer loop stops before the intro runs.
                    setState(7, 7, false);
                    continue;
                }
                case 4: {
                    // Actors are reset, then initLevel spawns the level for the current
                    // levelIndex. The fields below are per level, while score and levelIndex carry
                    // over.
                    Pest.resetAll();
                    initLevel();
                    Pest.resetLinks();
                    MainGame.releaseReady = true;
                    MainGame.highScoreSet = false;
                    MainGame.gameTick = 0;
                    MainGame.sceneIndex = 0;
                    MainGame.flagBits = 0;
                    // A cooldown of 6 means no shot can be fired during the first six play frames.
                    MainGame.cooldown = 6;
                    MainGame.ammo = 30;
                    MainGame.shakeIndex = 0;
                    MainGame.countdown = 90;
                    MainGame.velocityX = (MainGame.velocityY = 0);
                    MainGame.shotFired = false;
                    MainGame.shotPhase = 0;
                    MainGame.shotX = (MainGame.shotY = 40);
                    MainGame.shotTop = 220;
                    // The camera starts at its left limit and the player at x 88, the middle of
                    // the 176-pixel screen.
                    MainGame.cameraX = -111104;
                    MainGame.playerX = 88;
                    MainGame.playerY = 96;
                    MainGame.inLoop = true;
                    // stateId is already 4; this sets paint state 4 and keeps drawing off until
                    // the first play frame turns it on.
                    setState(4, 4, false);
                    // The loop ends when countdown is exactly -1, when registerLoss sees the loss
                    // limit met, or when quit clears inLoop. The HUD shows negative values as 0.
                    while (MainGame.inLoop) {
                        if (MainGame.countdown == -1) {
                            MainGame.inLoop = false;
                        }
                        else {
                            // Without a ready frame the loop spins.
                            if (!GameView.frameReady) {
                                continue;
                            }
                            // tickFrame runs even while paused.
                            GameView.tickFrame();
                            // While the pause menu is up, actors and input are frozen and only the
                            // menu is drawn.
                            if (!MainGame.pauseMenuOpen) {
                                MainGame.gameView.beginFrame();
                                Pest.updateAll();
                                handleInput();
                                GameAssets.playQueuedMusic();
                            }
                            else {
                                Assets.updateMenu();
                            }
                            MainGame.drawEnabled = true;
                            MainGame.gameView.endFrame();
                        }
                    }
                    Pest.resetLinks();
                    Pest.clearAll();
                    // Only a lost game can enter the table, and only with a score above the lowest
                    // of the eight entries, index 7.
                    if (MainGame.lostCount >= MainGame.lostLimit) {
                        if (MainGame.score > Assets.hiScores[7]) {
                            MainGame.highScoreSet = true;
                            MainGame.lineIndex = 7;
                            // Walks up from the bottom, moving each entry that the new score
                            // equals or beats down one place; row 0 is never copied down, as
                            // nothing is above it. With entries 500, 400, 300, 200, 150, 100, 50,
                            // 20 and a score of 250, rows 7 to 3 shift, the loop stops at row 2
                            // (300), and the score lands in row 3 while 20 drops off.
                            while (MainGame.lineIndex >= 0 && MainGame.score >= Assets.hiScores[MainGame.lineIndex]) {
                                if (MainGame.lineIndex != 0) {
                                    Assets.hiScores[MainGame.lineIndex] = Assets.hiScores[MainGame.lineIndex - 1];
                                    Assets.hiNames[MainGame.lineIndex] = Assets.hiNames[MainGame.lineIndex - 1];
                                }
                                --MainGame.lineIndex;
                            }
                            ++MainGame.lineIndex;
                            // The table holds shorts, so the score is narrowed to 16 bits; the
                            // name starts as a single space and is typed in state 5.
                            Assets.hiScores[MainGame.lineIndex] = (short)MainGame.score;
                            Assets.hiNames[MainGame.lineIndex] = " ";
                            MainGame.inLoop = false;
                        }
                        else {
                            MainGame.highScoreSet = false;
                        }
                    }
                    // Meeting the loss limit leads to state 9, then to name entry or the menu. A
                    // quit from the pause menu returns to the menu. Anything else goes to state 8,
                    // whose addScore leads to state 7 and the next level.
                    if (MainGame.lostCount >= MainGame.lostLimit) {
                        GameAssets.playSound(8);
                        Pest.resetLinks();
                        Pest.clearAll();
                        MainGame.levelIndex = 0;
                        setState(9, 9, false);
                        continue;
                    }
                    if (MainGame.pauseMenuOpen) {
                        MainGame.levelIndex = 0;
                        Pest.resetLinks();
                        Pest.clearAll();
                        MainGame.pauseMenuOpen = false;
                        setState(3, 3, false);
                        continue;
                    }
                    // Sound 11 marks a completed level before the level-complete screen.
                    GameAssets.playSound(11);
                    Pest.resetLinks();
                    Pest.clearAll();
                    setState(8, 8, false);
                    continue;
                }
                case 5: {
                    // Name entry begins with nothing typed: charIndex -1, no last key, no open
                    // repeat window and an empty buffer.
                    MainGame.keyRepeat = -1;
                    MainGame.keyCharIndex = -1;
                    MainGame.charIndex = -1;
                    MainGame.typedChar = ' ';
                    MainGame.lastKey = -1;
                    MainGame.nameBuffer = new StringBuffer("");
                    MainGame.cursorX = 0;
                    MainGame.cursorY = 0;
                    Assets.resetMenu();
                    Assets.startMenu(MainGame.scoresPage, 55, 6, true, Assets.strings[16], 16);
                    // Scrolls the table just far enough for the new row to be the last visible
                    // one: with 5 visible rows and lineIndex 6, scrollTop rises by 2.
                    if (MainGame.lineIndex >= Assets.visibleRows) {
                        Assets.scrollTop += MainGame.lineIndex - Assets.visibleRows + 1;
                        Assets.scrollDraw = Assets.scrollTop;
                    }
                    MainGame.inLoop = true;
                    MainGame.drawEnabled = true;
                    // Keys are ignored for the first 10 frames of entry.
                    MainGame.inputDelay = 10;
                    while (MainGame.inLoop) {
                        if (GameView.frameReady) {
                            MainGame.gameView.beginFrame();
                            GameView.tickFrame();
                            if (MainGame.inputDelay != 0) {
                                --MainGame.inputDelay;
                            }
                            else {
                                handleTextInput();
                            }
                            MainGame.gameView.endFrame();
                        }
                    }
                    Assets.closeEntry();
                    setState(3, 3, false);
                    continue;
                }
                case 7: {
                    // The level intro stays up for four seconds before play starts with sound 8.
                    final long endTime = System.currentTimeMillis() + 4000L;
                    setState(-1, 7, true);
                    while (MainGame.gameView.clock < endTime) {
                        MainGame.gameView.beginFrame();
                        MainGame.gameView.endFrame();
                    }
                    GameAssets.playSound(8);
                    setState(4, 4, false);
                    System.gc();
                    continue;
                }
                case 8: {
                    // After the four-second level-complete screen, addScore awards the bonus and
                    // selects the next level's intro.
                    final long endTime = System.currentTimeMillis() + 4000L;
                    setState(-1, 8, true);
                    while (MainGame.gameView.clock < endTime) {
                        MainGame.gameView.beginFrame();
                        MainGame.gameView.endFrame();
                    }
                    addScore();
                    continue;
                }
                case 9: {
                    // Four seconds of game-over screen; name entry follows only when highScoreSet
                    // was set as the play loop ended.
                    final long endTime = System.currentTimeMillis() + 4000L;
                    setState(-1, 9, true);
                    while (MainGame.gameView.clock < endTime) {
                        MainGame.gameView.beginFrame();
                        MainGame.gameView.endFrame();
                    }
                    if (MainGame.highScoreSet) {
                        setState(5, 5, false);
                    }
                    else {
                        setState(3, 3, false);
                    }
                    System.gc();
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
        // Reached once running is cleared, by the menu image error or the quit key, after the
        // current state has returned.
        MainGame.drawEnabled = false;
        GameAssets.unload();
    }
    
    /**
     * The sound and music rows are set to show the current settings before the menu opens.
     * pauseMenuOpen makes the game loop draw only this menu.
     */
    public static void showPauseMenu() {
        MainGame.pauseMenuOpen = true;
        MainGame.pauseMenu[2] = (byte)(7 + Assets.sfxMuted);
        MainGame.pauseMenu[3] = (byte)(5 + Assets.musicMuted);
        Assets.startMenu(MainGame.pauseMenu, 120, 4, true, null, 0);
    }
    
    /**
     * Resets the loss counters to 0 of 3 and spawns in a fixed order: the fixed layout, then the
     * random enemies for levelIndex, then the invisible box actors from createSprites.
     */
    private static void initLevel() {
        MainGame.lostCount = 0;
        MainGame.lostLimit = 3;
        MainGame.capturedCount = 0;
        spawnLayout();
        spawnEnemies();
        createSprites();
    }
    
    /**
     * Awards 250 points for a completed level, or 2500 when index 19, the twentieth, is done,
     * which also wraps levelIndex back to 0. It then selects state 7, whose intro shows the new
     * levelIndex + 1.
     */
    private static void addScore() {
        int score = 250;
        ++MainGame.levelIndex;
        if (MainGame.levelIndex >= 20) {
            score = 2500;
            MainGame.levelIndex = 0;
        }
        MainGame.score += score;
        setState(7, 3, false);
    }
    
    /**
     * Reaching lostLimit clears the actors and sounds and ends the game loop.
     */
    public static void registerLoss() {
        ++MainGame.lostCount;
        --MainGame.capturedCount;
        GameAssets.playSound(9);
        if (MainGame.lostCount >= MainGame.lostLimit) {
            Pest.clearAll();
            GameAssets.stopAllSounds();
            MainGame.inLoop = false;
        }
    }
    
    /**
     * Places the same actors at the same positions at every level start, whatever levelIndex is;
     * only spawnEnemies varies between levels.
     */
    private static void spawnLayout() {
        Pest.create(0, (short)20, (short)48, 162864);
        Pest.create(1, (short)151, (short)48, 162864);
        Pest.create(0, (short)452, (short)48, 162864);
        Pest.create(1, (short)356, (short)48, 162864);
        Pest.create(1, (short)706, (short)48, 162864);
        Pest.create(0, (short)512, (short)48, 162864);
        Pest.create(2, (short)0, (short)0, 183744);
        Pest.create(2, (short)96, (short)0, 183744);
        Pest.create(2, (short)192, (short)0, 183744);
        Pest.create(2, (short)288, (short)0, 183744);
        Pest.create(2, (short)384, (short)0, 183744);
        Pest.create(2, (short)480, (short)0, 183744);
        Pest.create(2, (short)384, (short)0, 183744);
        Pest.create(2, (short)480, (short)0, 183744);
        Pest.create(2, (short)576, (short)0, 183744);
        Pest.create(2, (short)672, (short)0, 183744);
        Pest.create(3, (short)0, (short)48, 183744);
        Pest.create(4, (short)48, (short)48, 183744);
        Pest.create(5, (short)96, (short)48, 183744);
        Pest.create(6, (short)144, (short)48, 183744);
        Pest.create(7, (short)192, (short)48, 183744);
        Pest.create(8, (short)240, (short)48, 183744);
        Pest.create(9, (short)288, (short)48, 183744);
        Pest.create(10, (short)336, (short)48, 183744);
        Pest.create(11, (short)384, (short)48, 183744);
        Pest.create(12, (short)432, (short)48, 183744);
        Pest.create(3, (short)480, (short)48, 183744);
        Pest.create(4, (short)528, (short)48, 183744);
        Pest.create(5, (short)576, (short)48, 183744);
        Pest.create(6, (short)624, (short)48, 183744);
        Pest.create(7, (short)672, (short)48, 183744);
        Pest.create(13, (short)0, (short)144, 183744);
        Pest.create(13, (short)48, (short)144, 183744);
        Pest.create(13, (short)96, (short)144, 183744);
        Pest.create(13, (short)144, (short)144, 183744);
        Pest.create(13, (short)192, (short)144, 183744);
        Pest.create(13, (short)240, (short)144, 183744);
        Pest.create(13, (short)288, (short)144, 183744);
        Pest.create(13, (short)336, (short)144, 183744);
        Pest.create(13, (short)384, (short)144, 183744);
        Pest.create(13, (short)432, (short)144, 183744);
        Pest.create(13, (short)480, (short)144, 183744);
        Pest.create(13, (short)528, (short)144, 183744);
        Pest.create(13, (short)576, (short)144, 183744);
        Pest.create(13, (short)624, (short)144, 183744);
        Pest.create(13, (short)672, (short)144, 183744);
        Pest.create(14, (short)171, (short)75, 200448);
        Pest.create(15, (short)485, (short)53, 228636);
        Pest.create(16, (short)60, (short)0, 267264);
        Pest.create(16, (short)440, (short)0, 267264);
        Pest.create(16, (short)860, (short)0, 267264);
    }
    
    /**
     * Spawns the level's enemies from levelCounts[levelIndex]. The second loop remaps random
     * values 2 and 5 to 0 and 3, so whatever randomRange returns, 19 and 22 are never passed to
     * createFromTable. The third loop adds 50 pixels per index to a random x, all at y 162.
     * setDifficulty runs last, after every enemy exists.
     */
    private static void spawnEnemies() {
        for (int i = 0; i < MainGame.levelCounts[MainGame.levelIndex][1]; ++i) {
            Pest.createFromTable(23 + Assets.randomRange(0, 5));
        }
        for (int j = 0; j < MainGame.levelCounts[MainGame.levelIndex][0]; ++j) {
            int n;
            if ((n = Assets.randomRange(0, 6)) == 2) {
                n = 0;
            }
            if (n == 5) {
                n = 3;
            }
            Pest.createFromTable(17 + n);
        }
        for (int k = 0; k < MainGame.levelCounts[MainGame.levelIndex][2]; ++k) {
            Pest.create(29, (short)(Assets.randomRange(0, 964) + 50 * k), (short)162, 267263);
        }
        Pest.setDifficulty(MainGame.levelIndex);
    }
    
    /**
     * Draws the screen for paintState on a 176 by 208 canvas and does nothing while drawEnabled is
     * false. Some states also advance animation here (frameIndex, fadeProgress and the whole shot
     * flight), so those move once per paint call rather than once per loop pass.
     */
    public static void paint(final Graphics graphics) {
        if (!MainGame.drawEnabled) {
            return;
        }
        switch (MainGame.paintState) {
            case 0: {
                // Loading screen: white background, then the title image and bar from paintFade.
                GameView.resetClip(graphics);
                // setColor ignores the top byte, so -1 is white and -16777216 is black.
                graphics.setColor(-1);
                graphics.fillRect(0, 0, 176, 208);
                paintFade(graphics);
                GameView.resetClip(graphics);
                return;
            }
            case 1: {
                graphics.setColor(-1);
                graphics.fillRect(0, 0, 176, 208);
                // 176 - w >> 1 evaluates as (176 - w) / 2 because shift binds looser than minus,
                // which centres an image of width w; a width of 100 gives 38.
                graphics.drawImage(MainGame.levelImage, 176 - MainGame.levelImage.getWidth() >> 1, 208 - MainGame.levelImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                return;
            }
            case 2: {
                GameView.resetClip(graphics);
                graphics.setColor(-1);
                graphics.fillRect(0, 0, 176, 208);
                // resultImage is centred across the screen; its top follows resultY plus the shake
                // offset.
                graphics.drawImage(MainGame.resultImage, 176 - MainGame.resultImage.getWidth() >> 1, MainGame.resultY + MainGame.shakeOffsets[MainGame.shakeIndex], Graphics.TOP | Graphics.LEFT);
                graphics.setColor(-16777216);
                paintFade(graphics);
                return;
            }
            case 3: {
                graphics.drawImage(MainGame.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                if (Assets.logoState == 0) {
                    // The logo is centred across, one pixel to the right, at y 25, and drawn only
                    // while Assets.logoState is 0.
                    graphics.drawImage(MainGame.logoImage, (176 - MainGame.logoImage.getWidth() >> 1) + 1, 25, Graphics.TOP | Graphics.LEFT);
                }
                Assets.drawMenu(graphics);
                return;
            }
            case 4: {
                // The DirectGraphics wrapper is fetched while drawInit is false; setState clears
                // drawInit on every state change.
                if (!MainGame.drawInit) {
                    MainGame.directGraphics = DirectUtils.getDirectGraphics(graphics);
                }
                GameView.resetClip(graphics);
                graphics.setColor(-16777216);
                graphics.fillRect(0, 0, 176, 208);
                // Actors are drawn 8 pixels down plus the shake offset; the player frame below
                // uses the same 8 but subtracts the shake.
                Pest.paintAll(graphics, MainGame.directGraphics, 0, 8 + MainGame.shakeOffsets[MainGame.shakeIndex]);
                GameView.resetClip(graphics);
                paintRadar(graphics);
                int shownCountdown = MainGame.countdown;
                if (MainGame.countdown < 0) {
                    shownCountdown = 0;
                }
                // drawNumber draws leftwards from x, so these numbers are right-aligned: the
                // countdown ends at x 24 and the score at x 173.
                drawNumber(graphics, shownCountdown, 173, 24, 24, true);
                drawNumber(graphics, MainGame.score, 173, 173, 24, true);
                if (!MainGame.pauseMenuOpen) {
                    // Frame 97 is drawn 15 pixels up and left of the player point and is hidden
                    // while paused.
                    GameAssets.drawFrame(graphics, 97, MainGame.playerX - 15, MainGame.playerY - 15 + 8 - MainGame.shakeOffsets[MainGame.shakeIndex]);
                }
                GameView.resetClip(graphics);
                // All remaining icons are drawn on alternate blink frames, and the first remaining
                // - capturedCount are also drawn every frame. Only the icons for captured actors
                // flash: with remaining 3 and capturedCount 1, two icons stay steady and one
                // blinks.
                final int remaining = MainGame.lostLimit - MainGame.lostCount;
                final int iconX = 10;
                final int iconY = 176;
                for (int i = 0; i < remaining; ++i) {
                    if ((GameView.blink & 0x1) == 0x0) {
                        GameAssets.drawFrame(graphics, 171, iconX + 24 * i, iconY);
                    }
                }
                for (int i = 0; i < remaining - MainGame.capturedCount; ++i) {
                    GameAssets.drawFrame(graphics, 171, iconX + 24 * i, iconY);
                }
                // The ammo icon sits at x 144, with the count right-aligned at 164 and 5 pixels
                // lower.
                GameAssets.drawFrame(graphics, 172, 144, iconY);
                drawNumber(graphics, MainGame.ammo, 173, 164, iconY + 5, true);
                GameView.resetClip(graphics);
                if (MainGame.pauseMenuOpen) {
                    Assets.drawMenu(graphics);
                }
                if (MainGame.shotFired) {
                    // shotFrame is read before shotPhase is updated below, so each paint shows the
                    // phase chosen on the previous one: phase 0 for steps 0 to 2, 1 for step 3, 2
                    // for steps 4 and 5, and 3 for steps 6 and 7.
                    final int shotFrame = 198 + MainGame.shotPhase;
                    // rise is (200 - shotY) / 8, and each step lifts shotTop by 16 + rise - 4 *
                    // shotStep, so the climb slows. From shotTop 200 with shotY 76, rise is 15 and
                    // shotTop goes 169, 142, 119, 100, 85, 74, 67, 64. In general a flight from
                    // 200 ends at shotY - 16 + ((200 - shotY) mod 8).
                    final int rise = 200 - MainGame.shotY >> 3;
                    if (MainGame.shotStep < 8) {
                        if (MainGame.shotStep < 3) {
                            MainGame.shotPhase = 0;
                        }
                        else if (MainGame.shotStep >= 2 && MainGame.shotStep < 4) {
                            MainGame.shotPhase = 1;
                        }
                        else if (MainGame.shotStep >= 4 && MainGame.shotStep < 6) {
                            MainGame.shotPhase = 2;
                        }
                        else if (MainGame.shotStep >= 6 && MainGame.shotStep < 8) {
                            MainGame.shotPhase = 3;
                        }
                        MainGame.shotTop = MainGame.shotTop - (16 + rise) + (MainGame.shotStep << 2);
                        GameAssets.drawFrame(graphics, shotFrame, MainGame.shotX - 10, MainGame.shotTop + 8);
                        graphics.setColor(16777215);
                        // A white line joins the screen's top-left corner to the shot.
                        graphics.drawLine(0, 0, MainGame.shotX, MainGame.shotTop + 4);
                        // Pest.splatColumnAt can stop the shot only during steps 3 to 5.
                        // Pest.hitAt is tried on every step, and the step advances only when it
                        // misses.
                        if ((MainGame.shotStep == 3 || MainGame.shotStep == 4 || MainGame.shotStep == 5) && MainGame.shotFired && Pest.splatColumnAt(MainGame.shotX, MainGame.shotTop + 4)) {
                            MainGame.shotFired = false;
                            MainGame.shotStep = 0;
                            MainGame.shotTop = 200;
                        }
                        if (MainGame.shotFired) {
                            if (Pest.hitAt(MainGame.shotX, MainGame.shotTop + 4, true)) {
                                MainGame.shotFired = false;
                                MainGame.shotTop = 200;
                                MainGame.shotStep = 0;
                            }
                            else {
                                ++MainGame.shotStep;
                            }
                        }
                    }
                    // A shot that reaches step 8 without hitting ends with Pest.splatAtPoint at
                    // its final height.
                    if (MainGame.shotStep == 8 && MainGame.shotFired) {
                        MainGame.shotFired = false;
                        MainGame.shotStep = 0;
                        Pest.splatAtPoint(MainGame.shotX, MainGame.shotTop);
                        MainGame.shotTop = 200;
                        return;
                    }
                }
                break;
            }
            case 5: {
                graphics.drawImage(MainGame.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                Assets.drawMenu(graphics);
                // Name entry: strings 19 at the bottom right, and strings 18 at the bottom left
                // once a character has been typed.
                Assets.drawTextRight(graphics, Assets.strings[19], 10223616, 16049664, 172, 208 - Assets.smallFont.getHeight(), Assets.smallFont);
                if (MainGame.charIndex >= 0) {
                    Assets.drawTextAt(graphics, Assets.strings[18], 10223616, 16049664, 4, 208 - Assets.smallFont.getHeight(), Assets.smallFont);
                }
                // The cursor bar is drawn on alternate blink frames, only once input is live and
                // handleTextInput has set cursorY, and not while a multi-tap window is open.
                if (MainGame.inputDelay == 0 && MainGame.cursorY != 0 && MainGame.keyRepeat <= 0 && (GameView.blink & 1) == 0x0) {
                    graphics.setColor(10223616);
                    graphics.fillRect(MainGame.cursorX, MainGame.cursorY, 3, Assets.font.getHeight());
                    graphics.setColor(16049664);
                    graphics.drawLine(MainGame.cursorX + 1, MainGame.cursorY, MainGame.cursorX + 1, MainGame.cursorY + (Assets.font.getHeight() - 2));
                    return;
                }
                break;
            }
            case 7: {
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(MainGame.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Intro: a label with levelIndex + 1, then the three counts from the levelCounts
                // row, each beside its own icon frame.
                Assets.drawText(graphics, new StringBuffer().append(Assets.strings[20]).append(" ").append(MainGame.levelIndex + 1).toString(), 10223616, 16049664, 20, Assets.font);
                GameAssets.drawFrame(graphics, MainGame.frameSequence[MainGame.frameIndex], 20, 64);
                drawNumber(graphics, MainGame.levelCounts[MainGame.levelIndex][0], 173, 48, 105, true);
                GameAssets.drawFrame(graphics, 120, 80, 50);
                drawNumber(graphics, MainGame.levelCounts[MainGame.levelIndex][1], 173, 98, 105, true);
                GameAssets.drawFrame(graphics, 185, 130, 64);
                drawNumber(graphics, MainGame.levelCounts[MainGame.levelIndex][2], 173, 146, 105, true);
                graphics.setClip(0, 0, 176, 208);
                Assets.drawText(graphics, Assets.strings[21], 10223616, 16049664, 135, Assets.smallFont);
                Assets.drawText(graphics, Assets.strings[22], 10223616, 16049664, 150, Assets.smallFont);
                Assets.drawText(graphics, Assets.strings[23], 10223616, 16049664, 165, Assets.smallFont);
                // frameIndex advances once per paint and returns to 0 after the last entry.
                if (MainGame.frameIndex < MainGame.frameSequence.length - 1) {
                    ++MainGame.frameIndex;
                    return;
                }
                MainGame.frameIndex = 0;
                return;
            }
            case 8: {
                graphics.drawImage(MainGame.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                String title;
                String line;
                String bonus;
                // The texts and bonus shown here match what addScore will award, since levelIndex
                // is not advanced until this screen's four seconds are up: index 19 shows 2500 and
                // every other level 250.
                if (MainGame.levelIndex == 19) {
                    title = new StringBuffer().append("").append(Assets.strings[24]).append(" !").toString();
                    line = new StringBuffer().append("").append(Assets.strings[25]).toString();
                    bonus = "2500";
                }
                else {
                    title = new StringBuffer().append(Assets.strings[20]).append(" ").append(MainGame.levelIndex + 1).append(" ").append(Assets.strings[24]).append(" !").toString();
                    line = new StringBuffer().append(Assets.strings[20]).append(" ").append(Assets.strings[25]).toString();
                    bonus = "250";
                }
                Assets.drawText(graphics, title, 10223616, 16049664, 20, Assets.font);
                Assets.drawText(graphics, line, 10223616, 16049664, 80, Assets.font);
                Assets.drawText(graphics, bonus, 10223616, 16049664, 100, Assets.font);
                return;
            }
            case 9: {
                graphics.drawImage(MainGame.menuImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                Assets.drawText(graphics, Assets.strings[21], 10223616, 16049664, 80, Assets.font);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Draws the radar across the top: a 176 by 20 bar at y 2, a 2-pixel dot for each actor of
     * kinds 17 to 29, and a box for the visible part of the world.
     */
    private static void paintRadar(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 2, 176, 20);
        graphics.setColor(56576);
        graphics.drawRect(0, 2, 176, 20);
        // cameraX spans ±111104, which is ±434 after >> 8, and 434 * 902 / 5931 truncates to 66.
        // mapOffset therefore runs from 0 to 132, and the 44-wide view box drawn at the end stays
        // inside the 176-pixel bar.
        MainGame.mapOffset = 66 + (MainGame.cameraX >> 8) * 902 / 5931;
        for (Pest node = Pest.head; node != null; node = node.nextNode) {
            // Actor x is drawn at quarter scale, offset by mapOffset.
            final int dotX = (node.x >> 2) + MainGame.mapOffset;
            // dotY is y / 10, moved 4 further from 10 and clamped to 6..18: y 48 gives 4, then 0,
            // clamped to 6; y 162 gives 16, then 20, clamped to 18; y 144 gives 14, then 18.
            int dotY = node.y / 10;
            if (dotY < 10) {
                dotY -= 4;
            }
            else {
                dotY += 4;
            }
            if (dotY < 6) {
                dotY = 6;
            }
            if (dotY > 18) {
                dotY = 18;
            }
            // Kinds 17 to 22 show only while visible; 23 to 28 are yellow and 29 orange, and one
            // of those with a partner is drawn 2 pixels lower on alternate blink frames only.
            if (node.kind >= 17 && node.kind <= 22 && node.visible) {
                graphics.setColor(16777215);
                graphics.fillRect(dotX, dotY, 2, 2);
            }
            else if (node.kind >= 23 && node.kind <= 28) {
                graphics.setColor(16776960);
                if (node.partner != null) {
                    if ((GameView.blink & 1) == 0x0) {
                        graphics.fillRect(dotX, dotY + 2, 2, 2);
                    }
                }
                else {
                    graphics.fillRect(dotX, dotY, 2, 2);
                }
            }
            else if (node.kind == 29) {
                graphics.setColor(16746496);
                if (node.partner != null) {
                    if ((GameView.blink & 1) == 0x0) {
                        graphics.fillRect(dotX, dotY + 2, 2, 2);
                    }
                }
                else {
                    graphics.fillRect(dotX, dotY, 2, 2);
                }
            }
        }
        graphics.setColor(56576);
        // The box is 44 wide, 176 / 4, the screen width at the dots' quarter scale.
        graphics.drawRect(MainGame.mapOffset, 2, 44, 20);
    }
    
    /**
     * Draws the loading screen: the title image, centred and shaken, with a bar built from
     * arcTable spans drawn over it.
     */
    private static void paintFade(final Graphics graphics) {
        final int target = MainGame.loadProgress * 70 / 148;
        // fadeProgress moves 2 toward the target per paint, so it can pass an odd target by 1.
        if (MainGame.fadeProgress < target) {
            MainGame.fadeProgress += 2;
        }
        int row = 76;
        int arcIndex = 280;
        // fadeProgress still advances when the title image is missing; only the drawing is
        // skipped.
        if (MainGame.titleImage == null) {
            return;
        }
        final int imageX = 176 - MainGame.titleImage.getWidth() >> 1;
        graphics.drawImage(MainGame.titleImage, imageX, (208 - MainGame.titleImage.getHeight() >> 1) + MainGame.shakeOffsets[MainGame.shakeIndex], Graphics.TOP | Graphics.LEFT);
        // One row per level from fadeProgress down to -5; each step goes up one screen row from y
        // 136 and back 4 entries in arcTable from 280. Levels 0 and up are black, while -1 to -5
        // use 3355443 times 1 to 5, lightening to 16777215, white, in the top row. With
        // fadeProgress 10 that is 16 rows from y 136 up to y 121: 11 black and 5 graded.
        for (int level = MainGame.fadeProgress; level >= -5; --level, --row, arcIndex -= 4) {
            if (level >= 0) {
                graphics.setColor(-16777216);
            }
            else {
                graphics.setColor(0xFF000000 | -level * 3355443);
            }
            // the index runs below zero once the bar is long; those rows are skipped
            try {
                if (MainGame.arcTable[arcIndex] != -1) {
                    graphics.drawLine(MainGame.arcTable[arcIndex], 60 + row, MainGame.arcTable[arcIndex + 1], 60 + row);
                }
                if (MainGame.arcTable[arcIndex + 2] != -1) {
                    graphics.drawLine(MainGame.arcTable[arcIndex + 2], 60 + row, MainGame.arcTable[arcIndex + 3], 60 + row);
                }
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Draws value right-aligned so its last digit ends just left of x, each digit as frame
     * baseFrame + digit, and returns the new left edge; with draw false nothing is drawn and x
     * comes back unchanged. For 305 with baseFrame 173 it draws frames 178, 173 and 176 from right
     * to left, stepping left by each frame's width plus 1. A negative value gets frame baseFrame +
     * 11 on its left, centred on the last digit's height. Zero still draws one digit because the
     * loop tests after drawing.
     */
    public static int drawNumber(final Graphics graphics, int value, final int baseFrame, int x, final int y, final boolean draw) {
        if (draw) {
            if (value < 0) {
                MainGame.negativeFlag = true;
                value = Math.abs(value);
            }
            else {
                MainGame.negativeFlag = false;
            }
            do {
                MainGame.digitValue = value % 10 + baseFrame;
                x -= GameAssets.getFrameWidth(MainGame.digitValue) + 1;
                GameAssets.drawFrame(graphics, MainGame.digitValue, x, y);
            } while ((value /= 10) != 0);
            if (MainGame.negativeFlag) {
                x -= GameAssets.getFrameWidth(baseFrame + 11) + 1;
                GameAssets.drawFrame(graphics, baseFrame + 11, x, y + ((GameAssets.getFrameHeight(MainGame.digitValue) >> 1) - (GameAssets.getFrameHeight(baseFrame + 11) >> 1)));
            }
        }
        return x;
    }
    
    /**
     * Returns the width drawNumber uses for the same value and baseFrame: each digit's frame width
     * plus 1, plus the minus frame's width plus 1 when negative. So drawNumber(g, v, b, x, y,
     * true) returns x - measureNumber(v, b).
     */
    public static int measureNumber(int value, final int baseFrame) {
        int width = 0;
        if (value < 0) {
            width += GameAssets.getFrameWidth(baseFrame + 11) + 1;
            value = Math.abs(value);
        }
        do {
            MainGame.digitValue = value % 10 + baseFrame;
            width += GameAssets.getFrameWidth(MainGame.digitValue) + 1;
        } while ((value /= 10) != 0);
        return width;
    }
    
    /**
     * The vertical keys drive movingUp and movingDown, and the horizontal keys drive movingLeft
     * and movingRight. The release checks and the camera pan below rely on the same pairing.
     */
    private static void handleInput() {
        // The four direction flags are rebuilt from the keys on every call, so they describe only
        // this frame.
        MainGame.movingRight = false;
        MainGame.movingLeft = false;
        MainGame.movingUp = false;
        MainGame.movingDown = false;
        if (MainGame.cooldown > 0) {
            --MainGame.cooldown;
        }
        if (GameView.isHeld(GameView.KEY_UP)) {
            // The limit is tested before the step of 4, so holding a key from rest gives speeds 4,
            // 8 and 12, and then it stays at 12; the other three directions work the same way.
            if (MainGame.velocityY > -10) {
                MainGame.velocityY -= 4;
            }
            MainGame.movingUp = true;
            MainGame.movingDown = false;
        }
        else {
            MainGame.movingUp = false;
        }
        // Holding both keys of a pair steps the speed by -4 and then +4, so from rest it stays at
        // 0, and the down or right flag is the one left set.
        if (GameView.isHeld(GameView.KEY_DOWN)) {
            if (MainGame.velocityY < 10) {
                MainGame.velocityY += 4;
            }
            MainGame.movingDown = true;
            MainGame.movingUp = false;
        }
        else {
            MainGame.movingDown = false;
        }
        if (GameView.isHeld(GameView.KEY_LEFT)) {
            if (MainGame.velocityX > -10) {
                MainGame.velocityX -= 4;
            }
            MainGame.movingLeft = true;
            MainGame.movingRight = false;
        }
        else {
            MainGame.movingLeft = false;
        }
        if (GameView.isHeld(GameView.KEY_RIGHT)) {
            if (MainGame.velocityX < 10) {
                MainGame.velocityX += 4;
            }
            MainGame.movingRight = true;
            MainGame.movingLeft = false;
        }
        else {
            MainGame.movingRight = false;
        }
        // A shot needs ammo, a zero cooldown and no shot in flight, and costs one round and 25
        // points, so the score can drop below zero and is then drawn with a minus sign. With no
        // ammo, fire only clicks, at most once every 6 frames.
        if (GameView.isPressed(GameView.KEY_FIRE)) {
            if (MainGame.ammo > 0 && MainGame.cooldown == 0 && !MainGame.shotFired) {
                GameAssets.playSound(1);
                MainGame.shotFired = true;
                MainGame.shotX = MainGame.playerX;
                MainGame.shotY = MainGame.playerY - 20;
                --MainGame.ammo;
                MainGame.score -= 25;
                MainGame.cooldown = 6;
            }
            else if (MainGame.ammo == 0 && MainGame.cooldown == 0) {
                MainGame.cooldown = 6;
                GameAssets.playSound(2);
            }
        }
        // Raw key code 12 opens the pause menu, and 22 below ends both the play loop and runGame.
        if (GameView.wasPressed(12)) {
            showPauseMenu();
        }
        // Reload refills to 30 at once, and only when not already full.
        if (GameView.isPressed(GameView.KEY_RELOAD) && MainGame.ammo != 30) {
            GameAssets.playSound(3);
            MainGame.ammo = 30;
        }
        if (GameView.wasPressed(22)) {
            MainGame.inLoop = false;
            MainGame.running = false;
        }
        // Releasing both keys of a pair stops that axis at once; there is no slowdown.
        if (!MainGame.movingLeft && !MainGame.movingRight) {
            if (MainGame.velocityX > 0) {
                MainGame.velocityX = 0;
            }
            if (MainGame.velocityX < 0) {
                MainGame.velocityX = 0;
            }
        }
        if (!MainGame.movingUp && !MainGame.movingDown) {
            if (MainGame.velocityY > 0) {
                MainGame.velocityY = 0;
            }
            if (MainGame.velocityY < 0) {
                MainGame.velocityY = 0;
            }
        }
        MainGame.playerX += MainGame.velocityX;
        MainGame.playerY += MainGame.velocityY;
        if ((MainGame.velocityX != 0 || MainGame.velocityY != 0) && (Math.abs(MainGame.velocityX) == 10 || Math.abs(MainGame.velocityY) == 10)) {
            MainGame.playerX += Pest.clampX;
            MainGame.playerY += Pest.clampY;
        }
        // Reaching a side edge also zeroes the horizontal speed, so acceleration restarts from 0;
        // the vertical limits leave velocityY as it is.
        if (MainGame.playerX > 176) {
            MainGame.playerX = 176;
            MainGame.velocityX = 0;
        }
        if (MainGame.playerX < 0) {
            MainGame.playerX = 0;
            MainGame.velocityX = 0;
        }
        if (MainGame.playerY > 192) {
            MainGame.playerY = 192;
        }
        if (MainGame.playerY < 0) {
            MainGame.playerY = 0;
        }
        // Pushing into the 24-pixel edge margin pans the camera by the overshoot times 128. At x 0
        // that is 3072 per frame, and cameraX is clamped to ±111104.
        if (MainGame.playerX < 24 && MainGame.movingLeft) {
            MainGame.cameraX -= 24 - MainGame.playerX << 7;
            if (MainGame.cameraX < -111104) {
                MainGame.cameraX = -111104;
                return;
            }
        }
        else if (MainGame.playerX > 152 && MainGame.movingRight) {
            // By precedence this is (playerX - 152) << 7, mirroring the left side: at x 176 the
            // camera pans by 3072.
            MainGame.cameraX += 24 - (176 - MainGame.playerX) << 7;
            if (MainGame.cameraX > 111104) {
                MainGame.cameraX = 111104;
            }
        }
    }
    
    /**
     * Changes state and picture together; -1 keeps the current value of either. Every call also
     * sets drawEnabled from draw and clears drawInit, so the play screen fetches its
     * DirectGraphics again.
     */
    private static void setState(final int state, final int view, final boolean draw) {
        if (view != -1) {
            MainGame.paintState = view;
        }
        if (state != -1) {
            MainGame.stateId = state;
        }
        MainGame.drawEnabled = draw;
        MainGame.drawInit = false;
    }
    
    /**
     * Runs one frame of name entry: multi-tap keys, delete, cursor placement and confirm, then
     * copies the name into the high-score row.
     */
    private static void handleTextInput() {
        if (MainGame.keyRepeat > 0) {
            --MainGame.keyRepeat;
        }
        // Keys 1 to 9 map to rows 0 to 8 of keyChars, and key 0 to row 9.
        handleKeyPress(1, 0);
        handleKeyPress(2, 1);
        handleKeyPress(3, 2);
        handleKeyPress(4, 3);
        handleKeyPress(5, 4);
        handleKeyPress(6, 5);
        handleKeyPress(7, 6);
        handleKeyPress(8, 7);
        handleKeyPress(9, 8);
        handleKeyPress(0, 9);
        // Key 20 or 12 deletes. With nothing pending, the character at charIndex is removed and
        // the position steps back one; with a character pending, only that character is dropped.
        if ((GameView.isPressed(20) || GameView.isPressed(12)) && MainGame.charIndex != -1) {
            if (MainGame.typedChar == '\0') {
                if (MainGame.charIndex < MainGame.nameBuffer.length()) {
                    MainGame.nameBuffer.deleteCharAt(MainGame.charIndex);
                }
                --MainGame.charIndex;
                MainGame.lastKey = -1;
            }
            else {
                MainGame.typedChar = '\0';
                MainGame.lastKey = -1;
                if (MainGame.charIndex < MainGame.nameBuffer.length()) {
                    MainGame.nameBuffer.deleteCharAt(MainGame.charIndex);
                }
            }
        }
        // The cursor follows the typed text but is never placed past the ninth character.
        if (MainGame.charIndex < 9) {
            MainGame.cursorX = 24 + Assets.font.stringWidth(MainGame.nameBuffer.toString());
        }
        else {
            MainGame.cursorX = 24 + Assets.font.stringWidth(MainGame.nameBuffer.toString().substring(0, 9));
        }
        // Rows are one font height plus 1 apart: with lineIndex 6, scrollTop 2 and a 12-pixel
        // font, the cursor sits 4 * 13 = 52 pixels below Assets.nameTop.
        MainGame.cursorY = Assets.nameTop + (MainGame.lineIndex - Assets.scrollTop) * (Assets.font.getHeight() + 1);
        // Holding fire, 14 or 13 ends entry; the text so far, including any pending character, is
        // still stored below in this frame.
        if (GameView.isHeld(GameView.KEY_FIRE) || GameView.isHeld(14) || GameView.isHeld(13)) {
            MainGame.inLoop = false;
        }
        // The pending character overwrites position charIndex on every frame, so cycling a key
        // changes the letter in place rather than adding new ones.
        if (MainGame.charIndex != -1 && MainGame.typedChar != '\0') {
            if (MainGame.nameBuffer.length() > MainGame.charIndex) {
                MainGame.nameBuffer.deleteCharAt(MainGame.charIndex);
                MainGame.nameBuffer.insert(MainGame.charIndex, MainGame.typedChar);
            }
            else {
                MainGame.nameBuffer.append(MainGame.typedChar);
            }
        }
        // The row is updated every frame, so it always holds the current text.
        Assets.hiNames[MainGame.lineIndex] = MainGame.nameBuffer.toString();
    }
    
    /**
     * Handles one multi-tap key. A new key, or the same key after its window has closed, moves to
     * the next position (charIndex stops at 9) and starts at the row's first character. For key 2
     * (row 1), repeated presses give A, B, C, 2 and then the accented letters, wrapping to A after
     * the twelfth.
     */
    private static void handleKeyPress(final int key, final int group) {
        if (GameView.isPressed(key)) {
            // pressing the same key again while the repeat window is open cycles through its letters
            if (MainGame.lastKey == key && MainGame.keyRepeat != 0) {
                if (++MainGame.keyCharIndex == MainGame.keyChars[group].length) {
                    MainGame.keyCharIndex = 0;
                }
                MainGame.typedChar = MainGame.keyChars[group][MainGame.keyCharIndex];
                MainGame.keyRepeat = 10;
                return;
            }
            if (MainGame.charIndex < 9) {
                ++MainGame.charIndex;
            }
            MainGame.keyRepeat = 10;
            MainGame.lastKey = key;
            MainGame.typedChar = MainGame.keyChars[group][0];
            MainGame.keyCharIndex = 0;
        }
    }
    
    /**
     * Allocates the script buffers, releasing the old ones first so the collector can reclaim them
     * before the new arrays are made; every loaded script is discarded.
     */
    public static void initDecoder() {
        MainGame.scriptData = null;
        MainGame.scriptOffsets = null;
        System.gc();
        MainGame.scriptData = new byte[4096];
        MainGame.scriptOffsets = new short[255];
        MainGame.scriptCount = (byte)(MainGame.dataPos = 0);
    }
    
    // File layout: script count, then for each script its length followed by its bytes.
    public static byte loadScript(final String file) {
        // Appends every script in the file to the shared buffers, recording each one's start in
        // scriptOffsets, and returns the bank number of the first one. The count and lengths are
        // signed bytes, so each must be at most 127. The buffers hold 4096 bytes and 255 banks in
        // total, and going past either throws. A first file of 47 scripts fills banks 0 to 46 and
        // returns 0.
        final byte[] data = Assets.readFile(file);
        int n = 1;
        final byte b = data[0];
        for (int i = 0; i < b; ++i) {
            final byte b2 = data[n++];
            MainGame.scriptOffsets[MainGame.scriptCount] = MainGame.dataPos;
            for (int j = 0; j < b2; ++j) {
                MainGame.scriptData[MainGame.dataPos++] = data[n++];
            }
            ++MainGame.scriptCount;
        }
        System.gc();
        return (byte)(MainGame.scriptCount - b);
    }
    
    // Interprets the actor's script until an opcode sets a frame or stops execution.
    public static void runScript(final Pest pest) {
        // Each actor keeps its own script position between runs. type holds the bank relative to
        // scriptBase and scriptOffset holds the byte offset, so a run resumes where the last
        // frame-setting opcode stopped. scriptOffset is written back as a single byte, so a resume
        // point must lie within the first 256 bytes of its script.
        try {
            // Opcodes 0 to 127 set that frame and end the pass; 128 to 159 set animFrame and 160
            // to 175 set state from their low bits; 176 and up go through the switch. Operands are
            // the bytes after the opcode, signed unless masked with 0xFF.
            MainGame.scriptRunning = true;
            MainGame.scriptStart = 0;
            pest.scriptActive = true;
            // scriptBase turns the actor's relative type into an absolute bank.
            MainGame.scriptBank = (byte)(pest.type + pest.scriptBase);
            MainGame.scriptPc = (short)(pest.scriptOffset & 0xFF);
            MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
            do {
                MainGame.opcode = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                // The byte is sign-extended when read, so the mask is needed for 0..255: a stored
                // 0xBC reads as -68 and becomes 188.
                MainGame.opcode &= 0xFF;
                if ((MainGame.opcode & 0x80) == 0x0) {
                    pest.setFrame(MainGame.opcode & 0x7F);
                    MainGame.scriptRunning = false;
                }
                else if (MainGame.opcode >= 128 && MainGame.opcode <= 159) {
                    pest.animFrame = (byte)(MainGame.opcode & 0x1F);
                }
                else if (MainGame.opcode >= 160 && MainGame.opcode <= 175) {
                    pest.state = (byte)(MainGame.opcode & 0xF);
                }
                else {
                    switch (MainGame.opcode) {
                        case 177: {
                            pest.speedY = -pest.speedY;
                            pest.targetSpeedY = -pest.targetSpeedY;
                            continue;
                        }
                        case 186: {
                            // Opcode 186 runs the hook for the current bank; 218 names the bank in
                            // an operand, and 221 uses hitCount.
                            runHook(pest, MainGame.scriptBank);
                            continue;
                        }
                        // This grabs the first overlapping actor. Its type is switched according
                        // to its depth, both actors are linked as partners, and flag 0x100 marks
                        // the captured one. capturedCount counts captured actors of kind below 29
                        // for the HUD. The grabber then takes depth-dependent speeds, mirrored on X
                        // when it faces left and always reversed on Y.
                        case 187: {
                            final int found;
                            final Pest other;
                            if ((found = Pest.findOverlapping(pest)) > -1 && (other = Pest.findById(found)) != null) {
                                if (other.depth == 267263) {
                                    if (other.kind == 29) {
                                        other.type = 46;
                                        other.scriptOffset = 0;
                                    }
                                    else {
                                        other.type = 44;
                                        other.scriptOffset = 0;
                                    }
                                }
                                else if (other.depth == 200449) {
                                    other.type = 45;
                                    other.scriptOffset = 0;
                                }
                                other.partner = pest;
                                pest.partner = other;
                                if (other.kind < 29) {
                                    ++MainGame.capturedCount;
                                }
                                other.flags |= 0x100;
                            }
                            if (pest.depth == 267263) {
                                pest.speedX = 1024;
                                pest.targetSpeedX = 1024;
                                pest.speedY = 3584;
                                pest.targetSpeedY = 3584;
                            }
                            else {
                                pest.speedX = 768;
                                pest.targetSpeedX = 768;
                                pest.speedY = 2208;
                                pest.targetSpeedY = 2208;
                            }
                            if ((pest.flags & 0x1) != 0x0) {
                                flipVelocityX(pest);
                            }
                            flipVelocityY(pest);
                            updateFacing(pest);
                            continue;
                        }
                        // With a partner, an in-flight shot is cancelled for 50 points. The
                        // partner is released only while releaseReady is true. releaseReady stays
                        // false until the dropped actor lands (banks 28 and 32 in runHook), so
                        // only one release is pending at a time. Without a partner, the actor itself
                        // was struck: it scores 100, then either skips two bytes if killed or
                        // restarts at offset 4.
                        case 188: {
                            final Pest partner;
                            if ((partner = pest.partner) != null) {
                                if (MainGame.shotFired) {
                                    MainGame.score += 50;
                                    MainGame.shotFired = false;
                                    MainGame.shotTop = 200;
                                    MainGame.shotStep = 0;
                                }
                                if (partner.kind == 29) {
                                    GameAssets.playSound(7);
                                }
                                else {
                                    GameAssets.playSound(4);
                                }
                                if (MainGame.releaseReady) {
                                    MainGame.releaseReady = false;
                                    partner.flags &= ~0x100;
                                    partner.partner = null;
                                    partner.speedX = 0;
                                    partner.targetSpeedX = 0;
                                    if (partner.depth == 267263) {
                                        partner.speedY = 1792;
                                        partner.targetSpeedY = 3328;
                                    }
                                    else {
                                        partner.speedY = 1536;
                                        partner.targetSpeedY = 3072;
                                    }
                                    // The operand gives the dropped partner's new bank relative to
                                    // this actor's scriptBase. scriptPc is not advanced past it,
                                    // because this actor restarts at offset 4 of the bank setSpeed
                                    // picks just below.
                                    partner.type = (byte)(MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc] + pest.scriptBase);
                                    partner.scriptOffset = 0;
                                    if (partner.kind < 29) {
                                        --MainGame.capturedCount;
                                        // The floor keeps remaining - capturedCount in the HUD from
                                        // growing past remaining.
                                        if (MainGame.capturedCount < 0) {
                                            MainGame.capturedCount = 0;
                                        }
                                    }
                                    else {
                                        partner.frame = 185;
                                    }
                                    partner.flags &= ~0x100;
                                    partner.partner = null;
                                    pest.partner = null;
                                    setSpeed(pest, 1024, 768);
                                    MainGame.scriptPc = 4;
                                    // scriptStart must be reloaded after setSpeed has changed
                                    // scriptBank, or the next byte would come from the old bank.
                                    MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
                                    continue;
                                }
                                updateFacing(pest);
                                continue;
                            }
                            MainGame.score += 100;
                            GameAssets.playSound(5);
                            if (pest.isKilled()) {
                                MainGame.scriptPc += 2;
                                continue;
                            }
                            setSpeed(pest, 1024, 768);
                            MainGame.scriptPc = 4;
                            MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
                            continue;
                        }
                        case 189: {
                            continue;
                        }
                        case 190: {
                            // 190 adds a signed operand to hitCount, and 191 sets it.
                            pest.hitCount += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 191: {
                            pest.hitCount = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 192: {
                            // 192 is an unconditional jump: break leads to the relative jump after
                            // the switch.
                            break;
                        }
                        case 193: {
                            pest.loopCount = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 194: {
                            pest.loopCount = (byte)(MainGame.wordValue & 0xFF);
                            continue;
                        }
                        // This is a countdown loop. While loopCount is non-zero it is decremented
                        // and the jump after the switch is taken. At zero only the offset byte is
                        // skipped and execution falls through, so a starting value of 3 takes the
                        // jump three times.
                        case 195: {
                            if (pest.loopCount == 0) {
                                ++MainGame.scriptPc;
                                continue;
                            }
                            --pest.loopCount;
                            break;
                        }
                        case 196: {
                            pest.flags &= ~2;
                            continue;
                        }
                        case 197: {
                            pest.flags |= 2;
                            continue;
                        }
                        case 198: {
                            if ((pest.flags & 0x2) != 0x0) {
                                // 198 and 199 wait: when flag 0x2 is set (198) or clear (199),
                                // scriptPc moves back onto the opcode and the pass ends, so the
                                // next run tests again.
                                --MainGame.scriptPc;
                                MainGame.scriptRunning = false;
                            }
                            continue;
                        }
                        case 199: {
                            if ((pest.flags & 0x2) == 0x0) {
                                --MainGame.scriptPc;
                                MainGame.scriptRunning = false;
                            }
                            continue;
                        }
                        case 200: {
                            // Conditional jumps skip their offset byte when the test fails: 200
                            // jumps when flag 0x2 is set, 201 when it is clear, 238 and 239 when a
                            // flagBits bit is set or clear, and 255 when state is not 0.
                            if ((pest.flags & 0x2) == 0x0) {
                                ++MainGame.scriptPc;
                                continue;
                            }
                            // The offset is relative to the offset byte itself: at scriptPc 10
                            // with byte -6, execution continues at 6.
                            MainGame.scriptPc += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                            continue;
                        }
                        case 201: {
                            if ((pest.flags & 0x2) != 0x0) {
                                ++MainGame.scriptPc;
                                continue;
                            }
                            MainGame.scriptPc += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                            continue;
                        }
                        // Bank operands here are relative to the actor's scriptBase. The jumpTo
                        // calls in runHook take absolute bank numbers instead.
                        case 202: {
                            MainGame.scriptBank = (byte)(MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc] + pest.scriptBase);
                            MainGame.scriptPc = 0;
                            MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
                            continue;
                        }
                        case 203: {
                            MainGame.scriptBank = (byte)(MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] + pest.scriptBase);
                            // 203 jumps into another bank: the first operand picks the bank
                            // relative to scriptBase and the second the offset.
                            MainGame.scriptPc = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                            MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
                            continue;
                        }
                        // This is a single-level call. The caller's bank, the offset just past the
                        // operand and loopCount are saved on the actor, and opcode 205 restores
                        // them. A nested call overwrites the saved values, so only the innermost
                        // return point is kept.
                        case 204: {
                            pest.savedType = (byte)(MainGame.scriptBank - pest.scriptBase);
                            MainGame.scriptBank = (byte)(MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] + pest.scriptBase);
                            pest.savedOffset = (byte)(MainGame.scriptPc & 0xFF);
                            MainGame.scriptPc = 0;
                            pest.savedLoopCount = pest.loopCount;
                            MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
                            continue;
                        }
                        case 205: {
                            MainGame.scriptBank = (byte)(pest.savedType + pest.scriptBase);
                            MainGame.scriptPc = pest.savedOffset;
                            pest.loopCount = pest.savedLoopCount;
                            MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
                            continue;
                        }
                        case 206: {
                            // 206 ends the pass without setting a frame.
                            MainGame.scriptRunning = false;
                            continue;
                        }
                        case 207: {
                            MainGame.wordValue = readWord();
                            continue;
                        }
                        case 208: {
                            // Java evaluates arguments left to right, so the first word read
                            // becomes randomRange's first argument.
                            MainGame.wordValue = (short)(Assets.randomRange(readWord(), readWord()) & 0xFFFF);
                            continue;
                        }
                        case 209: {
                            // 209 to 212 copy wordValue into a speed; 213 to 216 take a 16-bit
                            // operand instead.
                            pest.setTargetSpeedX(MainGame.wordValue);
                            continue;
                        }
                        case 210: {
                            pest.targetSpeedY = MainGame.wordValue;
                            continue;
                        }
                        case 211: {
                            pest.setSpeedX(MainGame.wordValue);
                            continue;
                        }
                        case 212: {
                            pest.speedY = MainGame.wordValue;
                            continue;
                        }
                        case 213: {
                            pest.setTargetSpeedX(readWord());
                            continue;
                        }
                        case 214: {
                            pest.targetSpeedY = readWord();
                            continue;
                        }
                        case 215: {
                            pest.setSpeedX(readWord());
                            continue;
                        }
                        case 216: {
                            pest.speedY = readWord();
                            continue;
                        }
                        case 217: {
                            // 217 stops the actor on both axes.
                            pest.setSpeedX(0);
                            pest.setTargetSpeedX(0);
                            pest.speedY = 0;
                            pest.targetSpeedY = 0;
                            continue;
                        }
                        case 218: {
                            runHook(pest, MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++]);
                            continue;
                        }
                        case 219: {
                            pest.animFrame = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 220: {
                            pest.state = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 221: {
                            runHook(pest, pest.hitCount);
                            continue;
                        }
                        case 222: {
                            pest.offsetX = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 223: {
                            pest.offsetY = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 224: {
                            // 224 and 225 each read four signed bytes: left, right, top and bottom
                            // of the first or the second hit box.
                            pest.hitLeft = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            pest.hitRight = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            pest.hitTop = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            pest.hitBottom = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 225: {
                            pest.hit2Left = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            pest.hit2Right = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            pest.hit2Top = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            pest.hit2Bottom = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 226: {
                            pest.visible = false;
                            continue;
                        }
                        case 227: {
                            pest.visible = true;
                            continue;
                        }
                        case 228: {
                            pest.hitScript = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 229: {
                            pest.altType = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 230: {
                            pest.flashing = true;
                            continue;
                        }
                        case 231: {
                            // 231 sets a frame from 0 to 255 and 241 one from 256 to 511, while
                            // plain opcodes reach only 0 to 127; both end the pass.
                            pest.setFrame(MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF);
                            MainGame.scriptRunning = false;
                            continue;
                        }
                        case 232: {
                            pest.flags ^= 0x1;
                            continue;
                        }
                        case 233: {
                            pest.speedX = -pest.speedX;
                            pest.targetSpeedX = -pest.targetSpeedX;
                            continue;
                        }
                        case 234: {
                            // 234 removes the actor and returns at once, skipping the write-back
                            // of type and scriptOffset.
                            pest.remove();
                            return;
                        }
                        case 235: {
                            pest.flags &= ~0x10;
                            continue;
                        }
                        case 236: {
                            // Bit numbers are masked to 0..255, and Java shifts an int by the
                            // count modulo 32, so bit 33 acts as bit 1.
                            MainGame.flagBits |= 1 << (MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF);
                            continue;
                        }
                        case 237: {
                            MainGame.flagBits &= ~(1 << (MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF));
                            continue;
                        }
                        case 238: {
                            if ((MainGame.flagBits & 1 << (MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF)) == 0x0) {
                                ++MainGame.scriptPc;
                                continue;
                            }
                            MainGame.scriptPc += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                            continue;
                        }
                        case 239: {
                            if ((MainGame.flagBits & 1 << (MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF)) != 0x0) {
                                ++MainGame.scriptPc;
                                continue;
                            }
                            MainGame.scriptPc += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                            continue;
                        }
                        // 522 - 88 equals 434, which is cameraX's limit of 111104 >> 8. With the
                        // camera at its left limit, the new actor's x therefore equals the
                        // player's screen x, and every further 256 units of cameraX shift it one
                        // pixel to the right.
                        case 240: {
                            Pest.link(new Pest(0, 44, (MainGame.cameraX >> 8) + MainGame.playerX + 522 - 88, MainGame.playerY, 267264, 0, -1));
                            continue;
                        }
                        case 241: {
                            pest.setFrame(256 + (MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF));
                            MainGame.scriptRunning = false;
                            continue;
                        }
                        case 242: {
                            // 242 waits while the actor is on screen, in the same way as 198.
                            if (pest.onScreen) {
                                --MainGame.scriptPc;
                                MainGame.scriptRunning = false;
                            }
                            continue;
                        }
                        case 243: {
                            // 243 and 244 place the actor at wordValue pixels, stored times 256;
                            // 251 and 252 move it by wordValue pixels.
                            pest.xPos = MainGame.wordValue << 8;
                            continue;
                        }
                        case 244: {
                            pest.yPos = MainGame.wordValue << 8;
                            continue;
                        }
                        case 245: {
                            // 245 sets flag 0x2 when randomRange(0, 255) is at most the operand
                            // and clears it otherwise; 198 to 201 then act on the result.
                            if (Assets.randomRange(0, 255) <= (MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++] & 0xFF)) {
                                pest.flags |= 0x2;
                                continue;
                            }
                            pest.flags &= ~2;
                            continue;
                        }
                        case 246: {
                            // 246 replaces the facing bit with bit 0 of the operand and also ORs
                            // in any other bits the operand has.
                            pest.flags &= ~1;
                            pest.flags |= MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 247: {
                            // 247 builds a new actor from the operand at this actor's position and
                            // links the two as partners; 250 does the same without the link.
                            final Pest other = Pest.link(new Pest(0, MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++], 0, 0, pest.depth, 264, -1));
                            other.xPos = pest.xPos;
                            other.yPos = pest.yPos;
                            other.partner = pest;
                            pest.partner = other;
                            continue;
                        }
                        case 248: {
                            // 248 drops the partner link on both sides and clears 0x100 on this
                            // actor.
                            pest.flags &= ~0x100;
                            pest.partner.partner = null;
                            pest.partner = null;
                            continue;
                        }
                        case 249: {
                            // 249 releases the partner into the operand bank from offset 0; with
                            // no partner, the operand is skipped.
                            if (pest.partner != null) {
                                pest.partner.flags &= ~0x100;
                                pest.partner.scriptOffset = 0;
                                pest.partner.type = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                                pest.partner.partner = null;
                                pest.partner = null;
                                continue;
                            }
                            ++MainGame.scriptPc;
                            continue;
                        }
                        case 250: {
                            final Pest other = Pest.link(new Pest(0, MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++], 0, 0, pest.depth, 8, -1));
                            other.xPos = pest.xPos;
                            other.yPos = pest.yPos;
                            continue;
                        }
                        case 251: {
                            pest.xPos += MainGame.wordValue << 8;
                            continue;
                        }
                        case 252: {
                            pest.yPos += MainGame.wordValue << 8;
                            continue;
                        }
                        case 253: {
                            // 253 adds a signed operand to countdown, and the play loop ends when
                            // that reaches exactly -1.
                            MainGame.countdown += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
                            continue;
                        }
                        case 254: {
                            // 254 and 255 form a counter: 254 decrements state, and 255 jumps
                            // while state is non-zero.
                            --pest.state;
                            continue;
                        }
                        case 255: {
                            if (pest.state == 0) {
                                ++MainGame.scriptPc;
                                continue;
                            }
                            MainGame.scriptPc += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                            continue;
                        }
                        default: {
                            // Opcodes with no case (176 and 178 to 185) print a message and
                            // execution goes on with the next byte.
                            System.out.println(new StringBuffer().append("Script: it's all gone wrong! ").append(MainGame.opcode).append(" ").append(MainGame.scriptPc).append(" ").append(MainGame.scriptBank).toString());
                            continue;
                        }
                    }
                    // relative jump by the offset byte at the current position
                    MainGame.scriptPc += MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc];
                }
            } while (MainGame.scriptRunning);
            // This write-back happens only when the loop ends normally. An exception anywhere in
            // the run is swallowed below and leaves type and scriptOffset at their previous values,
            // so the actor restarts from its last saved point.
            pest.type = (byte)(MainGame.scriptBank - pest.scriptBase);
            pest.scriptOffset = (byte)(MainGame.scriptPc & 0xFF);
        }
        catch (Exception ex) {}
    }
    
    // Behaviour hooks called from scripts, keyed by the current script bank.
    private static boolean runHook(final Pest pest, final short bank) {
        // Most cases first set the hit box for their actor group (40 by 44, 30 by 37 or 26 by 17),
        // then use jumpTo to pick where the script continues, often at random. Banks without a
        // case change nothing, and the result is true in every case.
        switch (bank) {
            // Bank 3: choice 0 dives into bank 13 with sound 6 and the same speeds opcode 187
            // gives at depth 267263, choice 1 goes to bank 15, and any other value resumes bank 3
            // at offset 4.
            case 3: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                updateFacing(pest);
                // A partner overrides everything and keeps the actor in bank 3. Choice 0 is
                // replaced while releaseReady is false, and a changed depth forces choice 1, so
                // bank 13 is entered only while no release is pending.
                int choice = Assets.randomRange(0, 4);
                if (!MainGame.releaseReady && choice == 0) {
                    choice = 2;
                }
                if (pest.startDepth != pest.depth) {
                    choice = 1;
                }
                if (pest.partner != null) {
                    updateFacing(pest);
                    jumpTo(3, 4);
                    break;
                }
                if (choice == 0) {
                    GameAssets.playSound(6);
                    pest.speedX = 1024;
                    pest.targetSpeedX = 1024;
                    pest.speedY = 3584;
                    pest.targetSpeedY = 3584;
                    if ((pest.flags & 0x1) != 0x0) {
                        flipVelocityX(pest);
                    }
                    jumpTo(13, 0);
                    break;
                }
                if (choice == 1) {
                    jumpTo(15, 0);
                    break;
                }
                updateFacing(pest);
                jumpTo(3, 4);
                break;
            }
            // Bank 4 descends: above y 142 it keeps running bank 4 from offset 10. Otherwise
            // vertical motion stops and it walks on in bank 23, turning to face left unless
            // randomRange(0, 2) returns 0.
            case 4: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                if (pest.partner != null) {
                    updateFacing(pest);
                    jumpTo(3, 4);
                    break;
                }
                if (pest.yPos >> 8 < 142) {
                    jumpTo(4, 10);
                    break;
                }
                if (Assets.randomRange(0, 2) == 0) {
                    pest.speedY = 0;
                    pest.targetSpeedY = 0;
                    jumpTo(23, 0);
                    break;
                }
                faceLeft(pest);
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                jumpTo(23, 0);
                break;
            }
            // Bank 7 works like bank 3 for the 30 by 37 group. Random 1 is remapped to 0, so both
            // lead to the dive into bank 14 with speeds 768 and 3328 and hitScript set to -1. A
            // depth change forces bank 19, and a partner keeps it in bank 7.
            case 7: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                updateFacing(pest);
                int choice;
                if ((choice = Assets.randomRange(0, 4)) == 1) {
                    choice = 0;
                }
                if (pest.startDepth != pest.depth) {
                    choice = 1;
                }
                if (pest.partner != null) {
                    updateFacing(pest);
                    jumpTo(7, 4);
                    break;
                }
                if (choice == 0) {
                    GameAssets.playSound(6);
                    pest.speedX = 768;
                    pest.targetSpeedX = 768;
                    pest.speedY = 3328;
                    pest.targetSpeedY = 3328;
                    if ((pest.flags & 0x1) != 0x0) {
                        flipVelocityX(pest);
                    }
                    pest.hitScript = -1;
                    jumpTo(14, 0);
                    break;
                }
                if (choice == 1) {
                    jumpTo(19, 0);
                    break;
                }
                updateFacing(pest);
                jumpTo(7, 4);
                break;
            }
            // Bank 8 works like bank 4 with a limit of 136; on landing it always faces left and
            // walks on in bank 24.
            case 8: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                if (pest.partner != null) {
                    updateFacing(pest);
                    jumpTo(7, 4);
                    break;
                }
                if (pest.yPos >> 8 < 136) {
                    jumpTo(8, 10);
                    break;
                }
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                faceLeft(pest);
                jumpTo(24, 0);
                break;
            }
            // Bank 11: when randomRange(0, 2) returns 0 the actor moves to depth index 1; either
            // way it resumes bank 11 at offset 4.
            case 11: {
                pest.hitLeft = 0;
                pest.hitRight = 26;
                pest.hitTop = 0;
                pest.hitBottom = 17;
                updateFacing(pest);
                if (Assets.randomRange(0, 2) == 0) {
                    Pest.setDepthFromIndex(pest, (byte)1);
                    updateFacing(pest);
                    jumpTo(11, 4);
                    break;
                }
                updateFacing(pest);
                jumpTo(11, 4);
                break;
            }
            case 12: {
                pest.hitLeft = 0;
                pest.hitRight = 26;
                pest.hitTop = 0;
                pest.hitBottom = 17;
                jumpTo(11, 4);
                break;
            }
            // At the end of a dive the actor faces along its horizontal speed and restarts slower,
            // speedX 512 with targetSpeedX 1024, in bank 3.
            case 13: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                if (pest.speedX < 0) {
                    faceLeft(pest);
                    pest.speedX = -512;
                    pest.targetSpeedX = -1024;
                }
                else {
                    faceRight(pest);
                    pest.speedX = 512;
                    pest.targetSpeedX = 1024;
                }
                pest.hitScript = -1;
                jumpTo(3, 4);
                break;
            }
            // Bank 14 does the same for the bank 7 group at 256 and 512, taking the direction from
            // the facing flag instead of the speed.
            case 14: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                if ((pest.flags & 0x1) != 0x0) {
                    pest.speedX = -256;
                    pest.targetSpeedX = -512;
                }
                else {
                    pest.speedX = 256;
                    pest.targetSpeedX = 512;
                }
                jumpTo(7, 4);
                break;
            }
            // Banks 15 to 18 form a cycle: 15 and 17 reverse the horizontal speed, 16 either goes
            // on to 17 or moves the actor to depth index 1 and hands it to bank 7, and 18 returns
            // to 15.
            case 15: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                flipVelocityX(pest);
                jumpTo(16, 0);
                break;
            }
            case 16: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                if (Assets.randomRange(0, 2) == 0) {
                    jumpTo(17, 0);
                    break;
                }
                Pest.setDepthFromIndex(pest, (byte)1);
                updateFacing(pest);
                jumpTo(7, 4);
                break;
            }
            case 17: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                flipVelocityX(pest);
                jumpTo(18, 0);
                break;
            }
            case 18: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                updateFacing(pest);
                jumpTo(15, 0);
                break;
            }
            // Banks 19 to 22 repeat that cycle for the smaller group, leaving from 20 at depth
            // index 2 into bank 11; bank 22 uses a box 31 high instead of 37.
            case 19: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                flipVelocityX(pest);
                jumpTo(20, 0);
                break;
            }
            case 20: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                if (Assets.randomRange(0, 2) == 0) {
                    jumpTo(21, 0);
                    break;
                }
                Pest.setDepthFromIndex(pest, (byte)2);
                updateFacing(pest);
                jumpTo(11, 4);
                break;
            }
            case 21: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                flipVelocityX(pest);
                jumpTo(22, 0);
                break;
            }
            case 22: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 31;
                updateFacing(pest);
                jumpTo(7, 4);
                break;
            }
            // Bank 23 walks level at 384 units, leftwards when flag bit 0 is set, and loops on
            // itself; bank 24 does the same at 256.
            case 23: {
                pest.hitLeft = 0;
                pest.hitRight = 40;
                pest.hitTop = 0;
                pest.hitBottom = 44;
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                if ((pest.flags & 0x1) != 0x0) {
                    pest.speedX = -384;
                    pest.targetSpeedX = -384;
                }
                else {
                    pest.speedX = 384;
                    pest.targetSpeedX = 384;
                }
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                jumpTo(23, 0);
                break;
            }
            case 24: {
                pest.hitLeft = 0;
                pest.hitRight = 30;
                pest.hitTop = 0;
                pest.hitBottom = 37;
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                if ((pest.flags & 0x1) != 0x0) {
                    pest.speedX = -256;
                    pest.targetSpeedX = -256;
                }
                else {
                    pest.speedX = 256;
                    pest.targetSpeedX = 256;
                }
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                jumpTo(24, 0);
                break;
            }
            // On each pass, randomRange(0, 6) returning 0 stops the actor and sends it to bank 36;
            // otherwise it keeps walking in bank 27.
            case 27: {
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                if (Assets.randomRange(0, 6) == 0) {
                    pest.speedX = 0;
                    pest.targetSpeedX = 0;
                    jumpTo(36, 0);
                    break;
                }
                jumpTo(27, 4);
                break;
            }
            // A dropped actor falls until y 164 for kind 29, which also takes frame 185, or 140
            // otherwise, then stops falling. Others walk off in a random direction into bank 27,
            // with speedX and targetSpeedX taken from two separate randomRange(300, 400) calls, so
            // they can differ. Every landing sets releaseReady again.
            case 28: {
                int groundY;
                if (pest.kind == 29) {
                    groundY = 164;
                    pest.frame = 185;
                }
                else {
                    groundY = 140;
                }
                if (pest.yPos >> 8 < groundY) {
                    jumpTo(28, 0);
                    break;
                }
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                final int direction = Assets.randomRange(0, 2);
                if (pest.kind == 29) {
                    // -1 has no script offset: the run ends here and type -1 stops the script.
                    MainGame.scriptBank = -1;
                    MainGame.scriptRunning = false;
                }
                else if (direction == 0) {
                    pest.speedX = Assets.randomRange(300, 400);
                    pest.targetSpeedX = Assets.randomRange(300, 400);
                    jumpTo(27, 4);
                }
                else {
                    faceLeft(pest);
                    pest.speedX = -Assets.randomRange(300, 400);
                    pest.targetSpeedX = -Assets.randomRange(300, 400);
                    jumpTo(27, 4);
                }
                MainGame.releaseReady = true;
                break;
            }
            // Bank 31 stops and goes to bank 40 when randomRange(0, 2) returns 0; otherwise it
            // continues at offset 4.
            case 31: {
                if (Assets.randomRange(0, 2) == 0) {
                    pest.speedX = 0;
                    pest.targetSpeedX = 0;
                    jumpTo(40, 0);
                    break;
                }
                jumpTo(31, 4);
                break;
            }
            // Bank 32 is bank 28's counterpart for the other group: ground at 130, walking speeds
            // from randomRange(280, 320), continuing in bank 31.
            case 32: {
                if (pest.yPos >> 8 < 130) {
                    jumpTo(32, 0);
                    break;
                }
                pest.speedY = 0;
                pest.targetSpeedY = 0;
                if (Assets.randomRange(0, 2) == 0) {
                    pest.speedX = Assets.randomRange(280, 320);
                    pest.targetSpeedX = Assets.randomRange(280, 320);
                    jumpTo(31, 4);
                }
                else {
                    faceLeft(pest);
                    pest.speedX = -Assets.randomRange(280, 320);
                    pest.targetSpeedX = -Assets.randomRange(280, 320);
                    jumpTo(31, 4);
                }
                MainGame.releaseReady = true;
                break;
            }
            // randomRange(0, 3) picks bank 38 for 0 and bank 37 for 1; any other value continues
            // bank 35 at offset 4.
            case 35: {
                final int choice;
                if ((choice = Assets.randomRange(0, 3)) == 0) {
                    jumpTo(38, 0);
                    break;
                }
                if (choice == 1) {
                    jumpTo(37, 0);
                    break;
                }
                jumpTo(35, 4);
                break;
            }
            // One random speed from 512 to 640 goes into both fields; direction 0 faces left and
            // negates it. Either way the actor resumes bank 27 at offset 4.
            case 36: {
                final int direction = Assets.randomRange(0, 2);
                final int speed = Assets.randomRange(512, 640);
                pest.speedX = speed;
                pest.targetSpeedX = speed;
                if (direction == 0) {
                    faceLeft(pest);
                    flipVelocityX(pest);
                    jumpTo(27, 4);
                    break;
                }
                faceRight(pest);
                jumpTo(27, 4);
                break;
            }
            // Banks 37, 38 and 40 do the same with speeds from 384 to 512, returning to bank 35,
            // or to bank 31 for bank 40.
            case 37:
            case 38: {
                final int direction = Assets.randomRange(0, 2);
                final int speed = Assets.randomRange(384, 512);
                pest.speedX = speed;
                pest.targetSpeedX = speed;
                if (direction == 0) {
                    faceLeft(pest);
                    flipVelocityX(pest);
                    jumpTo(35, 4);
                    break;
                }
                faceRight(pest);
                jumpTo(35, 4);
                break;
            }
            case 40: {
                final int direction = Assets.randomRange(0, 2);
                final int speed = Assets.randomRange(384, 512);
                pest.speedX = speed;
                pest.targetSpeedX = speed;
                if (direction == 0) {
                    faceLeft(pest);
                    flipVelocityX(pest);
                    jumpTo(31, 4);
                    break;
                }
                faceRight(pest);
                jumpTo(31, 4);
                break;
            }
            // Banks 44 to 46 restart their own bank at offset 0.
            case 44: {
                jumpTo(44, 0);
                break;
            }
            case 45: {
                jumpTo(45, 0);
                break;
            }
            case 46: {
                jumpTo(46, 0);
                break;
            }
            default: {
                break;
            }
        }
        return true;
    }
    
    /**
     * Sets the interpreter to an absolute bank and offset; scriptStart is reloaded as well, so
     * runScript continues from there within the same pass.
     */
    private static void jumpTo(final int bank, final int offset) {
        MainGame.scriptBank = (byte)bank;
        MainGame.scriptPc = (short)offset;
        MainGame.scriptStart = MainGame.scriptOffsets[MainGame.scriptBank];
    }
    
    private static void faceRight(final Pest pest) {
        // Bit 0 of flags marks facing left; clearing it faces right.
        pest.flags &= ~1;
    }
    
    private static void faceLeft(final Pest pest) {
        pest.flags &= ~1;
        pest.flags |= 1;
    }
    
    /**
     * Faces left when either speedX or targetSpeedX is negative, and right only when both are zero
     * or more: speedX 512 with targetSpeedX -1024 faces left.
     */
    private static void updateFacing(final Pest pest) {
        if (pest.speedX >= 0 && pest.targetSpeedX >= 0) {
            if ((pest.flags & 0x1) != 0x0) {
                faceRight(pest);
            }
        }
        else if ((pest.flags & 0x1) != 0x1) {
            faceLeft(pest);
            return;
        }
    }
    
    /**
     * This picks the resume bank as well as the speed. Depth 267263 selects bank 3 with
     * frontSpeed; any other depth selects bank 7 with otherSpeed. The sign comes from the facing
     * set by the first updateFacing. Flag 0x10 is cleared, as opcode 235 does.
     */
    private static void setSpeed(final Pest pest, final int frontSpeed, final int otherSpeed) {
        updateFacing(pest);
        if (pest.depth == 267263) {
            MainGame.scriptBank = 3;
            if ((pest.flags & 0x1) != 0x0) {
                pest.speedX = -frontSpeed;
                pest.targetSpeedX = -frontSpeed;
            }
            else {
                pest.speedX = frontSpeed;
                pest.targetSpeedX = frontSpeed;
            }
        }
        else {
            MainGame.scriptBank = 7;
            if ((pest.flags & 0x1) != 0x0) {
                pest.speedX = -otherSpeed;
                pest.targetSpeedX = -otherSpeed;
            }
            else {
                pest.speedX = otherSpeed;
                pest.targetSpeedX = otherSpeed;
            }
        }
        pest.flags &= ~0x10;
        updateFacing(pest);
    }
    
    private static void flipVelocityX(final Pest pest) {
        pest.speedX = -pest.speedX;
        pest.targetSpeedX = -pest.targetSpeedX;
    }
    
    private static void flipVelocityY(final Pest pest) {
        pest.speedY = -pest.speedY;
        pest.targetSpeedY = -pest.targetSpeedY;
    }
    
    /**
     * This adds points to the score, floored at zero, and links a popup actor carrying the value.
     * The x adds half the number's width to the box centre because drawNumber draws leftwards from
     * x, which centres the digits on the hit box.
     */
    private static void spawnPopup(final Pest pest, final byte points) {
        // hitCount carries the points, and the popup actor gets the same value to display.
        pest.hitCount = points;
        MainGame.score += points;
        if (MainGame.score < 0) {
            MainGame.score = 0;
        }
        int offsetX;
        int offsetY;
        // When the actor's type equals altType, the second hit box is used for placing the popup.
        if (pest.type == pest.altType) {
            offsetX = (pest.hit2Right + pest.hit2Left >> 1) + (measureNumber(pest.hitCount, 173) >> 1);
            offsetY = (pest.hit2Bottom + pest.hit2Top >> 1) - 20;
        }
        else {
            offsetX = (pest.hitRight + pest.hitLeft >> 1) + (measureNumber(pest.hitCount, 173) >> 1);
            offsetY = (pest.hitBottom + pest.hitTop >> 1) - 20;
        }
        // xPos and yPos hold 256 units per pixel, so they are shifted down before the pixel
        // offsets are added.
        final int popupX = offsetX + (pest.xPos >> 8);
        final int popupY = offsetY + (pest.yPos >> 8);
        Pest.link(new Pest(0, 0, popupX, popupY, pest.depth + 1, 32, -1)).hitCount = pest.hitCount;
    }
    
    /**
     * Reads two operand bytes, high first; the masks undo sign extension. 0x01 then 0x80 give 384,
     * and 0xFF then 0x00 give -256 after the cast to short.
     */
    private static short readWord() {
        MainGame.highByte = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
        MainGame.lowByte = MainGame.scriptData[MainGame.scriptStart + MainGame.scriptPc++];
        return (short)((MainGame.highByte & 0xFF) << 8 | (MainGame.lowByte & 0xFF));
    }
    
    /**
     * Adds one invisible actor per eight-short row of each table, taking the row's first four
     * values as its main hit box and the last four as its second. The tables give three, one and
     * one actors.
     */
    private static void createSprites() {
        Pest pest;
        for (int i = 0; i < MainGame.spawnTableA.length; i += 8) {
            pest = Pest.link(new Pest(-1, -1, 0, 0, 267263, 2176, 0));
            pest.visible = false;
            pest.hitLeft = MainGame.spawnTableA[i];
            pest.hitTop = MainGame.spawnTableA[i + 1];
            pest.hitRight = MainGame.spawnTableA[i + 2];
            pest.hitBottom = MainGame.spawnTableA[i + 3];
            pest.hit2Left = MainGame.spawnTableA[i + 4];
            pest.hit2Top = MainGame.spawnTableA[i + 5];
            pest.hit2Right = MainGame.spawnTableA[i + 6];
            pest.hit2Bottom = MainGame.spawnTableA[i + 7];
        }
        for (int j = 0; j < MainGame.spawnTableB.length; j += 8) {
            pest = Pest.link(new Pest(-1, -1, 0, 0, 228635, 2176, 0));
            pest.visible = false;
            pest.hitLeft = MainGame.spawnTableB[j];
            pest.hitTop = MainGame.spawnTableB[j + 1];
            pest.hitRight = MainGame.spawnTableB[j + 2];
            pest.hitBottom = MainGame.spawnTableB[j + 3];
            pest.hit2Left = MainGame.spawnTableB[j + 4];
            pest.hit2Top = MainGame.spawnTableB[j + 5];
            pest.hit2Right = MainGame.spawnTableB[j + 6];
            pest.hit2Bottom = MainGame.spawnTableB[j + 7];
        }
        for (int k = 0; k < MainGame.spawnTableC.length; k += 8) {
            pest = Pest.link(new Pest(-1, -1, 0, 0, 200447, 2176, 0));
            pest.visible = false;
            pest.hitLeft = MainGame.spawnTableC[k];
            pest.hitTop = MainGame.spawnTableC[k + 1];
            pest.hitRight = MainGame.spawnTableC[k + 2];
            pest.hitBottom = MainGame.spawnTableC[k + 3];
            pest.hit2Left = MainGame.spawnTableC[k + 4];
            pest.hit2Top = MainGame.spawnTableC[k + 5];
            pest.hit2Right = MainGame.spawnTableC[k + 6];
            pest.hit2Bottom = MainGame.spawnTableC[k + 7];
        }
    }
}
