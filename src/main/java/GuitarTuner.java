import java.io.InputStream;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class GuitarTuner extends MIDlet implements CommandListener, PlayerListener{
	private Command exitCmd;
	private Command play;
	public List playlist;
	private Player player;
	private InputStream stream;
	/**
	 * Holds the index of the last string chosen for playback.
	 */
	private int stringIndex = 0;
	private final String noteFolder = "source/";

	public GuitarTuner() {
	}

	public void startApp() {
		Form start = new Form("");
		start.append("Guitar Tuner\n Standard - EADGBE\n \n \n\u00A9 Tunewright 2010");
		Display.getDisplay(this).setCurrent(start);
		
		exitCmd = new Command("Exit", Command.EXIT, 1);
		play = new Command("Play", Command.ITEM, 1);
		// IMPLICIT list: selecting an entry fires the select command, not Play, so sound starts
		// only through the Play command.
		playlist = new List("Standard Tuning", List.IMPLICIT);
		playlist.addCommand(exitCmd);
		playlist.addCommand(play);
		playlist.setCommandListener(this);			
		playlist.append("E - 6th String", null);
		playlist.append("A - 5th String", null);
		playlist.append("D - 4th String", null);
		playlist.append("G - 3rd String", null);
		playlist.append("B - 2nd String", null);
		playlist.append("e - 1st String", null);
		// A thread of its own waits, so startApp returns to the host and the title form stays
		// visible for one second before the string list replaces it.
		new Thread(){
			public void run(){
				try{
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Display.getDisplay(GuitarTuner.this).setCurrent(playlist);
			}
		}.start();
	}

	public void pauseApp() {
		if(player != null)player.close();
		Runtime.getRuntime().gc();
	}

	public void destroyApp(boolean unconditional) {
		if(player != null)player.close();
		Runtime.getRuntime().gc();
	}

	public void commandAction(Command cmd, Displayable display) {
		if(cmd == exitCmd){
			destroyApp(false);
			notifyDestroyed();
		}else if(cmd == play){
			try{
				String notePath;
				// The list index picks the file, so the order of the six appended entries must
				// match this switch; any index above 4 (including the 1st string) falls to Eh.mid.
				stringIndex = playlist.getSelectedIndex();
				switch(stringIndex){
					case 0 : notePath = noteFolder + "E.mid";break;
					case 1 : notePath = noteFolder + "A.mid";break;
					case 2 : notePath = noteFolder + "D.mid";break;
					case 3 : notePath = noteFolder + "G.mid";break;
					case 4 : notePath = noteFolder + "B.mid";break;
					default : notePath = noteFolder + "Eh.mid";break;
				}
				// The previous Player and its stream are closed before new ones are made, so pause or
				// exit has only the latest Player to close.
				if(player != null)player.close();
				if(stream != null)stream.close();
				stream = getClass().getResourceAsStream(notePath);
				player = Manager.createPlayer(stream, "audio/midi");
				player.addPlayerListener(this);
				player.prefetch();
				player.start();
			}catch(Exception e){
				e.printStackTrace();
				// A half-built Player is closed, and the user is told the note cannot play.
				if(player != null)player.close();
				Display.getDisplay(this).setCurrent(new Alert("Error", "Cannot play this note", null, AlertType.ERROR), playlist);
			}
		}
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		if(event.equals(PlayerListener.END_OF_MEDIA)){
			return;
		}
	}
}
