/*
 * Wraps MediaActionSound, created only on API 16 and later, and publishes the two sound ids to
 * play in static fields. On older systems the wrapper holds nothing and both ids stay -1.
 */
package com.draratro.motionshot.record;

import android.media.MediaActionSound;
import android.os.Build;

public final class ShutterSound
{
    private MediaActionSound sound = null;
    
    public static int focusSoundId = -1;
    public static int shutterSoundId = -1;
    
    public ShutterSound()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            sound = new MediaActionSound();
            focusSoundId = MediaActionSound.START_VIDEO_RECORDING;
            shutterSoundId = MediaActionSound.STOP_VIDEO_RECORDING;
        }
        else
        {
            sound = null;
        }
    }
    
    public final void release()
    {
        if(sound != null)
        {
            sound.release();
            sound = null;
        }
    }
    
    /**
     * No-op when the platform lacked MediaActionSound or release has already run.
     */
    public final void playSound(int soundId)
    {
        if(sound != null)
        {
            sound.play(soundId);
        }
    }
}
