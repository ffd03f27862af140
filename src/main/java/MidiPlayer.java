/*
 * Plays MIDI resources through one shared MMAPI Player. play calls create on the static instance
 * and then starts playback. create first stops and closes any earlier player, then loads the
 * resource, realizes, prefetches, sets the volume to 100 and applies the loop count. release
 * closes the player and clears the field, and failures only print a console line with the path.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer
{
   public static Player player;
   public static MidiPlayer instance;

   public MidiPlayer() {
   }

   public void create(final String path, final int loopCount) {
      try {
         // Closing the earlier player first means only one Player holds audio resources at a time.
         if ( MidiPlayer.player != null ) {
            MidiPlayer.player.stop();
            MidiPlayer.player.close();
            MidiPlayer.player = null;
         }
         MidiPlayer.player = Manager.createPlayer(this.getClass().getResourceAsStream(path), "audio/midi");
         // getControl needs a realized player, so realize must come before it; prefetch then
         // readies playback so that start can begin quickly.
         MidiPlayer.player.realize();
         MidiPlayer.player.prefetch();
         final VolumeControl volumeControl = (VolumeControl)MidiPlayer.player.getControl("VolumeControl");
         volumeControl.setLevel(100);
         // MMAPI treats -1 as endless looping and rejects 0 with IllegalArgumentException, which
         // the catch below reports.
         MidiPlayer.player.setLoopCount(loopCount);
      }
      catch ( Exception e ) {
         System.out.println(new StringBuffer().append("erro CreateMidi:").append(path).toString());
      }
   }

   public static void play(final String path, final int loopCount) {
      try {
         MidiPlayer.instance.create(path, loopCount);
         // If create failed, player may be null or only partly set up here, and the resulting
         // exception is reported as a PlayMidi error.
         MidiPlayer.player.start();
      }
      catch ( Exception e ) {
         System.out.println(new StringBuffer().append("erro PlayMidi:").append(path).toString());
      }
   }

   public static void release() {
      try {
         // With no player, the NullPointerException is swallowed, so release does nothing.
         MidiPlayer.player.close();
         MidiPlayer.player = null;
      }
      catch ( Exception ex) {
            }
   }

   static {
      // The shared instance is created when the class loads, so play can be called without
      // constructing anything.
      MidiPlayer.instance = new MidiPlayer();
   }
}
