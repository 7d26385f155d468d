/*
 * Loads two short clips into a SoundPool kept in static fields and plays them by type constant.
 * The first getInstance call builds the instance, which loads the card flip clip and one of eight
 * laugh clips picked at random; release frees the pool and clears the instance, so a later
 * getInstance builds a new pool and may pick another laugh.
 */
package com.norroza.PishpirikOnline.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.norroza.PishpirikOnline.PishtiApplication;
import com.norroza.PishpirikOnline.R;

public class Sounds {
    /**
     * Type constants accepted by play; any other value makes play throw IllegalArgumentException.
     */
    public static final int CARD_FLIP_SOUND = 1;
    public static final int RANDOM_GIRL_LAUGH = 2;

    private static final String TAG = "Sounds";
    private static Sounds instance;

    private static SoundPool soundPool;
    private static int cardFlipSoundId;
    private static int randomGirlLaugh;

    private Sounds(Context context) {
        // At most five streams play at once, routed to the music stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        cardFlipSoundId = soundPool.load(context, R.raw.card_flip_sound, 1);

        // nextInt(8) returns 0 to 7, one index per entry below.
        int randomNumber = PishtiApplication.randomGenerator.nextInt(8);
        int[] sounds = {
                R.raw.random_girl_laugh_01,
                R.raw.random_girl_laugh_02,
                R.raw.random_girl_laugh_03,
                R.raw.random_girl_laugh_04,
                R.raw.random_girl_laugh_05,
                R.raw.random_girl_laugh_06,
                R.raw.random_girl_laugh_07,
                R.raw.random_girl_laugh_08,
        };
        randomGirlLaugh = soundPool.load(context, sounds[randomNumber], 1);
    }

    public static Sounds getInstance(Context context) {
        if (instance == null) {
            synchronized (Sounds.class) {
                instance = new Sounds(context);
            }
        }

        return instance;
    }

    public static void release() {
        if (soundPool != null) {
            soundPool.unload(cardFlipSoundId);
            soundPool.release();
            soundPool = null;
        }

        instance = null;
    }

    public void play(int soundType) {
        switch (soundType){
            case CARD_FLIP_SOUND:
                // Full left and right volume, priority 5, loop 0 so the clip plays once.
                soundPool.play(cardFlipSoundId, 1, 1, 5, 0, 0);
                break;
            case RANDOM_GIRL_LAUGH:
                soundPool.play(randomGirlLaugh, 1, 1, 5, 0, 0);
                break;
            default:
                throw new IllegalArgumentException("Incorrect sound type!");
        }
    }
}
