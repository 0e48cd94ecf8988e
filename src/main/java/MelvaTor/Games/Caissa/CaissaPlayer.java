package MelvaTor.Games.Caissa;

import MelvaTor.Games.common.GameBoard;
import MelvaTor.Games.common.GamePlayer;
import MelvaTor.Games.common.Sequence;

import java.awt.Panel;

public class CaissaPlayer extends GamePlayer {
// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
// This class is the javabean that shows up in a Java-enabled web browser.
// It can also be run as an applet.
// >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

  /** The serialized form of the computer-player of a side.
    * Stub class. Caissa doesn't have an
    * implemented Computer Player.
    */
  public static class COMClassObject {}

  /** Name of the game, used as info on what game is played.
    */
  public String getAppletSubInfo() {
    return "Caissa ";
  }

  /** Constructor registers the allowed hosts. */
  public CaissaPlayer() {
    // Servers that may provide downloadable game parameters
    // next to the players' server.
    addAllowedHost("http://www.codecup.nl/");
    addAllowedHost("http://archive.codecup.nl/");
    addAllowedHost("http://www.gamehost.example/");
    addAllowedHost("http://www.gamehost-two.example/");
    addAllowedHost("http://members.provider.example/gamepages/");
  }

  protected GameBoard createGameBoard(Sequence theSequence) {
    return new CaissaBoard(theSequence, this);
  } // end createGameBoard
  
  protected Panel makeMoveFieldPanel() {
      // Hide move field panel
      return null;
  }
} // end public class CaissaPlayer
