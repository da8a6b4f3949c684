/*
 * Drives the GuitarTuner MIDlet inside a headless emulator host and checks its screens, the note
 * each list entry plays, and how players and streams are released. startHost launches the host
 * once and keeps the MIDlet in a static field that every test shares. Each test builds on the
 * state the previous one left. The play helper acts as a user would: it selects a list entry and
 * fires the MIDlet's private play command. The field helper reads private state back through
 * reflection.
 */
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.*;

// Runs in name order: Exit ends the MIDlet, so it comes last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuitarTunerTest {
	private static GuitarTuner tuner;

	@BeforeClass
	public static void startHost() throws Exception {
		// Launches the host with the system class loader, then takes the MIDlet it started as the
		// one instance all tests use.
		Headless.main(new String[] {"--usesystemclassloader", "GuitarTuner"});
		tuner = (GuitarTuner) MIDletBridge.getCurrentMIDlet();
		Thread.sleep(1500);
	}

	/**
	 * getDeclaredField only sees fields declared on the owner's own runtime class, not inherited
	 * ones; an unknown name throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private static Player play(int index) throws Exception {
		tuner.playlist.setSelectedIndex(index, true);
		tuner.commandAction((Command) field(tuner, "play"), tuner.playlist);
		// Returns whatever Player the tuner holds after the command.
		return (Player) field(tuner, "player");
	}

	@Test
	public void test1Start() throws Exception {
		long begin = System.currentTimeMillis();
		tuner.startApp();
		// startApp must return within 500 ms, so its slow work cannot block the caller.
		assertTrue(System.currentTimeMillis() - begin < 500);
		Thread.sleep(300);
		assertTrue(Display.getDisplay(tuner).getCurrent() instanceof Form);
		Thread.sleep(1300);
		// About 1.6 s after start, a List has replaced the first Form.
		List list = (List) Display.getDisplay(tuner).getCurrent();
		assertEquals("Standard Tuning", list.getTitle());
		assertEquals(6, list.size());
		assertEquals("E - 6th String", list.getString(0));
		assertEquals("e - 1st String", list.getString(5));
	}

	@Test
	public void test2Play() throws Exception {
		int[] keys = {40, 45, 50, 55, 59, 64};
		for (int i = 0; i < 6; i++) {
			Player player = play(i);
			assertEquals(Player.STARTED, player.getState());
			Track track = ((Sequence) field(player, "sequence")).getTracks()[0];
			int key = -1;
			// Scans events from the start until the first note-on. Masking with 0xF0 drops the
			// channel bits, and there is no bound, so a track with no note-on ends in an
			// exception.
			for (int e = 0; key < 0; e++) {
				byte[] m = track.get(e).getMessage().getMessage();
				if ((m[0] & 0xF0) == ShortMessage.NOTE_ON) key = m[1];
			}
			assertEquals(keys[i], key);
		}
	}

	@Test
	public void test3Pause() throws Exception {
		Player first = play(0);
		// Captured before the second play, which may replace this field.
		InputStream firstStream = (InputStream) field(tuner, "stream");
		Player second = play(1);
		tuner.pauseApp();
		assertEquals(Player.CLOSED, first.getState());
		assertEquals(Player.CLOSED, second.getState());
		try {
			// A closed stream must throw here; returning any byte fails the test.
			firstStream.read();
			fail("the first note's stream is still open");
		} catch (IOException closed) {
		}
	}

	@Test
	public void test4Exit() throws Exception {
		Player player = play(2);
		tuner.commandAction((Command) field(tuner, "exitCmd"), tuner.playlist);
		assertEquals(Player.CLOSED, player.getState());
		// Once exit completes, the bridge no longer reports this tuner as the current MIDlet.
		assertNotSame(tuner, MIDletBridge.getCurrentMIDlet());
	}
}
