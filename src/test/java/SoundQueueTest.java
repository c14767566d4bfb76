/*
 * Drives GameAssets.playSound and playQueuedMusic and checks their static fields. Music ids 1 and
 * 2 fill two queue slots and 3 is dropped; effect 10 is not played at first. The muted flags in
 * Assets block music and effects, and stay set after the test.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundQueueTest {

    @Test
    public void musicQueuesTwoDeepAndEffectsAndMutedKindsAreDropped() {
        GameAssets.loadSounds();
        GameAssets.playSound(1);
        GameAssets.playSound(2);
        GameAssets.playSound(3);
        assertEquals(1, GameAssets.queuedMusic);
        assertEquals(2, GameAssets.nextMusic);
        GameAssets.playSound(10);
        assertEquals(-1, GameAssets.effectPlaying);

        // Each call moves the queue up: queuedMusic starts playing, nextMusic moves into
        // queuedMusic and nextMusic empties to -1.
        GameAssets.playQueuedMusic();
        assertEquals(1, GameAssets.musicPlaying);
        assertEquals(2, GameAssets.queuedMusic);
        assertEquals(-1, GameAssets.nextMusic);
        GameAssets.playQueuedMusic();
        assertEquals(-1, GameAssets.queuedMusic);

        Assets.musicMuted = 1;
        GameAssets.playSound(4);
        assertEquals(-1, GameAssets.queuedMusic);
        Assets.sfxMuted = 1;
        GameAssets.playSound(10);
        assertEquals(-1, GameAssets.effectPlaying);
        Assets.sfxMuted = 0;
        // With sfx unmuted again, the same effect 10 now plays, although musicMuted is still 1.
        GameAssets.playSound(10);
        assertEquals(10, GameAssets.effectPlaying);
    }
}
