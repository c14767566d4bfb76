package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Stand-in for the phone's sound device (the Nokia UI API's Sound), which no registry serves:
 * only the members this game calls. WAV data plays through MIDP's media Manager; tone
 * sequences have no player here and stay silent. Where no audio device exists the sound
 * plays nothing and never reports playing.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private Player player;

    public Sound(byte[] data, int type) {
        if (type != FORMAT_WAV || data == null) {
            return;
        }
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            player.realize();
        } catch (Throwable e) {
            player = null;
        }
    }

    public void setGain(int gain) {
        // The gain runs 0-255; MIDP volume runs 0-100.
        try {
            javax.microedition.media.control.VolumeControl volume =
                (javax.microedition.media.control.VolumeControl) player.getControl("VolumeControl");
            volume.setLevel(gain * 100 / 255);
        } catch (Throwable e) {
        }
    }

    public int getState() {
        return player != null && player.getState() == Player.STARTED ? SOUND_PLAYING : SOUND_STOPPED;
    }

    // loop 0 repeats for ever, as on the phone.
    public void play(int loop) {
        if (player == null) {
            return;
        }
        try {
            player.stop();
            player.setMediaTime(0);
            player.setLoopCount(loop == 0 ? -1 : loop);
            player.start();
        } catch (Throwable e) {
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Throwable e) {
        }
    }
}
