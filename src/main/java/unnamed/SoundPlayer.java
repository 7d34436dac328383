package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music, /sound/N.mid, played through MMAPI one track at a time: looped as asked
 * (-1 for ever), muted or not, at a level 0..90. Where the phone can't play it the game goes on
 * silently.
 */
public final class SoundPlayer {
    /** The track playing and its loop count; -1 when none is. */
    public int track = -1;
    public int loops;
    private Player player;
    private boolean muted;
    private int level;

    /** Plays a track (a negative one only stops). */
    public final void play(int track, int loops) {
        // Stopping first keeps at most one player open, and it resets track to -1, so track and
        // loops are set after it.
        stop();
        this.track = track;
        this.loops = loops;
        if (track < 0) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/sound/" + track + ".mid");
            // getResourceAsStream gives null for a missing file, and createPlayer then throws,
            // which the catch turns into silence.
            this.player = Manager.createPlayer(in, "audio/midi");
            this.player.realize();
            // MMAPI refuses a loop count on a started player, so it is set before start; -1 loops
            // for ever.
            this.player.setLoopCount(loops);
            applyVolume();
            this.player.start();
        } catch (Exception e) {
            GameUtil.log("no music " + track + ": " + e);
            // On failure track and loops keep the values asked for while isPlaying() is false.
            this.player = null;
        }
    }

    /** Stops the music. */
    public final void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
        this.track = -1;
    }

    public final void setMuted(boolean mute) {
        this.muted = mute;
        applyVolume();
    }

    public final void setLevel(int level) {
        this.level = level;
        applyVolume();
    }

    /** Whether the level is above 0. */
    public final boolean hasLevel() {
        return this.level > 0;
    }

    /** Whether a track is playing. */
    public final boolean isPlaying() {
        return this.player != null;
    }

    /**
     * With no player the setters only store mute and level, and the next play applies them. A
     * player without a VolumeControl plays at its own default.
     */
    private void applyVolume() {
        if (this.player != null) {
            VolumeControl volume = (VolumeControl) this.player.getControl("VolumeControl");
            if (volume != null) {
                volume.setMute(this.muted);
                volume.setLevel(this.level);
            }
        }
    }
}
