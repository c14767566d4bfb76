/*
 * Loads the game's images and sounds into shared static arrays and draws sprite frames described
 * by a flat table of seven-value records. Each record names an image index plus a source rectangle
 * and a clip offset, and the draw methods turn it into a clip rectangle and an image position. The
 * sound half keeps one-shot effects apart from music, which waits in a two-slot queue
 * (queuedMusic, then nextMusic) that playQueuedMusic moves forward once the current music has
 * stopped. loadAll must run before any draw, play or unload call, because the images and sounds
 * arrays stay null until then.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {

    // preloaded assets
    public static Image[] images;

    // error report form
    public static Form errorForm;
    /**
     * showError spins until this turns true, so whatever dismisses the error form has to set it
     * from another thread.
     */
    public static boolean errorShown = false;

    // sprite/animation data
    private static final short[][] frameTable = {
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0},
		{0,0,0}, 
		{0,0,0}, 
		{0,0,0}, 
		{6,40,48},
		{6,30,37}, 
		{4,26,33}, 
		{6,40,40}, 
		{6,30,31}, 
		{4,40,40}, 
		{4,40,40}, 
		{4,40,40}, 
		{4,40,40}, 
		{4,30,31}, 
		{4,30,31}, 
		{4,30,31}, 
		{4,30,31}, 
		{6,40,40}, 
		{6,30,27}, 
		{4,40,49}, 
		{4,30,37}, 
		{1,19,19}, 
		{6,21,48}, 
		{6,16,35}, 
		{4,15,32}, 
		{3,24,22}, 
		{3,22,48}, 
		{1,23,48}, 
		{4,26,48}, 
		{4,26,48}, 
		{4,26,48}, 
		{3,22,48}, 
		{3,16,36}, 
		{1,16,35}, 
		{4,20,36}, 
		{4,20,36}, 
		{4,20,36},
		{3,16,36}, 
		{4,20,36}, 
		{3,20,32},
		{3,20,32},
		{1,20,24}, 
		{1,24,22},
		{0,0,0},
		{0,22,32}
	    };
    
    /**
     * The position in this list is the image index used by frameData; a name starting with '*' is
     * loaded without that character and is skipped on two listed device names.
     */
    private static final String[] imageNames = {
		"L1_1.png",
		"L1_2.png",
		"L2_LIGHTS.png",
		"L2_WALL_1.png",
		"L2_WALL_2.png",
		"L2_WALL_3.png",
		"L2_WALL_4.png",
		"L2_WALL_5.png",
		"L2_WALL_6.png",
		"L2_WALL_7.png",
		"L2_WALL_8.png",
		"L2_WALL_9.png",
		"L2_WALL_10.png",
		"L2_FLOOR_G.png",
		"L3_SCREENS.png",
		"L4_SCREENS.png",
		"L5_COLUMN.png",
		"FG_HB_FLY.png",
		"MG_HB_FLY.png",
		"BG_HB_FLY.png",
		"FG_HB_SWOOP.png",
		"MG_HB_SWOOP.png",
		"FG_HB_CIR1.png",
		"FG_HB_CIR2.png",
		"FG_HB_CIR3.png",
		"FG_HB_CIR4.png",
		"MG_HB_CIR1.png",
		"MG_HB_CIR2.png",
		"MG_HB_CIR3.png",
		"MG_HB_CIR4.png",
		"FG_HB_WALK.png",
		"MG_HB_WALK.png",
		"FG_HB_FALL.png",
		"MG_HB_FALL.png",
		"chair.png",
		"FG_BR_WALK.png",
		"MG_BR_WALK.png",
		"BG_BR_WALK.png",
		"BG_HB_FALL.png",
		"FG_BR_HANG.png",
		"FG_BR_CIR1.png",
		"FG_BR_CIR2.png",
		"FG_BR_CIR3.png",
		"FG_BR_CIR4.png",
		"FG_BR_FALL.png",
		"MG_BR_HANG.png",
		"MG_BR_CIR1.png",
		"MG_BR_CIR2.png",
		"MG_BR_CIR3.png",
		"MG_BR_CIR4.png",
		"MG_BR_FALL.png",
		"MG_BR_GEST1.png",
		"BG_BR_GEST2.png",
		"BG_BR_GEST3.png",
		"brokermhead.png",
		"tomato_count.png",
		"smfont.png",
		"loot.png",
		"tomato.png",
		"RADAR.png",
		"BG_SCREENS.png",
		"tom_splat.png",
		"tom_splat_small.png"
	    };

    /**
     * Frame f occupies slots f*7 to f*7+6. Rows built from frameTable take width from column 1 and
     * height from column 2 and stack frames down the strip at multiples of the height. For example
     * frameTable[30] = {6,40,40} gives six 40x40 frames at source y 0, 40, 80, 120, 160 and 200.
     * All-zero rows keep later frame numbers in place.
     */
    public static short[] frameData = {
	// image, frameRelX, frameRelY, frameWidth, frameHeight, clipRelX, clipRelY
		0,0,0,144,96,0,0,
		1,0,0,73,92,0,0,
		2,0,0,96,48,0,0,
		3,0,0,48,96,0,0,
		4,0,0,48,96,0,0,
		5,0,0,48,96,0,0,
		6,0,0,48,96,0,0,
		7,0,0,48,96,0,0,
		8,0,0,48,96,0,0,
		9,0,0,48,96,0,0,
	    10,0,0,48,96,0,0,
	    11,0,0,48,96,0,0,
	    12,0,0,48,96,0,0,
	    13,0,0,48,96,0,0,
	    14,0,0,90,94,0,0,
	    15,0,0,124,131,0,0,
	    16,0,0,67,192,0,0,
	    17,0,0,40,34,0,0,
	    17,0,34,40,30,0,0,
	    17,0,64,40,22,0,0,
	    17,0,86,40,21,0,0,
	    17,0,107,39,27,0,-9,
	    17,0,134,39,30,0,-9,
	    18,0,0,31,27,0,0,
	    18,0,27,30,22,0,0,
	    18,0,49,29,17,0,0,
	    18,0,66,28,15,0,0,
	    18,0,81,29,21,0,-6,
	    18,0,102,30,23,0,-7,
	    19,0,0,27,21,0,0,
	    19,0,21,27,20,0,0,
	    19,0,41,27,13,0,0,
	    19,0,54,27,14,0,0,
	    20,0,0,40,40,0,0,
	    20,0,40,40,42,0,0,
	    20,0,82,45,36,0,0,
	    58,4,19,2,2,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    21,0,0,30,31,0,0,
	    21,0,31,30,31,0,0,
	    21,0,62,34,27,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    22,0,0,40,41,0,-18,
	    22,0,41,37,38,0,-18,
	    22,0,79,40,36,0,-18,
	    22,0,115,40,33,0,-18,
	    23,0,0,40,34,0,-18,
	    23,0,34,35,36,0,-18,
	    23,0,70,34,34,0,-18,
	    23,0,104,29,37,0,-18,
	    24,0,0,31,38,0,-18,
	    24,0,38,32,36,0,-18,
	    24,0,74,34,35,0,-18,
	    24,0,109,36,36,0,-18,
	    25,0,0,40,32,0,-18,
	    25,0,32,39,36,0,-18,
	    25,0,68,40,36,0,-18,
	    25,0,104,32,39,0,-18,
	    26,0,0,30,30,0,-14,
	    26,0,30,29,29,0,-14,
	    26,0,59,30,27,0,-14,
	    26,0,86,30,24,0,-14,
	    27,0,0,30,26,0,-14,
	    27,0,26,26,27,0,-14,
	    27,0,53,29,29,0,-14,
	    27,0,82,22,27,0,-14,
	    28,0,0,23,28,0,-14,
	    28,0,28,23,27,0,-14,
	    28,0,55,31,29,0,-14,
	    28,0,84,27,26,0,-14,
	    29,0,0,30,25,0,-14,
	    29,0,25,30,27,0,-14,
	    29,0,52,30,28,0,-14,
	    29,0,80,24,29,0,-14,
	    30,0,0,frameTable[30][1],frameTable[30][2],0,0,
	    30,0,frameTable[30][2],frameTable[30][1],frameTable[30][2],0,0,
	    30,0,(short)(frameTable[30][2]+frameTable[30][2]),frameTable[30][1],frameTable[30][2],0,0,
	    30,0,(short)(frameTable[30][2]*3),frameTable[30][1],frameTable[30][2],0,0,
	    30,0,(short)(frameTable[30][2]<<2),frameTable[30][1],frameTable[30][2],0,0,
	    30,0,(short)(frameTable[30][2]*5),frameTable[30][1],frameTable[30][2],0,0,
	    31,0,0,frameTable[31][1],frameTable[31][2],0,0,
	    31,0,frameTable[31][2],frameTable[31][1],frameTable[31][2],0,0,
	    31,0,(short)(frameTable[31][2]+frameTable[31][2]),frameTable[31][1],frameTable[31][2],0,0,
	    31,0,(short)(frameTable[31][2]*3),frameTable[31][1],frameTable[31][2],0,0,
	    31,0,(short)(frameTable[31][2]<<2),frameTable[31][1],frameTable[31][2],0,0,
	    31,0,(short)(frameTable[31][2]*5),frameTable[31][1],frameTable[31][2],0,0,
	    32,0,0,frameTable[32][1],frameTable[32][2],0,0,
	    32,0,frameTable[32][2],frameTable[32][1],frameTable[32][2],0,0,
	    32,0,(short)(frameTable[32][2]+frameTable[32][2]),frameTable[32][1],frameTable[32][2],0,0,
	    32,0,(short)(frameTable[32][2]*3),frameTable[32][1],frameTable[32][2],0,0,
	    33,0,0,frameTable[33][1],frameTable[33][2],0,0,
	    33,0,frameTable[33][2],frameTable[33][1],frameTable[33][2],0,0,
	    33,0,(short)(frameTable[33][2]+frameTable[33][2]),frameTable[33][1],frameTable[33][2],0,0,
	    33,0,(short)(frameTable[33][2]*3),frameTable[33][1],frameTable[33][2],0,0,
	    34,0,0,29,29,0,0,
	    35,0,0,frameTable[35][1],frameTable[35][2],0,0,
	    35,0,frameTable[35][2],frameTable[35][1],frameTable[35][2],0,0,
	    35,0,(short)(frameTable[35][2]+frameTable[35][2]),frameTable[35][1],frameTable[35][2],0,0,
	    35,0,(short)(frameTable[35][2]*3),frameTable[35][1],frameTable[35][2],0,0,
	    35,0,(short)(frameTable[35][2]<<2),frameTable[35][1],frameTable[35][2],0,0,
	    35,0,(short)(frameTable[35][2]*5),frameTable[35][1],frameTable[35][2],0,0,
	    36,0,0,frameTable[36][1],frameTable[36][2],0,0,
	    36,0,frameTable[36][2],frameTable[36][1],frameTable[36][2],0,0,
	    36,0,(short)(frameTable[36][2]+frameTable[36][2]),frameTable[36][1],frameTable[36][2],0,0,
	    36,0,(short)(frameTable[36][2]*3),frameTable[36][1],frameTable[36][2],0,0,
	    36,0,(short)(frameTable[36][2]<<2),frameTable[36][1],frameTable[36][2],0,0,
	    36,0,(short)(frameTable[36][2]*5),frameTable[36][1],frameTable[36][2],0,0,
	    37,0,0,frameTable[37][1],frameTable[37][2],0,0,
	    37,0,frameTable[37][2],frameTable[37][1],frameTable[37][2],0,0,
	    37,0,(short)(frameTable[37][2]+frameTable[37][2]),frameTable[37][1],frameTable[37][2],0,0,
	    37,0,(short)(frameTable[37][2]*3),frameTable[37][1],frameTable[37][2],0,0,
	    38,0,0,frameTable[38][1],frameTable[38][2],0,0,
	    38,0,frameTable[38][2],frameTable[38][1],frameTable[38][2],0,0,
	    38,0,(short)(frameTable[38][2]+frameTable[38][2]),frameTable[38][1],frameTable[38][2],0,0,
	    39,0,0,frameTable[39][1],frameTable[39][2],0,0,
	    39,0,frameTable[39][2],frameTable[39][1],frameTable[39][2],0,0,
	    39,0,(short)(frameTable[39][2]+frameTable[39][2]),frameTable[39][1],frameTable[39][2],0,0,
	    40,0,0,frameTable[40][1],frameTable[40][2],0,0,
	    59,0,0,176,20,0,0,
	    58,0,19,2,2,0,0,
	    58,2,19,2,2,0,0,
	    60,0,0,11,9,0,0,
	    60,0,9,11,9,0,0,
	    60,0,18,11,9,0,0,
	    60,0,27,11,9,0,0,
	    60,0,36,11,9,0,0,
	    60,0,45,11,9,0,0,
	    60,0,0,11,9,0,0,
	    60,0,9,11,9,0,0,
	    60,0,18,11,9,0,0,
	    60,0,27,11,9,0,0,
	    60,0,36,11,9,0,0,
	    60,0,45,11,9,0,0,
	    44,0,0,frameTable[44][1],frameTable[44][2],0,0,
	    44,0,frameTable[44][2],frameTable[44][1],frameTable[44][2],0,0,
	    44,0,(short)(frameTable[44][2]+frameTable[44][2]),frameTable[44][1],frameTable[44][2],0,0,
	    45,0,0,frameTable[45][1],frameTable[45][2],0,0,
	    45,0,frameTable[45][2],frameTable[45][1],frameTable[45][2],0,0,
	    45,0,(short)(frameTable[45][2]+frameTable[45][2]),frameTable[45][1],frameTable[45][2],0,0,
	    46,0,0,frameTable[46][1],frameTable[46][2],0,0,
	    59,176,0,44,20,0,0,
	    61,0,0,16,16,0,0,
	    61,0,16,16,16,0,0,
	    61,0,32,16,16,0,0,
	    61,0,48,16,16,0,0,
	    62,0,0,12,12,0,0,
	    62,0,12,12,12,0,0,
	    62,0,24,12,12,0,0,
	    62,0,36,12,12,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    0,0,0,0,0,0,0,
	    50,0,0,frameTable[50][1],frameTable[50][2],0,0,
	    50,0,frameTable[50][2],frameTable[50][1],frameTable[50][2],0,0,
	    50,0,(short)(frameTable[50][2]+frameTable[50][2]),frameTable[50][1],frameTable[50][2],0,0,
	    51,0,0,frameTable[51][1],frameTable[51][2],0,0,
	    51,0,frameTable[51][2],frameTable[51][1],frameTable[51][2],0,0,
	    51,0,(short)(frameTable[51][2]+frameTable[51][2]),frameTable[51][1],frameTable[51][2],0,0,
	    51,0,(short)(frameTable[51][2]*3),frameTable[51][1],frameTable[51][2],0,0,
	    52,0,0,frameTable[52][1],frameTable[52][2],0,0,
	    52,0,frameTable[52][2],frameTable[52][1],frameTable[52][2],0,0,
	    52,0,(short)(frameTable[52][2]+frameTable[52][2]),frameTable[52][1],frameTable[52][2],0,0,
	    53,0,0,frameTable[53][1],frameTable[53][2],0,0,
	    53,0,frameTable[53][2],frameTable[53][1],frameTable[53][2],0,0,
	    53,0,(short)(frameTable[53][2]+frameTable[53][2]),frameTable[53][1],frameTable[53][2],0,0,
	    54,0,0,20,24,0,0,
	    55,0,0,22,24,0,0,
	    56,0,0,8,12,0,0,
	    56,8,0,6,12,0,0,
	    56,14,0,8,12,0,0,
	    56,22,0,8,12,0,0,
	    56,30,0,9,12,0,0,
	    56,39,0,7,12,0,0,
	    56,0,12,8,12,0,0,
	    56,8,12,8,12,0,0,
	    56,16,12,8,12,0,0,
	    56,24,12,8,12,0,0,
	    56,32,12,4,12,0,0,
	    56,37,18,7,3,0,0,
	    57,0,0,48,40,0,0,
	    14,89,0,19,19,0,0,
	    14,89,19,19,19,0,0,
	    14,89,38,22,19,0,0,
	    14,90,58,22,19,0,0,
	    14,89,75,15,19,0,0,
	    14,105,76,15,19,0,0,
	    15,125,0,27,25,0,0,
	    15,125,26,27,25,0,0,
	    15,125,52,31,27,0,0,
	    15,125,79,31,27,0,0,
	    15,125,106,21,25,0,0,
	    15,146,106,21,25,0,0,
	    58,12,0,22,20,0,0,
	    58,34,0,16,14,0,0,
	    58,50,0,11,13,0,0,
	    58,52,13,9,8,0,0,
	    58,0,0,12,16,0,0,
	    17,0,164,39,42,0,-21,
	    17,0,206,40,48,0,-26,
	    18,0,125,29,32,0,-16,
	    18,0,157,30,30,0,-17,
	    19,0,68,25,19,0,-6,
	    19,0,87,25,21,0,-7,
	    19,0,108,26,24,0,-14,
	    19,0,132,26,33,0,-17
};

    /////////////////////
    // SOUND SUBSYSTEM //
    /////////////////////

    public static Sound[] sounds;

    /**
     * Hold sound indexes, with -1 meaning none; musicPlaying and effectPlaying record the last
     * sound started, not whether it is still sounding.
     */
    public static int musicPlaying;
    public static int effectPlaying;
    /**
     * queuedMusic starts next and nextMusic follows it, so at most two music requests wait at
     * once.
     */
    public static int queuedMusic;
    public static int nextMusic; // next in queue

    // 0 = effect played at once, 1 = music that goes to the queue
    public static byte[] soundKinds =
	{
	    // SAME ORDER AS IN soundFiles[]
	    0,
	    1,
	    1,
	    1,
	    1,
	    1,
	    1,
	    1,
	    1,
	    1,
	    0,
	    0
	};

    /**
     * Index i lines up with soundKinds[i] and sounds[i], and the extension picks the format in
     * loadSounds.
     */
    public final static String[] soundFiles =
	{
	    "0.ott",
	    "1.wav",
	    "2.wav",
	    "3.wav",
	    "4.wav",
	    "5.wav",
	    "6.wav",
	    "7.wav",
	    "8.wav",
	    "9.wav",
	    "10.ott",
	    "11.ott",
	};

    public static void loadAll()
    {	    
	// Sounds load first, so a failure in loadImages that blocks in showError happens after the
	// sound state is already reset.
	loadSounds();
	loadImages();
    }

    /**
     * Reads the length of both arrays, so it throws NullPointerException if loadAll has not run;
     * it keeps the arrays and only clears their entries.
     */
    public static void unload()
    {
	for (int i = 0; i < sounds.length; ++i)
	    sounds[i] = null;
	for (int i = 0; i < images.length; ++i)
	    images[i] = null;
	
	System.gc();
    }
    
    /**
     * On full success loadProgress rises by 2 for the setup steps plus 2 per name, which is 2 +
     * 2*63 = 128. A skipped '*' name still adds 2, so the total stays the same.
     */
    public static void loadImages()
    {
	try
	{
	    byte[] tmpImg = Assets.readFile("mhun.png");
	    MainGame.resultImage =
		Image.createImage(tmpImg,0,tmpImg.length);
	    tmpImg = Assets.readFile("mscope.png");
	    MainGame.levelImage = 
		Image.createImage(tmpImg,0,tmpImg.length);
	}
	catch (Exception e)
	{
		// A failure with these two standalone images is only printed, and loading carries on with
		// the table images.
		e.printStackTrace();
	}
	MainGame.loadProgress++;
	prepare();
	MainGame.loadProgress++;
	// Sized from imageNames so each index i maps straight to imageNames[i].
	images = new Image[imageNames.length];
	try
	{
	    for (int i = 0; i < imageNames.length; i++)
	    {
		if (imageNames[i].charAt(0) == '*')
		{
		    // compareTo returning 0 means the device name equals the string exactly.
		    if ((GameView.deviceName.compareTo("Nokia3650")==0) ||
			(GameView.deviceName.compareTo("Nokia7650")==0)   )
		    {
			// names marked with '*' are skipped on these devices
			MainGame.loadProgress+=2;
			continue;
		    }
		    // substring(1) drops the leading '*' before the file is read.
		    byte[] imageBytes =  Assets.readFile(imageNames[i].substring(1));
		    MainGame.loadProgress++;
		    // With null bytes images[i] stays null; a later drawFrame on such a frame throws
		    // inside its try and only prints the trace.
		    if (imageBytes != null)
			images[i] = Image.createImage(imageBytes,0,imageBytes.length);
		    MainGame.loadProgress++;
		}
		else
		{
		    byte[] imageBytes =  Assets.readFile(imageNames[i]);
		    MainGame.loadProgress++;
		    if (imageBytes != null)
			images[i] = Image.createImage(imageBytes,0,imageBytes.length);
		    MainGame.loadProgress++;
		}
		// The byte buffer of the image just decoded is no longer referenced here, so these calls
		// give the collector a chance to reclaim it before the next read.
		System.gc();
		System.gc();
		System.gc();
		System.gc();
	    }
	}
	catch (Exception e)
	{
	    // Any exception stops the loop and leaves the remaining entries null; showError does not
	    // return until errorShown is true, so the return is reached only after that.
	    showError();
	    e.printStackTrace();
	    return;
	}
    }

    /**
     * Shows a form titled with Assets.strings[13] and containing Assets.strings[14] on the
     * HarryBuster instance's display, then blocks the calling thread in a busy loop until
     * errorShown becomes true.
     */
    public static void showError()
    {
	System.out.println("arse");
	System.gc();
	errorForm = new Form(Assets.strings[13]);
	errorForm.append(Assets.strings[14]);
	Display.getDisplay(HarryBuster.instance).setCurrent(errorForm);
	while (!errorShown)
	{
	}
    }

    /**
     * Has no body, so the two progress steps around its call in loadImages happen one right after
     * the other.
     */
    public static void prepare()
    {
    }

    /**
     * Returns the width field of record f; an f past the last record throws
     * ArrayIndexOutOfBoundsException.
     */
    public static short getFrameWidth(int f)
    {
        return frameData[f * 7 + 3];
    }

    public static short getFrameHeight(int f)
    {
        return frameData[f * 7 + 4];
    }

    /**
     * The clip starts at (x+clipRelX, y+clipRelY) with the frame's size, and the whole image is
     * shifted so the source point (frameRelX, frameRelY) lands on that corner. For frame 21
     * (17,0,107,39,27,0,-9) at (100,50) the clip is 39x27 at (100,41) and image 17 is drawn at
     * (100,-66), so its rows 107 to 133 show. The clip is left set for the caller.
     */
    public static void drawFrame(Graphics g, int f, int x, int y)
    {
	try
	{
	    // Turns the frame number into the offset of its record.
	    f *= 7;
	    g.setClip(x + frameData[f + 5], y + frameData[f + 6],
		      frameData[f + 3], frameData[f + 4]);
	    g.drawImage(images[frameData[f]],
			x + frameData[f + 5] - frameData[f + 1],
			y + frameData[f + 6] - frameData[f + 2],
			Graphics.LEFT | Graphics.TOP);
	} catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Takes only the clip offsets and size from record f; the image comes from image and its
     * position from imageX and imageY plus the clip offsets, and it is drawn mirrored left to
     * right through DirectGraphics.
     */
    public static void drawFrameDirect(Graphics g, DirectGraphics d, int f, int x, int y, int imageX, int imageY, int width, int height, int image)
    {
	try
	{
	    f *= 7;
	    g.setClip(imageX + frameData[f + 5], y + frameData[f + 6],
		      frameData[f + 3], frameData[f + 4]);
	    d.drawImage(images[image],
			imageX + frameData[f + 5],
			imageY + frameData[f + 6],
			Graphics.LEFT | Graphics.TOP,
			DirectGraphics.FLIP_HORIZONTAL);
	} catch (Exception e) {e.printStackTrace();}
    }
    
    /////////////////////
    // SOUND SUBSYSTEM //
    /////////////////////

    public static void loadSounds()
    {
	// -1 marks that nothing has been started, which stopMusic and stopEffect check for.
	musicPlaying = -1;
	effectPlaying = -1;
	
	sounds = new Sound[soundFiles.length];
	for (int i = 0; i < soundFiles.length; ++i)
	{
	    byte[] b = Assets.readFile(soundFiles[i]);
	    // The last three characters pick the format: "1.wav" gives FORMAT_WAV, while "0.ott" and
	    // the other non-wav names give FORMAT_TONE.
	    if (soundFiles[i].substring(soundFiles[i].length() - 3)
		.compareTo("wav") == 0)
	    {
		sounds[i] = new Sound(b, Sound.FORMAT_WAV);
	    }
	    else
		sounds[i] = new Sound(b, Sound.FORMAT_TONE);
	}
	// Indexes 1 to 9 are the wav files, which are also the entries soundKinds marks as music; only
	// these get the gain set.
	for (int i=1; i <= 9; ++i)
	{
	    sounds[i].setGain( 32  );
	}
	// Empties both queue slots so playQueuedMusic has nothing to start until playSound adds music.
	queuedMusic  = -1;
	nextMusic = -1;
    }

    /**
     * && binds tighter than ||, so it returns when nothing is queued or when the current music
     * reports SOUND_PLAYING. Otherwise it starts the queued music once and moves the queue up one
     * step. For example, with queued 3, next 5 and music 2 finished, it plays 3, then sets
     * musicPlaying=3, queuedMusic=5 and nextMusic=-1. The indexes advance even when play throws.
     */
    public static void playQueuedMusic()
    {
	// just check that playing music has ended
	if (queuedMusic == -1 || musicPlaying != -1 && 
	    sounds[musicPlaying].getState() == Sound.SOUND_PLAYING)
	{
	    return;
	}
	try
	{
	    sounds[queuedMusic].play(1);
	}
	catch (Exception e) {}
	musicPlaying = queuedMusic;
	queuedMusic = nextMusic;
	nextMusic = -1;
    }

    public static void playSound(int index)
    {
	// An effect plays at once, but only if effects are not muted and no music is waiting, so
	// queued music stops new effects.
	if (soundKinds[index]  == 0 && Assets.sfxMuted == 0 
	    && queuedMusic == -1)
	{
	    try
	    {
		sounds[index].play(1);
		// Set only after play returns, so an effect that throws leaves the previous index in
		// place.
		effectPlaying = index;
	    } catch (Exception e) {}
	}
	else if (soundKinds[index] == 1 && Assets.musicMuted == 0)
	{
	    // go to queue!
	    if (queuedMusic == -1)
		queuedMusic  = index;
	    else if (nextMusic == -1)
		nextMusic = index;
	}
    }

    /**
     * Stops only the last music started and leaves musicPlaying and both queue slots unchanged, so
     * queued music can still start on the next playQueuedMusic call.
     */
    public static void stopMusic()
    {
	if (musicPlaying != -1)
	{
	    try
	    {
		sounds[musicPlaying].stop();
	    } catch (Exception e){}
	}
    }

    /**
     * Stops only the effect recorded by playSound; effectPlaying keeps its value afterwards.
     */
    public static void stopEffect()
    {
	if (effectPlaying != -1)
	{
	    try
	    {
		sounds[effectPlaying].stop();
	    } catch (Exception e){}
	}
    }

    /**
     * Each stop has its own try, so one failing sound does not keep the rest from being stopped;
     * the queue and index fields are left unchanged.
     */
    public static void stopAllSounds()
    {
	for (int i = 0; i < sounds.length; ++i)
	{
	    try
	    {
		sounds[i].stop();
	    } catch (Exception e) {}
	}
    }
}
