/*
 * Drives the siena Swing application end to end from JUnit, with every path it uses pointed into a
 * fresh temp folder. Each test writes a siena.properties into the working directory, launches the
 * app, presses buttons, answers its dialogs, and then checks the saved properties and the files
 * written. All Swing access goes through on_edt, which runs a callable on the event dispatch
 * thread and waits for it. find polls the open windows, so a test can wait for frames and dialogs
 * that appear later. A click is posted without waiting so the modal dialog it opens can be
 * answered with answer, and idle then lets the queued events finish before anything is asserted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each test starts siena as main() does, in target/, and uses it through its buttons and dialogs.
public class sienaTest {

	/**
	 * The settings file siena reads and writes, resolved against the working directory the tests
	 * run in.
	 */
	Path props = Paths.get(".\\siena.properties");
	/**
	 * New for each test; every path in settings, copy and read is resolved against it.
	 */
	Path dir;

	@Before
	public void set_up() throws Exception {
		// Removed first so a test that never calls settings starts with no file, which is how the
		// defaults test gets its defaults.
		Files.deleteIfExists(props);
		// Created under the working directory with the prefix "prova", not in the system temp
		// folder.
		dir = Files.createTempDirectory(Paths.get("").toAbsolutePath(), "prova");
		Files.createDirectories(dir.resolve("tornei"));
		Files.createDirectories(dir.resolve("local"));
	}

	@After
	public void tear_down() throws Exception {
		// Disposing the windows stops the next find from matching the previous app's frame; the
		// salva test also calls this mid-test to close the app before starting it again.
		on_edt(() -> {for (Window w : Window.getWindows()) w.dispose(); return null;});
	}

	void settings(int tor_index) throws IOException {
		// The drop folder is not made by set_up, so tests that need it create or copy into it
		// themselves.
		settings(tor_index, "drop/");
	}

	/**
	 * Paths are built by string concatenation, so drop is relative to dir and needs its trailing
	 * slash. The 16 vul, 4 dealer and 3 name entries match the row counts the configura test uses
	 * to tell its tables apart, and each list differs from the defaults, so a reset is visible.
	 */
	void settings(int tor_index, String drop) throws IOException {
		Properties p = new Properties();
		p.setProperty("tor_path", dir + "/tornei/");
		p.setProperty("dropbox_path", dir + "/" + drop);
		p.setProperty("local_path", dir + "/local/");
		p.setProperty("last_tor_file_index", Integer.toString(tor_index));
		p.setProperty("vul", "3,2,1,0,1,2,3,0,2,3,0,1,3,0,1,2");
		p.setProperty("dealer", "O,N,E,S");
		p.setProperty("IN_file_name", "C,T,B");
		p.setProperty("key", "1234");
		try (OutputStream out = Files.newOutputStream(props)) {p.store(out, null);}
	}

	/**
	 * Reads back whatever the app last stored, so it fails if the app never wrote the file.
	 */
	Properties saved() throws IOException {
		Properties p = new Properties();
		try (InputStream in = Files.newInputStream(props)) {p.load(in);}
		return p;
	}

	/**
	 * Files.copy without options throws if the target exists, so each resource goes to a new name;
	 * the parent folder is made first.
	 */
	void copy(String resource, String to) throws Exception {
		Files.createDirectories(dir.resolve(to).getParent());
		Files.copy(Paths.get(getClass().getResource(resource).toURI()), dir.resolve(to));
	}

	String read(String path) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8);
	}

	/**
	 * invokeAndWait must not be called from the event dispatch thread itself. An exception thrown
	 * by the callable comes back from task.get wrapped in an ExecutionException.
	 */
	static <T> T on_edt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	// waits until the events already queued are done (a modal dialog does not stop it)
	static void idle() throws Exception {
		on_edt(() -> null);
	}

	/**
	 * Tries 200 times, 50 ms apart, so about ten seconds, before failing with the type name; each
	 * search runs on the event dispatch thread.
	 */
	static <T extends Component> T find(Class<T> type, Predicate<T> which) throws Exception {
		for (int i = 0; i < 200; i++) {
			T found = on_edt(() -> {
				for (Window w : Window.getWindows()) {
					T c = find(w, type, which);
					if (c != null) return c;
				}
				return null;
			});
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("non mostrato: " + type.getSimpleName());
	}

	/**
	 * Depth-first, skipping anything not showing, so disposed or hidden windows never match; the
	 * first match in component order wins.
	 */
	static <T extends Component> T find(Component c, Class<T> type, Predicate<T> which) {
		if (!c.isShowing()) return null;
		if (type.isInstance(c) && which.test(type.cast(c))) return type.cast(c);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, which);
				if (found != null) return found;
			}
		}
		return null;
	}

	static JFrame start() throws Exception {
		siena.main(new String[0]);
		// main returns before the frame may be visible, so the frame is reached through its "Crea
		// i File" button, which find waits for.
		return (JFrame) SwingUtilities.getWindowAncestor(find(AbstractButton.class, b -> b.getText().equals("Crea i File")));
	}

	// the click does not wait, since the button may open a modal dialog
	static void press(String text) throws Exception {
		// text.equals rather than getText().equals, so buttons with a null text do not throw.
		AbstractButton b = find(AbstractButton.class, x -> text.equals(x.getText()));
		SwingUtilities.invokeLater(b::doClick);
	}

	/**
	 * Picks the first showing option pane. Setting its value closes the dialog that JOptionPane
	 * built, and the message is returned so the caller can check which question was asked.
	 */
	static String answer(int value) throws Exception {
		JOptionPane pane = find(JOptionPane.class, x -> true);
		on_edt(() -> {pane.setValue(value); return null;});
		return pane.getMessage().toString();
	}

	@Test
	public void start_without_settings_writes_the_defaults() throws Exception {
		assertEquals("BRIDGE SUITE R.1.7", start().getTitle());
		assert_defaults();
	}

	/**
	 * dropbox_path and local_path are not compared.
	 */
	void assert_defaults() throws IOException {
		Properties p = saved();
		assertEquals("C:\\BRIDgest\\Tornei\\", p.getProperty("tor_path"));
		assertEquals("0,1,2,3,1,2,3,0,2,3,0,1,3,0,1,2", p.getProperty("vul"));
		assertEquals("N,E,S,O", p.getProperty("dealer"));
		assertEquals(",T,B", p.getProperty("IN_file_name"));
		assertEquals("1234", p.getProperty("key"));
		assertEquals("0", p.getProperty("last_tor_file_index"));
	}

	@Test
	public void test1_traces_each_step() throws Exception {
		// The property test1 turns on siena's trace to standard output; both are restored in
		// finally even if a step fails.
		PrintStream out = System.out;
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		System.setOut(new PrintStream(trace, true));
		System.setProperty("test1", "true");
		try {
			start();
			press("Salva");
			idle();
		} finally {
			System.clearProperty("test1");
			System.setOut(out);
		}
		assertTrue(trace.toString().contains("TEST MODE ONE"));
		assertTrue(trace.toString().contains("Button: Salva"));
		// the folder in use at a first start is the one saved
		assertTrue(trace.toString().contains("DBP: " + saved().getProperty("dropbox_path") + "\t"));
	}

	@Test
	public void the_tournament_shown_is_the_one_the_buttons_use() throws Exception {
		// Index 1 selects the second listed tournament. The upper-case .TOR file is listed and
		// note.txt is not, which gives the count of 2.
		settings(1);
		copy("prova.tor", "tornei/altro.tor");
		copy("prova.tor", "tornei/prova.TOR");
		Files.createFile(dir.resolve("tornei/note.txt"));
		copy("OUT_T1.txt", "drop/OUT_T1.txt");
		// the local folder is made when missing
		Files.delete(dir.resolve("local"));
		start();
		JComboBox<?> tornei = find(JComboBox.class, x -> true);
		assertEquals(2, tornei.getItemCount());
		String shown = (String) tornei.getSelectedItem();
		String other = (String) tornei.getItemAt(0);
		press("Usa i risultati");
		idle();
		// Only the selected file receives the scores from OUT_T1.txt.
		assertTrue(read("tornei/" + shown).contains("scores1=400"));
		assertFalse(read("tornei/" + other).contains("400"));
	}

	@Test
	public void salva_remembers_the_tournament_at_the_next_start() throws Exception {
		settings(0);
		copy("prova.tor", "tornei/a.tor");
		copy("prova.tor", "tornei/b.tor");
		start();
		JComboBox<?> tornei = find(JComboBox.class, x -> true);
		// Selection is changed on the event dispatch thread, as with every other Swing call here.
		on_edt(() -> {tornei.setSelectedIndex(1); return null;});
		press("Salva");
		idle();
		assertEquals("1", saved().getProperty("last_tor_file_index"));
		tear_down();
		// main runs again in the same JVM and must restore index 1 from the saved file.
		start();
		assertEquals(1, find(JComboBox.class, x -> true).getSelectedIndex());
	}

	@Test
	public void crea_i_file_writes_the_IN_files() throws Exception {
		// the Dropbox folder is made with its missing parent
		settings(0, "Dropbox/drop/");
		copy("prova.tor", "tornei/prova.tor");
		start();
		press("Crea i File");
		// The first message reports the missing folder; then the files are written and "Fatto!"
		// follows.
		assertTrue(answer(JOptionPane.OK_OPTION).contains("non esiste"));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Fatto!"));
		idle();
		assertEquals(9, find(JList.class, x -> true).getModel().getSize());
		// pair 1 plays NS in each round, pair 2 only EW
		assertEquals("1,1,1,2,O,true,true\n1,2,1,2,N,false,true\n1,3,1,6,E,true,false\n"
				+ "1,4,1,6,S,false,false\n1,5,1,4,O,true,false\n1,6,1,4,N,false,true\n", read("Dropbox/drop/IN_C1.txt"));
		assertFalse(Files.exists(dir.resolve("Dropbox/drop/IN_C2.txt")));
		assertEquals("2,3,3,4,E,true,false\n2,4,3,4,S,false,false\n2,5,3,2,O,true,false\n"
				+ "2,6,3,2,N,false,true\n2,1,3,6,O,true,true\n2,2,3,6,N,false,true\n", read("Dropbox/drop/IN_T2.txt"));
		assertEquals("2,3,3,4,E,true,false\n2,4,3,4,S,false,false\n1,3,1,6,E,true,false\n"
				+ "1,4,1,6,S,false,false\n3,3,5,2,E,true,false\n3,4,5,2,S,false,false\n", read("Dropbox/drop/IN_B3.txt"));

		// A leftover file makes the folder non-empty; YES clears it before the files are written
		// again.
		Files.createFile(dir.resolve("Dropbox/drop/vecchio.txt"));
		press("Crea i File");
		assertTrue(answer(JOptionPane.YES_OPTION).contains("non è vuota"));
		answer(JOptionPane.OK_OPTION);
		idle();
		assertFalse(Files.exists(dir.resolve("Dropbox/drop/vecchio.txt")));
		assertTrue(Files.exists(dir.resolve("Dropbox/drop/IN_C1.txt")));
	}

	@Test
	public void crea_i_file_warns_without_folder_or_tournament() throws Exception {
		settings(0);
		Files.delete(dir.resolve("tornei"));
		Files.createDirectories(dir.resolve("drop"));
		start();
		press("Crea i File");
		// With tornei deleted the app warns about it; once the folder exists but is empty it warns
		// that no tournament is selected.
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("La Cartella Tornei non esiste"));
		Files.createDirectories(dir.resolve("tornei"));
		press("Crea i File");
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Nessun Torneo selezionato"));
		idle();
		// Neither warning leaves a file behind in the drop folder.
		assertEquals(0, dir.resolve("drop").toFile().list().length);
	}

	@Test
	public void usa_i_risultati_loads_the_scores() throws Exception {
		settings(0);
		copy("prova.tor", "tornei/prova.tor");
		copy("OUT_T1.txt", "drop/OUT_T1.txt");
		copy("OUT_T2_E.txt", "drop/OUT_T2_E.txt");
		Files.createFile(dir.resolve("local/vecchio.txt"));
		// an encrypted file that does not decode is skipped
		Files.write(dir.resolve("drop/OUT_T3_E.txt"), "x\n".getBytes());
		start();
		press("Usa i risultati");
		idle();
		// Loading clears the local folder first. The plain OUT file is copied as is, while the _E
		// one is decoded with key 1234 and saved without the _E suffix.
		assertFalse(Files.exists(dir.resolve("local/vecchio.txt")));
		assertEquals(read("drop/OUT_T1.txt"), read("local/OUT_T1.txt"));
		assertEquals("2,3,3,4,2H,S,D3,8,x,x,x,110;\n", read("local/OUT_T2.txt"));
		// the short line and the line of pairs 3 and 4 at table 1 match no movement
		String tor = read("tornei/prova.tor");
		assertTrue(tor.contains("scores1=400\t90\t*\nscores2=-620\t*\t*\nscores3=110\t*\t*\nscores4=*\t*\t*\n"));
		JTable risultati = find(JTable.class, x -> true);
		assertEquals("90;", risultati.getValueAt(2, 1));
		assertEquals("T3 5v4", risultati.getValueAt(3, 1));
	}

	@Test
	public void configura_saves_on_ok_and_nothing_on_cancel() throws Exception {
		settings(0);
		copy("prova.tor", "tornei2/nuovo.tor");
		start();
		press("Configura");
		// The dialog's tables are told apart only by their row counts, which come from settings.
		JTable dealer = find(JTable.class, t -> t.getRowCount() == 4);
		JTable vul = find(JTable.class, t -> t.getRowCount() == 16);
		JTable names = find(JTable.class, t -> t.getRowCount() == 3);
		JPasswordField key = find(JPasswordField.class, x -> true);
		JTextField tornei = find(JTextField.class, f -> f.getText().endsWith("/tornei/"));
		JTextField dropbox = find(JTextField.class, f -> f.getText().endsWith("/drop/"));
		on_edt(() -> {
			dealer.setValueAt("S", 0, 1);
			vul.setValueAt("tutti", 15, 1);
			names.setValueAt("P", 0, 1);
			key.setText("");
			// The x is typed like the digits but is not stored, so the saved key is 5678.
			for (char c : "5x678".toCharArray()) {
				key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			}
			key.postActionEvent();
			tornei.setText(dir + "/tornei2/");
			return null;
		});
		// Green shows the key was accepted after the action event.
		assertEquals(Color.GREEN, key.getBackground());
		// Posted without waiting, because the click opens a modal file chooser.
		SwingUtilities.invokeLater(() -> dropbox.dispatchEvent(new MouseEvent(dropbox, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
		JFileChooser chooser = find(JFileChooser.class, x -> true);
		on_edt(() -> {chooser.setSelectedFile(new File(dir + "/drop2")); chooser.approveSelection(); return null;});
		press("OK");
		idle();
		Properties p = saved();
		assertEquals("S,N,E,S", p.getProperty("dealer"));
		// "tutti" in row 15 is stored as 3, the last vul entry.
		assertEquals("3,2,1,0,1,2,3,0,2,3,0,1,3,0,1,3", p.getProperty("vul"));
		assertEquals("P,T,B", p.getProperty("IN_file_name"));
		assertEquals("5678", p.getProperty("key"));
		assertEquals(dir + "/tornei2/", p.getProperty("tor_path"));
		assertEquals(dir + "/drop2/", p.getProperty("dropbox_path"));
		// Changing the tornei path reloads the list from tornei2.
		assertEquals("nuovo.tor", find(JComboBox.class, x -> true).getItemAt(0));

		press("Configura");
		JTable dealer2 = find(JTable.class, t -> t.getRowCount() == 4);
		on_edt(() -> {dealer2.setValueAt("E", 0, 1); return null;});
		press("Cancel");
		idle();
		// Cancel leaves the file as the first OK saved it.
		assertEquals("S,N,E,S", saved().getProperty("dealer"));
	}

	@Test
	public void ripristina_asks_then_puts_back_the_defaults() throws Exception {
		settings(0);
		start();
		press("Ripristina");
		// NO keeps the settings file untouched, and YES rewrites the defaults.
		answer(JOptionPane.NO_OPTION);
		idle();
		assertEquals("O,N,E,S", saved().getProperty("dealer"));
		press("Ripristina");
		answer(JOptionPane.YES_OPTION);
		idle();
		assert_defaults();
	}

	@Test
	public void esci_answered_no_keeps_running() throws Exception {
		settings(0);
		JFrame frame = start();
		press("Esci");
		// Answering NO to the quit question leaves the frame open.
		assertTrue(answer(JOptionPane.NO_OPTION).contains("terminare"));
		idle();
		assertTrue(frame.isShowing());
	}
}
