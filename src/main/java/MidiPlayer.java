import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/** Midi Audio Player */
public final class MidiPlayer implements PlayerListener {
  // Paths to MIDIs
  private String [] paths = null;

  private byte [][] midiData = null;


  // Player class for Midi playback
  private Player player;

  // True when playing once, false when looping endlessly
  private boolean playingOnce = true;

  // Current loaded soundtrack
  public static int currentTrack = -1;

  // Volume level
  private static int volume = 100;

  // Current state
  
  public int state;

  // Track last requested for endless looping
  private int loopTrack = -1;

  /** Constructor */
  public MidiPlayer() {
  }

  /** Constructor
   * @param soundtracks Array of track names for use by player
   */
  public MidiPlayer(String[] soundtracks) {
    load(soundtracks);
  }

  /** Load list of tracks for use
   * @param soundtracks Array of strings of Midi resource files (without the .mid extension)
   * @return Whether or not the playlist was loaded successfully
   */
  public final synchronized boolean load(final String[] soundtracks) {
    // A null array throws here, outside the try, so the caller gets the exception rather than a
    // false result.
    int trackCount = soundtracks.length;
    try {
      paths = new String[trackCount];
      // Format path for each track
      for (int i=0; i<trackCount; i++) {
        paths[i] = "/" + soundtracks[i] + ".mid";
      }

      midiData = new byte[trackCount][];
      for (int i=0; i < trackCount; i++) {
        try {
          // A failure for one track leaves only that slot unset; the other tracks still load and
          // the method still returns true.
          midiData[i] = readResource(paths[i]);
        } catch (Exception e) { /* ignore */ }
      }
      }
    catch (Exception e) {
      return false;
      }
      return true;
    }

  /** Create Player instance for specified track
   * @param index Index of track to create player for
   * @return True if the player was initialized correctly, false for an exception
   */
  public final synchronized boolean createPlayer(final int index) {
    try {

      // Open stream to resource
	InputStream stream = openStream(index);

      //Create new player
      player = Manager.createPlayer(stream, "audio/midi");

      //Initialize the player
      try {
        // Each setup step below ignores its own failure, so true only means the player object was
        // created.
        player.realize();
      }
      catch (Exception e) { ; }

      // Prefetch the player
      try {
        player.prefetch();
      }
      catch (Exception e) { ; }

      // Register listener
      try {
        player.addPlayerListener(this);
      }
      catch (Exception e) { ; }

      try {
        stream.close();
      }
      catch (Exception e) { ; }
      Thread.yield();
    }
    catch (Exception e) {
      return false;
    }
    return true;
  }

  /** Play a MIDI file
   * @param index Index of track to play
   * @param loops Number of times to loop the track (set to -1 to loop endlessly)
   * @return Whether or not the track was successfully played
   */
  private synchronized boolean play(final int index, final int loops) {
    try {
      //Stop playing current track
      stop();

      //If there is no current player or it's new, create a new one
      if ((null == player) || ((Player.STARTED != getState()) && (Player.PREFETCHED != getState())) ) {
        if (! createPlayer(index)) {
          // Could not create player
          return false;
        }
      }

      //Set volume
      setVolume(volume);

      // Set to loop forever if needed
      player.setLoopCount(loops);

      //Start the player
      player.start();

      //Set the volume
      setVolume(volume);

      //Remember state
      state = Player.STARTED;
      // currentTrack is static and is shared by every MidiPlayer instance.
      currentTrack = index;
    }
    catch (Exception e) {
      stop();
      return false;
    }

    return true;
  }

  /** Stop the player */
  public final synchronized void stopPlayback() {
    stop();
  }

  /** Stop the player */
  public final synchronized void stop() {
    try {
      // If the player exists then release it, also when its start failed
      if (null != player) {

        // Stop playback if started
        if (Player.STARTED == getState()) {
          try {
            player.stop();
          }
          catch (Exception e) {}
        }

        try {
          player.removePlayerListener(this);
        }
        catch (Exception e) {}

        try {
          player.deallocate();
        }
        catch (Exception e) {}

        // Close the player
        try {
          player.close();
        }
        catch (Exception e) {}

        // Remove the player
        player = null;

        // Remember state
        state = 0;
      }
    }
    catch (Exception e) { }
  }

  /** Get the player state
   * @return State of the player, 0 if there is no player
   */
  public final int getState() {
    // This is the last recorded state, which can differ from the player's own current state.
    return ((null == player) ? 0 : state);
  }

  /** Set the player volume
   * @param vol Volume level
   */
  public final synchronized void setVolume(final int vol) {
    try {
      // Set volume
      volume = vol;
      if (null != player) {
        ((VolumeControl) player.getControl("VolumeControl")).setLevel(vol);
      }
    }
    catch (Exception e) { }
  }

  /** Play track once
   * @param index Index of track to play
   * @return True if success, otherwise false for an exception
   */
  public final boolean playOnce(final int index) {
    // Mark a single play
    playingOnce = true;

    // Play only once
    return play(index, 1);
  }

  /** Play track forever
   * @param index Index of track to play
   * @return True if success, otherwise false for an exception
   */
  public final boolean playLoop(final int index) {
    // Remember the requested track
    loopTrack = index;
    // Mark an endless loop
    playingOnce = false;

    // Loop endlessly
    return play(loopTrack, -1);
  }

  /** Implementation for playerUpdate method of PlayerListener interface
   * @param source Sender of event
   * @param eventType Event to take action on
   * @param eventData Data for event
   */
  public final void playerUpdate(Player source, final String eventType, final Object eventData) {
    try {
      // A track played once has reached its end
      if (eventType == END_OF_MEDIA && playingOnce) {
        // A finished single play is marked PREFETCHED; endless loops never reach this branch.
        state = Player.PREFETCHED;
      }
    }
    catch (Exception e) { }
  }

  /** Read a resource into a byte array
   * @param resName Name of resource
   * @return Resulting byte array
   */
  private byte[] readResource(final String resName) {
    // A missing resource gives null here; the read and the close then fail inside their own
    // catches, so the track loads as an empty array.
    InputStream is = getClass().getResourceAsStream(resName);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    int read = 0;
    // Data is copied in 1024-byte chunks, so a 2500-byte file is read as 1024, 1024 and then 452
    // bytes.
    byte[] buff = new byte[1024];
    try {
      while ((read = is.read(buff)) != -1) baos.write(buff, 0, read);
    }
    catch (Exception e) { }

    try {
      is.close();
    }
    catch (Exception e) { }

    return baos.toByteArray();
  }

  /** Open the loaded data of a track as an InputStream
   * @param index Index of the track to open
   * @return Stream over the track data
   */
  private InputStream openStream(final int index) {
    // An unset slot makes this constructor throw, and createPlayer then reports false.
    return new ByteArrayInputStream(midiData[index]);
  }
}
