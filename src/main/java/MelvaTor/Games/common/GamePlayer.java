/*
 * Shows a recorded board game as an applet with a board, move number, side-to-move image, status
 * line, move list, flip box, playback buttons and a scrolling comment line. The display is built
 * once by getAllStuffAtTheStart, either directly or from start. Buttons and list clicks do not
 * change the sequence themselves: they write one-byte control codes into a pipe. A background
 * thread started in start() reads those codes in run() and calls the matching Sequence or
 * GameBoard method. setMove, setStatus and setComment update the display, texts come from a
 * two-language table chosen by the "language" parameter, and subclasses supply the board through
 * createGameBoard.
 */
package MelvaTor.Games.common;

import MelvaTor.awt.ImageButton;
import MelvaTor.awt.ScrollLabel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Polygon;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Runnable because run() is the body of the thread that consumes control codes from the pipe, so
 * sequence changes happen off the AWT event thread.
 */
public abstract class GamePlayer extends Applet implements Runnable {

	public static class COMClassObject {
	}

    /**
     * Set true only as the last step of getAllStuffAtTheStart; until then paint shows the loading
     * text and start builds the layout first.
     */
    private boolean allTheStuffGotten = false;

	/**
	 * Null until getAllStuffAtTheStart runs; getParameterInfo, getAppletInfo and setSideImage
	 * dereference it, so they need the layout built first.
	 */
	protected GameBoard theBoard;
	/**
	 * Created before the board because createGameBoard receives it; the run thread and
	 * makeMoveListPanel both work on this same instance.
	 */
	protected Sequence moveSequence;
	// The current ply and player is to (not) move,
	// Int's are helpful for doing arithmetic.
	protected int currentPlayer, currentPly;
	/**
	 * Holds trimmed, lower-cased URL prefixes, filled by the constructor through initAllowedHosts.
	 */
	private Vector allowedHosts;

	// Message codes
	private static final int SEQCTRL_REPLAY = 0;
	/**
	 * These codes double as indexes into sequencerControls: action writes a pressed button's array
	 * index straight into the pipe, so each button must sit at the slot of its own code.
	 * makeSequencerControls fills slots 1 to 6 only, so code 0 (replay) is written only by start.
	 */
	private static final int SEQCTRL_RESUME = 1;
	private static final int SEQCTRL_SUSPEND = 2;
	private static final int SEQCTRL_STEPBACK = 3;
	private static final int SEQCTRL_STEPFORW = 4;
	private static final int SEQCTRL_FIRST = 5;
	private static final int SEQCTRL_LAST = 6;
	/**
	 * Sizes the button array to slots 0 to 6, one per code above.
	 */
	private static final int SEQCTRLS_COUNT = 7;
	private ImageButton[] sequencerControls = new ImageButton[SEQCTRLS_COUNT];
	private ImageButton playButton;
	/**
	 * Kept outside the button index range so it cannot collide with a button code;
	 * PipedOutputStream.write(int) sends only the low byte, so every code must stay within 0 to
	 * 255 to be read back unchanged.
	 */
	private static final int SEQCTRL_MOVELIST = 100;
	private List moveList = null;
	/**
	 * Time in milliseconds of the last selection made by setMoveList; handleEvent ignores list
	 * selections that arrive within 250 ms of it.
	 */
	private long internalMoveListSelectTime;
	/**
	 * Stays null if makeMoveFieldPanel is overridden to build no label, which is why setMove
	 * checks it.
	 */
	private Label moveField = null;
	private ImageButton sideImage;
	private Label statusField;
	private ScrollLabel commentField;
	/**
	 * setPlayButton swaps the Play and Hold buttons in and out of this panel at component index 0.
	 */
	protected Panel controlsPanel;
	private Panel extraPanel;
	private Checkbox flipBoardBox;
	protected Font labelFont;

	// Colors for the buttons.
	protected static final int BUTMAINCOLOR = 0;
	/**
	 * The BUT* constants index buttonColor; setupButtonColors must fill it before any sequencer
	 * button is drawn.
	 */
	protected static final int BUTLIGHTCOLOR = 1;
	protected static final int BUTDARKCOLOR = 2;
	protected static final int BUTTEXTCOLOR = 3;
	protected static final int BUTCOLORCNT = 4;
	protected Color[] buttonColor = new Color[BUTCOLORCNT];

	// Multilingualism
	private static final int LANG_EN = 0;
	private static final int LANG_NL = 1;
	/**
	 * Row index into translations; LANG_EN unless the "language" parameter equals NL in any letter
	 * case.
	 */
	private int currentLang = LANG_EN;
	/**
	 * Stays null when no browser window can be obtained, which turns showMoveString into a no-op.
	 */
	private JSObject JSWindow = null;

	public static final int TRANS_WHITE = 0;
	public static final int TRANS_BLACK = 1;
	public static final int TRANS_PLAY = 2;
	public static final int TRANS_PLAYING = 3;
	public static final int TRANS_HOLD = 4;
	public static final int TRANS_HELD = 5;
	public static final int TRANS_MOVE = 6;
	public static final int TRANS_TOMOVE = 7;
	public static final int TRANS_MOVENRS = 8;
	public static final int TRANS_FLIP = 9;
	public static final int TRANS_LOADING = 10;
	/**
	 * Rows are indexed by language and columns by the TRANS_ constants, so both rows must keep the
	 * same 11 entries in the same order; getTranslation(String) also maps an English text back to
	 * its column through the English row.
	 */
	public static final String[][] translations = new String[][] {
		// English
		{"White", "Black",
		 "Play", "Playing...", "Hold", "Held",
		 "Move", " to move",
		 "move nrs", "flip board",
		 "Please wait, loading applet..."},
		// Dutch
		{"Wit", "Zwart",
		 "Speel", "Spelend...", "Stop", "Gestopt",
		 "Zet", " aan zet",
		 "zet nrs", "draai bord",
		 "Even wachten aub, applet wordt geladen..."}};

	// Internal communcation pipes & thread
	private PipedInputStream inPipe;
	/**
	 * Both pipe ends and the thread are created fresh in each start() and closed or stopped in
	 * stop().
	 */
	private PipedOutputStream outPipe;
	private Thread mainThread;

	//------------------------------------------------------------------------
	/**
		Creates the game board that plays the given move sequence.
	*/
	protected abstract GameBoard createGameBoard(Sequence theSequence);

	//------------------------------------------------------------------------
	public String[][] getParameterInfo() {
		// Returns information on the parameters of this applet,
		// extended with those of getParameterSubInfo().
		String[][] playerInfo = {
			{"<player>_Setup", "string", "starting position of <player> (default: for regular play)"},
			{"language", "string", "display language ; values EN, NL (default: EN)"},
			{"startupAction", "string", "'Hold' (default), 'Play' or 'GotoEnd'"},
			{"startupMove", "string", 
			 new StringBuffer("the move (param name) the game-sequence starts with (default: '")
			 .append(theBoard.getPlayerName(0))
			 .append("_1')")
			 .toString()},
			{"<player>_<move>", "string", "the moves of the game; one param for every ply"},
			{"<player>_<move>_comment", "string", "comment on the specified ply"},
			{"FinalComment", "string", "comment on the end position"},
			{"EndMessage", "string", "short status of the end position (default: '<player> to move')"},
			{"TipTime", "integer", "time in milliseconds to wait for the tip to appear (default: 2000 = 2 seconds)"},
			{"PlaySpeed", "number", "wait between moves in tenth of seconds ; values 0,..,100 (default: 10)"}
		};
		// Builds the list from theBoard's player name, so the board must exist. With the ten base
		// rows and, for example, three subclass rows, info gets 13 rows, with the subclass rows at
		// indexes 10 to 12.
		int piLen = playerInfo == null ? 0 : playerInfo.length;
		String[][] subInfo = getParameterSubInfo();
		int siLen = subInfo == null ? 0 : subInfo.length;
		String[][] info;
		// Without subclass rows the base array is returned as is, with no copy.
		if (siLen == 0) {
			info = playerInfo;
		} else {
			info = new String[piLen + siLen][];
			for (int p = 0; p < piLen; p++) {
				info[p] = playerInfo[p];
			}
			for (int p = 0; p < siLen; p++) {
				info[piLen + p] = subInfo[p];
			}
		}
		return info;
	}

	//------------------------------------------------------------------------
	public String[][] getParameterSubInfo() {
		// Default adds nothing; a subclass returning null or an empty array leaves only the base
		// rows.
		return null;
	}

	//------------------------------------------------------------------------
	public String getAppletInfo() {
		// Returns information on the subclass of this applet
		StringBuffer plNames = new StringBuffer();
		// A null subclass text becomes an empty prefix in the result.
		String subInfo = getAppletSubInfo();
		// Joins all player names with " and "; names A and B give "A and B".
		for (int pl = 0; pl < GameBoard.PLAYERS; pl++) {
			if (pl > 0) {
				plNames.append(" and ");
			}
			plNames.append(theBoard.getPlayerName(pl));
		}
		return new StringBuffer(subInfo == null ? "" : subInfo)
			.append("Player v.1.3\n")
			.append("Januari 1997 (c) BoardGameWorks").append("\n\n")
			.append("It presents a game between ")
			.append(GameBoard.PLAYERS).append(" players: ")
			.append(plNames).append(".")
			.toString();
	}

	//------------------------------------------------------------------------
	public String getAppletSubInfo() {
		// Returns information on the subclass of this applet,
		// Subclasses may override.
		return null;
	}

	//------------------------------------------------------------------------
	public GamePlayer() {
		// Default constructor necessary for subclasses.
		initAllowedHosts();
	}

	//------------------------------------------------------------------------
	public void init() {
		// Initialize applet / subapplet
		currentLang = fetchParameter("language", "EN")
						.equalsIgnoreCase("NL") ? LANG_NL : LANG_EN;
		// Try to get a window reference for Javascript.
		try {
			// Throws when the applet has no JavaScript host; JSWindow then stays null and no
			// script calls are made.
			JSWindow = JSObject.getWindow(this);
		} catch (Exception noWindow) {
			// no Get, well not much we can do now...
		}
	}

	//------------------------------------------------------------------------
	/**
		Shows move string by calling a Javascript function if possible.
	*/
	public void showMoveString(String moveString) {
		// Passes the text as the single argument of the page function setMoveString; any failure
		// of the call is swallowed.
		if (JSWindow != null) {
			String[] args = new String[] {moveString};
			try {
				JSWindow.call("setMoveString", args);
			} catch (Exception e) {
				// no Call, nothing we can do..
			}
		}
	}

	//------------------------------------------------------------------------
	public String getTranslation(int what) {
		// Return translation of 'what', 
		// which is an English string specified by a TRANS_ constant.
		return translations[currentLang][what];
	}

	//------------------------------------------------------------------------
	/**
		Return translation of string 'what'.
		'what' should be an (existing) English string.
	*/
	public String getTranslation(String what) {
		// -1 means no match, and then the input text itself is returned.
		int iWhat = -1;
		// In English no lookup is needed, since the input already is the English text.
		if (currentLang != LANG_EN) {
			// Searches the English row case-insensitively, last column first; with Dutch active,
			// "black" matches column 1 and yields "Zwart".
			for (int i = translations[LANG_EN].length - 1; i >= 0; i--) {
				if (translations[LANG_EN][i].equalsIgnoreCase(what)) {
					iWhat = i;
					break;
				}
			}
		}
		return iWhat >= 0 ? translations[currentLang][iWhat] : what;
	}

	//------------------------------------------------------------------------
	/**
		Stuff which doesn't really belong in the init method but
		it would be a shame not to do it for those little bit of 
		"background drawing" delay when the layout appears.
		Else, the loader's "please wait" message isn't painted.
	*/
	public void getAllStuffAtTheStart() {
		// Outer inset for the main grid; half of it (3) is used for the status line gap and button
		// spacing.
		int margin = 6;
		// Must come before makeSequencerControls, which reads buttonColor when drawing the
		// buttons.
		setupButtonColors();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		GridBagLayout displayPanelGridbag = new GridBagLayout();
		GridBagConstraints displayPanelGbc = new GridBagConstraints();
		setLayout(gridbag);
		gbc.insets = new Insets(margin, margin, margin, margin);
		moveSequence = new Sequence();
		// A missing parameter falls back to TEMPO_DEFAULT; a value that does not parse throws, is
		// caught, and leaves the tempo unchanged.
		try {
			Sequence.setSeqPlayTempo(Integer.parseInt(
					fetchParameter("PlaySpeed", Integer.toString(
						Sequence.TEMPO_DEFAULT)).trim()));
		} catch (Exception e) { // Speed not setted then
		}
		theBoard = createGameBoard(moveSequence);
		labelFont = new Font("Helvetica", Font.PLAIN, 10);
		if (labelFont == null) {
			labelFont = new Font(getFont().getName(), Font.PLAIN, 10);
		}
		Panel tempPanel;
		// The board spans five columns, and RELATIVE height leaves the last row free for the
		// comment line.
		gbc.gridwidth = 5;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(theBoard, gbc);
		add(theBoard);
		Panel statusPanel = new Panel();
		statusPanel.setLayout(displayPanelGridbag);
		// moveFieldPanel
		tempPanel = makeMoveFieldPanel();
		// A subclass may return null here to omit the move number row.
		if (tempPanel != null) {
			displayPanelGbc.gridwidth = GridBagConstraints.REMAINDER;
			displayPanelGridbag.setConstraints(tempPanel, displayPanelGbc);
			statusPanel.add(tempPanel);
		}
		// sideImage
		tempPanel = new Panel();
		// Starts with player 0's image; setSideImage replaces it whenever setMove runs.
		sideImage = new ImageButton(theBoard.getPlayerImage(0), true);
		tempPanel.add(sideImage);
		displayPanelGbc.gridwidth = GridBagConstraints.REMAINDER;
		displayPanelGridbag.setConstraints(tempPanel, displayPanelGbc);
		statusPanel.add(tempPanel);
		statusField = new Label("", Label.CENTER);
		statusField.setFont(labelFont);
		// Only the status label stretches horizontally to the panel width.
		displayPanelGbc.weightx = 1.0;
		displayPanelGbc.fill = GridBagConstraints.HORIZONTAL;
		displayPanelGbc.insets = new Insets(margin / 2, 0, margin, 0);
		displayPanelGridbag.setConstraints(statusField, displayPanelGbc);
		statusPanel.add(statusField);
		Panel borderPanel = new Panel();
		borderPanel.setLayout(new BorderLayout());
		borderPanel.add("North", statusPanel);
		// The move list fills the middle of the side column when the factory returns a panel.
		if ((tempPanel = makeMoveListPanel()) != null) {
			borderPanel.add("Center", tempPanel);
		}
		// sequence controls panel
		extraPanel = makeExtraPanel();
		Panel flipSwitchPanel = makeFlipSwitchPanel();
		// Button spacing of 3 makes the Play and Hold buttons 2 * 40 + 3 = 83 pixels wide.
		controlsPanel = makeSequencerControls(margin / 2);
		tempPanel = new Panel();
		tempPanel.setLayout(new BorderLayout());
		if (extraPanel != null) {
			tempPanel.add("North", extraPanel);
		}
		tempPanel.add("Center", flipSwitchPanel);
		tempPanel.add("South", controlsPanel);
		borderPanel.add("South", tempPanel);
		// The side column takes the rest of the first row, pinned to the top right and stretched
		// vertically.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.RELATIVE;
		gbc.anchor = GridBagConstraints.NORTHEAST;
		gbc.fill = GridBagConstraints.VERTICAL;
		gridbag.setConstraints(borderPanel, gbc);
		add(borderPanel);
		commentField = new ScrollLabel("");
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// setConstraints keeps its own copy of the constraints, so changing the shared insets here
		// only affects the comment line added next.
		gbc.insets.top = 0;
		gridbag.setConstraints(commentField, gbc);
		add(commentField);
		// Set last, so paint and start see the flag only once every component exists.
		allTheStuffGotten = true;
	}

	//------------------------------------------------------------------------
	/**
		Updates layout component to show the position
		of the move specified by the parameter.
	*/
	public void setMove(final int ply) {
		// With PLAYERS of 2, ply 5 gives player 1 and move number 5 / 2 + 1 = 3.
		currentPlayer = ply % GameBoard.PLAYERS;
		currentPly = ply;
		if (moveField != null) {
			moveField.setText(new StringBuffer(
									Integer.toString(ply / GameBoard.PLAYERS + 1)
										 ).append("  ").toString());
		}
		setSideImage();
		// List item 0 is the startup ply, so the index is relative to it: startup ply 4 and ply 7
		// select item 3.
		setMoveList(ply - theBoard.getStartupPly());
	}

	//------------------------------------------------------------------------
	/**
		Sets side image to image of side to move.
	*/
	public void setSideImage() {
		// Uses currentPlayer, so it shows the right side only after setMove has set it.
		sideImage.setImage(theBoard.getPlayerImage(currentPlayer));
	}

	//------------------------------------------------------------------------
	protected void setMoveList(final int index) {
		// Nothing to do when the subclass built no move list.
		if (moveList == null) {
			return;
		}
		// Selecting only on a change avoids producing redundant selection events.
		if (moveList.getSelectedIndex() != index) {
			moveList.deselect(moveList.getSelectedIndex());
			moveList.makeVisible(index);
			// The timestamp is taken before select, so the 250 ms window in handleEvent covers any
			// selection event this call causes, and it is not fed back into the pipe.
			internalMoveListSelectTime = new Date().getTime();
			moveList.select(index);
			// Gives other threads, such as the AWT thread delivering the list update, a chance to
			// run.
			Thread.yield();
		}
	}

	//------------------------------------------------------------------------
	public void setStatus(int stat) {
		// Maps the Sequence state to status text and to which of Play or Hold is shown.
		switch (stat) {
			case Sequence.AT_BEGIN:
				statusField.setText("");
				break;
			case Sequence.RUNNING:
				statusField.setText(getTranslation(TRANS_PLAYING));
				setPlayButton(true);
				break;
			case Sequence.HOLDING:
				statusField.setText(getTranslation(TRANS_HELD));
				setPlayButton(false);
				break;
			case Sequence.AT_END:
				// The EndMessage parameter overrides the default text; without it, Dutch and
				// player name "Black" give "Zwart aan zet".
				statusField.setText(
					fetchParameter("EndMessage",
						new StringBuffer(
								getTranslation(
										theBoard.getPlayerName(currentPlayer)))
							.append(getTranslation(TRANS_TOMOVE))
							.toString()));
				// A missing FinalComment is null, which setComment shows as empty.
				setComment(fetchParameter("FinalComment"));
				setPlayButton(false);
				break;
			default:
				// Unknown states are shown with their number, e.g. "Statuscode: 9".
				statusField.setText(new StringBuffer("Statuscode: ").append(stat).toString());
				break;
		}
	}

	//------------------------------------------------------------------------
	public void setComment(String comment) {
		// Null is shown as an empty line.
		commentField.setText(comment == null ? "" : comment);
	}

	//------------------------------------------------------------------------
	public void start() {
		// Covers the case where the layout has not been built before the applet starts.
		if (!allTheStuffGotten) {
			Thread.yield();
			getAllStuffAtTheStart();
		}
		try {
			inPipe = new PipedInputStream();
			// Connects the two ends, so bytes written by the event handlers are read by run().
			outPipe = new PipedOutputStream(inPipe);
			if (inPipe != null && outPipe != null) {
				// The reader thread is started, and then REPLAY is queued as its first message, so
				// the board replays before any button code is handled.
				mainThread = new Thread(this);
				mainThread.start();
				// Start with a replay
				outPipe.write(SEQCTRL_REPLAY);
			}
		} catch (IOException iox) {
		}
		// Restarts the comment line's own activity after stop suspended it.
		commentField.resume();
	}

	//------------------------------------------------------------------------
	public void stop() {
		// Stops the board, kills the reader thread and closes both pipe ends, so the next start()
		// must create new ones.
		theBoard.stop();
		if (mainThread != null) {
			mainThread.stop();
			mainThread = null;
		}
		try {
			outPipe.close();
			inPipe.close();
		} catch (IOException iox) {
		}
		commentField.suspend();
	}

	//------------------------------------------------------------------------
	public void paint(Graphics g) {
		// Before the layout exists, only the loading text is drawn at (40, 40).
		if (!allTheStuffGotten) {
			g.drawString(getTranslation(TRANS_LOADING), 40, 40);
		} else {
			// Fills the whole applet as a raised 3D area, then draws a sunken frame one pixel
			// outside the comment line.
			g.setColor(getBackground());
			g.fill3DRect(0, 0, size().width, size().height, true);
			g.draw3DRect(commentField.location().x - 1, commentField.location().y - 1,
							commentField.size().width + 1, commentField.size().height + 1, false);
		}
	}

	//------------------------------------------------------------------------
	/**
		Overriden to paint without clearing the background first,
		which avoids flicker.
	*/
	public void update(Graphics g) {
		// Avoids the background clear of the default update; paint already fills the full area
		// itself.
		paint(g);
	}

	//------------------------------------------------------------------------
	public boolean handleEvent(Event event) {
		boolean handled = false;
		// Only selection events from the move list are handled here; everything else goes to the
		// superclass.
		if (event.target instanceof List && event.target == moveList) {
			switch (event.id) {
				case Event.LIST_SELECT :
					long now = new Date().getTime();
					// Ignore selections made by setMoveList shortly before.
					if (now - internalMoveListSelectTime > 250) {
						moveListSelect();
						handled = true;
					}
					break;
			}
		}
		return handled ? true : super.handleEvent(event);
	}

	//------------------------------------------------------------------------
	public boolean action(Event evt, Object what) {
		boolean handled = false;
		try {
			// A sequencer button writes its own array index as the control code; hot cells are
			// cleared before the move changes.
			if (evt.target instanceof ImageButton) {
				for (int b = 0; b < sequencerControls.length; b++) {
					if (evt.target == sequencerControls[b]) {
						theBoard.clearHotCells();
						outPipe.write(b);
						handled = true;
					}
				}
			} else if (evt.target instanceof Checkbox) {
				// Flipping takes effect on the board directly, without going through the pipe.
				if (evt.target == flipBoardBox) {
					theBoard.setBoardIsFlipped(flipBoardBox.getState());
					handled = true;
				}
			}
		} catch (IOException iox) {
			// A failed write, for example after stop closed the pipe, leaves the event to the
			// superclass.
			handled = false;
		}
		return handled ? true : super.action(evt, what);
	}

	//------------------------------------------------------------------------
	public void moveListSelect() {
		// -1 when there is no list or nothing is selected; then no code is sent.
		int item = moveList != null ? moveList.getSelectedIndex() : -1;
		if (item >= 0) {
			theBoard.clearHotCells();
			try {
				// Only the code travels through the pipe; run reads the selected index when it
				// handles the code, so a later selection is the one that counts.
				outPipe.write(SEQCTRL_MOVELIST);
			} catch (IOException iox) {
			}
		}
	}

	//------------------------------------------------------------------------
	public void run() {
		int msgCode;
		try {
			// read blocks until a code arrives and returns -1 once the writer side is closed,
			// which ends the loop.
			while ((msgCode = inPipe.read()) != -1) {
				switch (msgCode) {
					case SEQCTRL_REPLAY :
						theBoard.replay();
						break;
					case SEQCTRL_RESUME :
						moveSequence.resume();
						break;
					case SEQCTRL_SUSPEND :
						moveSequence.suspend();
						break;
					case SEQCTRL_STEPBACK :
						moveSequence.stepBack();
						break;
					case SEQCTRL_STEPFORW :
						moveSequence.step();
						break;
					case SEQCTRL_FIRST :
						moveSequence.gotoFirst();
						break;
					case SEQCTRL_LAST :
						moveSequence.gotoLast();
						break;
					case SEQCTRL_MOVELIST :
						if (moveList != null) {
							// The list index equals the sequence position, since item 0 is the
							// startup ply.
							moveSequence.gotoAt(moveList.getSelectedIndex());
						}
						break;
					default :
						// Unknown codes are printed and skipped, so the loop keeps running.
						System.out.println(new StringBuffer("Unhandled message: '").append(msgCode).append("'").toString());
						break;
				}
			}
		} catch (IOException iox) {
		}
		// Cleared when the loop ends, so stop() finds no thread to stop.
		mainThread = null;
	}

	//------------------------------------------------------------------------
	public String fetchParameter(String parmName) {
		return fetchParameter(parmName, null);
	}

	//------------------------------------------------------------------------
	public String fetchParameter(String parmName, String defValue) {
		String parmValue = null;
		try {
			// getParameter can throw when the applet has no stub; that case and a missing
			// parameter both return defValue.
			parmValue = getParameter(parmName);
		} catch (Exception noParm) {
			// parameter not available, use the default
		}
		return parmValue == null ? defValue : parmValue;
	}

	//------------------------------------------------------------------------
	private static String PLAY_FACE = "Play";
	private static String HOLD_FACE = "Hold";
	private Panel makeSequencerControls(final int butSpace) {
		// make buttons
		Panel buttonsPanel = new Panel();
		PLAY_FACE = getTranslation(TRANS_PLAY);
		HOLD_FACE = getTranslation(TRANS_HOLD);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		buttonsPanel.setLayout(gbl);
		gbc.insets = new Insets(0, 0, 0, 0);

		// Play and Hold are double width and share the top row; only Play is added now, and
		// setPlayButton swaps them later.
		sequencerControls[SEQCTRL_RESUME] = 
				makeSequencerButton(PLAY_FACE, true, butSpace);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbl.setConstraints(sequencerControls[SEQCTRL_RESUME], gbc);
		sequencerControls[SEQCTRL_SUSPEND] = 
				makeSequencerButton(HOLD_FACE, true, butSpace);
		gbl.setConstraints(sequencerControls[SEQCTRL_SUSPEND], gbc);
		playButton = sequencerControls[SEQCTRL_RESUME];
		buttonsPanel.add(playButton);
		// The step buttons form the second row: the back button is RELATIVE and the forward button
		// ends the row with a butSpace gap between them.
		sequencerControls[SEQCTRL_STEPBACK] = 
				makeSequencerButton(STEPLEFT_FACE);
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.insets.top = butSpace;
		gbl.setConstraints(sequencerControls[SEQCTRL_STEPBACK], gbc);
		buttonsPanel.add(sequencerControls[SEQCTRL_STEPBACK]);
		sequencerControls[SEQCTRL_STEPFORW] = 
				makeSequencerButton(STEPRIGHT_FACE);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.left = butSpace;
		gbl.setConstraints(sequencerControls[SEQCTRL_STEPFORW], gbc);
		buttonsPanel.add(sequencerControls[SEQCTRL_STEPFORW]);
		// The jump buttons form the last row, with REMAINDER height and the same left gap before
		// the second button.
		sequencerControls[SEQCTRL_FIRST] = 
				makeSequencerButton(GOTOBEGIN_FACE);
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.insets.left = 0;
		gbl.setConstraints(sequencerControls[SEQCTRL_FIRST], gbc);
		buttonsPanel.add(sequencerControls[SEQCTRL_FIRST]);
		sequencerControls[SEQCTRL_LAST] = 
				makeSequencerButton(GOTOEND_FACE);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets.left = butSpace;
		gbl.setConstraints(sequencerControls[SEQCTRL_LAST], gbc);
		buttonsPanel.add(sequencerControls[SEQCTRL_LAST]);
		return buttonsPanel;
	}

	//------------------------------------------------------------------------
	private void setPlayButton(final boolean playing) {
		// While playing, the Hold button is shown; otherwise Play is shown.
		ImageButton playBut = sequencerControls[playing ? SEQCTRL_SUSPEND : SEQCTRL_RESUME];
		GridBagLayout gbl = (GridBagLayout) controlsPanel.getLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		// Swaps only on a change and when the target button exists, so repeated states cost
		// nothing.
		if (playBut != playButton && playBut != null) {
			if (playButton != null) {
				controlsPanel.remove(playButton);
			}
			playButton = playBut;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.gridheight = 1;
			gbl.setConstraints(playButton, gbc);
			// Insertion at index 0 keeps the button ahead of the step and jump buttons in
			// component order; validate then lays the panel out again.
			controlsPanel.add(playButton, 0);
			controlsPanel.validate();
			playButton.nextFocus();
		}
	}

	//------------------------------------------------------------------------
	private ImageButton makeSequencerButton(final String faceText) {
		return makeSequencerButton(faceText, false, 0);
	}

	//------------------------------------------------------------------------
	private static final String STEPLEFT_FACE   = "|<    ";
	private static final String STEPRIGHT_FACE  = "    >|";
	private static final String GOTOBEGIN_FACE  = "|<<<";
	private static final String GOTOEND_FACE    = ">>>|";
	private ImageButton makeSequencerButton(final String faceText,
											final boolean doubleWide,
											final int extra) {
		// Single buttons are 40 wide, double ones 2 * 40 + extra, e.g. 83 with extra 3.
		int butWidth = 40;
		if (doubleWide) {
			butWidth = 2 * butWidth + extra;
		}
		int padY = 3;
		Color butColor = buttonColor[BUTMAINCOLOR];
		Color butColorLite = buttonColor[BUTLIGHTCOLOR];
		Color butColorDark = buttonColor[BUTDARKCOLOR];
		Color textColor = buttonColor[BUTTEXTCOLOR];
		Polygon topLeftBorder = new Polygon();
		Polygon botRightBorder = new Polygon();
		Font wordFont = new Font("Helvetica", Font.BOLD, 12);
		if (wordFont == null) {
			wordFont = new Font(getFont().getName(), Font.BOLD, 12);
		}
		// Height is 13 + 2 * 3 = 19; baseX centres the text horizontally and baseY 13 is its
		// baseline.
		int butHeight = 13 + 2 * padY; 
		int baseX = (butWidth - getFontMetrics(wordFont).stringWidth(faceText)) / 2;
		int baseY = 10 + padY;
		// The top-left polygon traces a two-pixel border along the left and top edges, and the
		// bottom-right one along the bottom and right edges.
		topLeftBorder.addPoint(0, butHeight - 1);
		topLeftBorder.addPoint(0, 0);
		topLeftBorder.addPoint(butWidth - 2, 0);
		topLeftBorder.addPoint(butWidth - 3, 1);
		topLeftBorder.addPoint(1, 1);
		topLeftBorder.addPoint(1, butHeight - 2);
		topLeftBorder.addPoint(0, butHeight - 1);
		botRightBorder.addPoint(0, butHeight - 1);
		botRightBorder.addPoint(butWidth - 1, butHeight - 1);
		botRightBorder.addPoint(butWidth - 1, 0);
		botRightBorder.addPoint(butWidth - 2, 1);
		botRightBorder.addPoint(butWidth - 2, butHeight - 2);
		botRightBorder.addPoint(1, butHeight - 2);
		botRightBorder.addPoint(0, butHeight - 1);
		Image butImage = createImage(butWidth, butHeight);
		Graphics butGraphics = butImage.getGraphics();
		// Button face itself
		butGraphics.setColor(butColor);
		butGraphics.fillRect(0, 0, butWidth, butHeight);
		// Lite - not pressed
		butGraphics.setColor(butColorDark);
		butGraphics.drawPolygon(botRightBorder);
		butGraphics.setColor(butColorLite);
		butGraphics.drawPolygon(topLeftBorder);
		// Word
		butGraphics.setColor(textColor);
		butGraphics.setFont(wordFont);
		butGraphics.drawString(faceText, baseX, baseY);

		// The first image is the normal face; the second, built next, is shown while the mouse is
		// down.
		ImageButton theImgButton = new ImageButton(butImage, true);
		// Dark - mouse key pressed
		butImage = createImage(butWidth, butHeight);
		butGraphics = butImage.getGraphics();
		// Button face itself
		butGraphics.setColor(butColor);
		butGraphics.fillRect(0, 0, butWidth, butHeight);
		// Borders reversed - pressed
		butGraphics.setColor(butColorLite);
		butGraphics.drawPolygon(botRightBorder);
		butGraphics.setColor(butColorDark);
		butGraphics.drawPolygon(topLeftBorder);
		// Word
		butGraphics.setColor(textColor.brighter() == null ? textColor : textColor.brighter());
		butGraphics.setFont(wordFont);
		// A brighter text colour, drawn one pixel up and to the left, marks the pressed state.
		butGraphics.drawString(faceText, baseX - 1, baseY - 1);
		theImgButton.setMouseDownImage(butImage);
		return theImgButton;
	}

	//------------------------------------------------------------------------
	public Image makeSimplePlayerImage(int player) {
		// Create image of player, consisting of just the players name.
		// Usable to shows unregisted game players.
		String faceText = theBoard.getPlayerName(player);
		// The image is 70 by 17 with the player's name centred on the applet background, in the
		// dark button colour.
		int padY = 2;
		int width = 70, height = 13 + 2 * padY; 
		Color textColor = buttonColor[BUTDARKCOLOR];
		Font wordFont = new Font("Times", Font.BOLD, 14);
		if (wordFont == null) {
			wordFont = new Font(getFont().getName(), Font.BOLD, 14);
		}
		int baseX = (width - getFontMetrics(wordFont).stringWidth(faceText)) / 2;
		int baseY = 11 + padY;
		// Make image
		Image plImg = createImage(width, height);
		Graphics plGrf = plImg.getGraphics();
		// Background.
		plGrf.setColor(getBackground());
		plGrf.fillRect(0, 0, width, height);
		// Word
		plGrf.setColor(textColor);
		plGrf.setFont(wordFont);
		plGrf.drawString(faceText, baseX, baseY);
		// Return image
		return plImg;
	}

	//------------------------------------------------------------------------
	public void setupButtonColors() {
		// Also sets a light grey applet background, which makeMoveListPanel and
		// makeSimplePlayerImage copy.
		buttonColor[BUTMAINCOLOR] = Color.lightGray;
		buttonColor[BUTLIGHTCOLOR] = Color.white;
		buttonColor[BUTDARKCOLOR] = Color.gray;
		buttonColor[BUTTEXTCOLOR] = new Color(64, 64, 64);
		setBackground(new Color(238, 238, 238));
			// So text areas and status lines show up grey-friendly
			// like the side panel and the buttons are.
	}

	//------------------------------------------------------------------------
	protected Panel makeMoveFieldPanel() {
		Panel tempPanel = new Panel();
		tempPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 3, 0));
		Label label = new Label(new StringBuffer(
							getTranslation(TRANS_MOVE)).append("  ").toString(),
							Label.CENTER);
		label.setFont(labelFont);
		tempPanel.add(label);
		// Six spaces reserve width for the move number that setMove writes later.
		moveField = new Label("      ");
		moveField.setFont(new Font(labelFont.getName(), Font.BOLD, 12));
		tempPanel.add(moveField);
		return tempPanel;
	}
	//------------------------------------------------------------------------
	protected Panel makeMoveListPanel() {
		Panel mlPanel = new Panel();
		moveList = new List(4, false);
		moveList.setFont(new Font("Courier", Font.PLAIN, 12));
		moveList.setBackground(getBackground());
		GameMove aMove;
		String moveInd, prefix;
		int iMove;
		// Numbering starts at the startup ply so the list lines up with setMove's item index.
		int ply = theBoard.getStartupPly();
		for (int elm = 0; elm < moveSequence.size(); elm++, ply++) {
			aMove = (GameMove) moveSequence.elementAt(elm);
			iMove = (ply / GameBoard.PLAYERS) + 1;
			moveInd = new StringBuffer().append(iMove).append(".").toString();
			// Each move number N appears only on the first player's ply, and every other line gets
			// blanks instead.
			prefix = ply % GameBoard.PLAYERS == 0 ? moveInd : "   ";
			// Pads to at least 3 characters: with 2 players "1." becomes " 1." and the second ply
			// gets "   ", while from "100." on both become 4 characters wide.
			while (prefix.length() < Math.max(3, moveInd.length())) {
				prefix = new StringBuffer(" ").append(prefix).toString();
			}
			moveList.addItem(new StringBuffer(prefix)
									// for lining up 1., 2., 3., etc.
								.append(theBoard.moveToParam(ply % GameBoard.PLAYERS, iMove, aMove))
								.toString());
		}
		// Appends an extra item for the position after the last move, naming the side then to
		// move, so the list has size() + 1 items.
		moveList.addItem(new StringBuffer(" * ")
								.append(getTranslation(theBoard.getPlayerName(ply % GameBoard.PLAYERS)))
								.toString());
		// With no layout manager, the list keeps the fixed 83 by 66 pixel bounds set by reshape.
		mlPanel.setLayout(null);
		mlPanel.add(moveList);
		moveList.reshape(0, 0, 83, 66);
		return mlPanel;
	}

	//------------------------------------------------------------------------
	protected Panel makeFlipSwitchPanel() {
		Panel flipPanel = new Panel();
		flipPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
		flipBoardBox = new Checkbox(getTranslation(TRANS_FLIP));
		flipPanel.add(flipBoardBox);
		// The checkbox starts in the board's current flip state.
		flipBoardBox.setState(theBoard.getBoardIsFlipped());
		return flipPanel;
	}

	//------------------------------------------------------------------------
	protected Panel makeExtraPanel() {
		// The default returns null, and then getAllStuffAtTheStart adds no extra panel above the
		// flip box.
		return null;
	}

	//------------------------------------------------------------------------
	public void initAllowedHosts() {
		// Entries are URL prefixes, matched against the start of the document base.
		allowedHosts = new Vector(8);
		// Allow local filesystems
		addAllowedHost("file:/");
		// Local machines
		addAllowedHost("http://localhost");
		addAllowedHost("http://127.0.0.1");
		addAllowedHost("http://192.168.");
		addAllowedHost("http://macg5.local");
		addAllowedHost("http://imac.local");
		// Allow web servers
		addAllowedHost("http://www.gamesite-one.example");
		addAllowedHost("http://gamesite-one.example");
		addAllowedHost("http://203.0.113.10");
		addAllowedHost("http://www.gamesite-two.example");
		addAllowedHost("http://gamesite-two.example");
		addAllowedHost("http://203.0.113.20");
		addAllowedHost("http://blog-one.example");
		addAllowedHost("http://www.partner-one.example");
		addAllowedHost("http://www.school-one.example");
		addAllowedHost("http://home-one.example");
		addAllowedHost("http://www.partner-two.example");
		addAllowedHost("http://blog-two.example");
	}

	//------------------------------------------------------------------------
	public void addAllowedHost(String url) {
		// Stored trimmed and lower-cased so they compare with the lower-cased document base.
		allowedHosts.addElement(url.trim().toLowerCase());
	}

	//------------------------------------------------------------------------
	public boolean verifyHostAllowed() {
		boolean verified = false;
		Enumeration enumAllowedHosts = allowedHosts.elements();
		URL docBase = getDocumentBase();
		// Lower-casing avoids mismatches caused by letter case in the scheme or host.
		String docBaseStr = docBase.toString().toLowerCase();
		// Stops at the first matching prefix; an empty list returns false.
		while (!verified && enumAllowedHosts.hasMoreElements()) {
			verified = docBaseStr.startsWith((String) enumAllowedHosts.nextElement());
		}
		return verified;
	}
}
