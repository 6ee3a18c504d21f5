import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI resources (/snd/ID.mid) through the host's media players. A host with no
 * sound device fails quietly.
 */
public final class SoundPlayer {
  /** Every player started and not yet stopped. */
  static Vector players = new Vector();

  /** Starts music track, looping loopCount times (-1: forever); it becomes Display2.currentMusic. */
  public void play(int track, int loopCount) {
    // Set before starting, so it names the track even when the player fails to start.
    Display2.currentMusic = track;
    start(track, loopCount);
  }

  public void playEffect(int id) {
    // Effects play once.
    start(id, 1);
  }

  public static void stopAll() {
    for (int i = 0; i < players.size(); i++) {
      ((Player) players.elementAt(i)).close();
    }
    // Closed players are dropped, so the list is empty after this.
    players.removeAllElements();
  }

  /**
   * Nothing is stopped first: a new player plays over any still playing until stopAll.
   */
  private static void start(int id, int loopCount) {
    try {
      Player player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/snd/" + id + ".mid"),
          "audio/midi");
      // Added before setLoopCount and start, so stopAll also closes a player that failed to start.
      players.addElement(player);
      player.setLoopCount(loopCount);
      player.start();
    } catch (Exception e) {
      System.out.println("sound " + id + ": " + e);
    }
  }
}
