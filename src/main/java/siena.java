/*
 * A desktop Swing tool that links tournament text files (*.tor in a configurable folder) to a
 * shared exchange folder used by a scoring app. Before play, prepare_in_file reads the movement
 * lines of the chosen tournament, and write_in_file writes one IN_ file per pair, per table and
 * per group of boards. Each line of an IN_ file gives the table, board, pairs, dealer and
 * vulnerability. After play, OUT2s copies or AES-decrypts the OUT files into a local folder,
 * writes each matched score back into the tournament file and shows the results in a grid. Paths,
 * the last tournament index, the dealer and vulnerability cycles, the IN prefixes and the key are
 * kept in a properties file, read by read_setup and written by write_setup, and held in instance
 * fields that every handler shares.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * All state lives in instance fields: the main window in frame, the most recently opened secondary
 * window in frame1, and the settings loaded by read_setup. All work runs on the Swing event
 * thread, started from main.
 */
public class siena {

	private JFrame frame;
	/**
	 * Reused for the setup window, the IN file list and the results grid; the handlers that call
	 * frame1.dispose() read this field at the moment they run.
	 */
	private JFrame frame1;
	public enum Ws {
		  tp, dp,tnx, v,d, n;
		}
	
	/**
	 * Default dealer cycle as a comma list; it is split into dealer_a, whose entry (board-1)%4 is
	 * the dealer written for a board.
	 */
	String dealer_init="N,E,S,O";
	String dealer;
	String [] dealer_a= new String[4];
	/**
	 * Default vulnerability cycle of 16 codes, one per board modulo 16, named by v: 0 nessuno, 1
	 * NS, 2 EO, 3 tutti. write_in_file reads each code as two flags: an odd code (1 or 3) makes NS
	 * vulnerable, and code/2 == 1 (2 or 3) makes EW vulnerable.
	 */
	String vul_init="0,1,2,3,1,2,3,0,2,3,0,1,3,0,1,2";
	String vul;
	/**
	 * Parsed form of vul, filled by position; a stored vul list must have at most 16 codes.
	 */
	int [] vul_a= new int[16];
	/**
	 * Default IN file prefixes by kind: index 0 pairs, 1 tables, 2 boards. Splitting keeps the
	 * leading empty entry, so pair files get no prefix (IN_5.txt), while table 3 gives IN_T3.txt.
	 */
	String file_name_init=",T,B";
	String file_name;
	String [] file_name_a= new String[3];
	/**
	 * Characters read from the key field when Enter is pressed in the setup window.
	 */
	char [] in_key = new char[4];
	/**
	 * Vulnerability names indexed by code 0..3; they are the combo choices in the setup table and
	 * turn vul_a codes into names.
	 */
	String [] v = {"nessuno","NS","EO","tutti"};
	/**
	 * Dealer choices offered by the combo editor of the dealer table.
	 */
	String [] d = {"N","E","S","O"};
	/**
	 * Prefix choices for the file kind table; choosing the null entry clears a prefix, which the
	 * OK handler stores as an empty string.
	 */
	String [] n = {null,"T","B","C"};
	/**
	 * Initial rows of the dealer table, boards 1 to 4; setup overwrites column 1 from dealer_a
	 * each time it opens.
	 */
	public Object[][] t_d = new Object[][] {{1,"N"},{2,"E"},{3,"S"},{4,"O"}};
	/**
	 * Initial rows of the vulnerability table for boards 1 to 16, in the same order as the codes
	 * in vul_init.
	 */
	public Object[][] t_v = new Object[][] {{1,"nessuno"},{2,"NS"},{3,"EO"},{4,"tutti"},{5,"NS"},{6,"EO"},{7,"tutti"},
			{8,"nessuno"},{9,"EO"},{10,"tutti"},{11,"nessuno"},{12,"NS"},{13,"tutti"},{14,"nessuno"},
			{15,"NS"},{16,"EO"}};
	/**
	 * Rows of the prefix table: pair, table and board files, with a sample name pattern in column
	 * 1 that setup overwrites from file_name_a.
	 */
	public Object[][] t_n = new Object[][] {{"Coppia","#"},{"Tavolo","T_#"},{"Board","B_#"}};
	public FileWriter writer = null;
	JTable table_d;
	JTable table_v;
	JTable table_n;
	/**
	 * Results grid built by OUT2s.
	 */
	private JTable table;
	private JTextField dropbox_path_f;
	private JTextField dropbox_folder_f;
	private JTextField local_path_f;
	private JTextField local_folder_f;
	private JTextField tor_path_f;
	/**
	 * Folder of tournament files. It is joined to file names by plain concatenation, so it must
	 * end with a separator; the folder chooser in setup appends one.
	 */
	String tor_path_init="C:\\BRIDgest\\Tornei\\";
	String tor_path;
	String key;
	/**
	 * Property names in a fixed order. write_setup and read_setup address them by index 0..7, so
	 * the order and those indexes must change together.
	 */
	String [] properties_key= new String[]{"tor_path","dropbox_path","local_path","last_tor_file_index","vul","dealer","IN_file_name","key"};
	/**
	 * The leading quoted user.home token is replaced by the user's home directory in fix_path.
	 */
	String dropbox_path_init="\"user.home\"\\Documents\\My Dropbox\\BridgeSuite\\";
	
	String local_path_init="C:\\bridgesuite\\";
	String dropbox_path;
	String local_path;
	String tor_name = "" ;
	/**
	 * Position of the chosen tournament in the combo list. It is saved as last_tor_file_index and
	 * reapplied by tor_sel when it is still below the number of files found.
	 */
	int tor_name_x_init=0;
	int tor_name_x;
	/**
	 * Button labels, tooltips and confirmation questions of the main window.
	 */
	String b1_s="Crea i File";
	String b2_s="Usa i risultati";
	String b3_s="Salva";
	String b3_t="Ricorda di salvare i valori impostati dopo ogni modifica";
	String b4_s="Configura";
	String b5_s="Ripristina";
	String b5_t="Ripristina la configurazione iniziale";
	String b5_q="Vuoi proprio ripristinare\nla configurazione iniziale?";
	String b6_s="Esci";
	String b6_t="Esci dal programma";
	String b6_q="Vuoi proprio terminare il programma";
	private JPasswordField key_field;
	boolean key_visible=false;

	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the event dispatch thread, as Swing requires; an exception during
		// construction is only printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					siena window = new siena();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	/**
	 * Create the application.
	 */
	public siena() {
		// Boolean.getBoolean reads the JVM system property test1 (-Dtest1=true); the same check
		// gates every debug print in this class.
		if (Boolean.getBoolean("test1")) {
				System.out.println("TEST MODE ONE");
			
		}
		
		initialize();
		
	}
	

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Settings must be loaded first, because tor_sel below and every handler read tor_path,
		// dropbox_path and the other fields it sets. A missing properties file makes it write the
		// defaults.
		read_setup(false);
		frame = new JFrame("Bridge Suite");
		frame.setTitle("BRIDGE SUITE R.1.7");
		frame.setBounds(100, 90, 600, 300);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Null layout: every component is placed with absolute setBounds values.
		frame.getContentPane().setLayout(null);
		
		JTextArea text3 = new JTextArea("Scegli il Torneo che si giocherà e Salva per ritrovarlo nella operazioni successive, anche se esci dal programma\nSe non ci sono Tornei selezionabili devi crearli. Controlla anche in Configura la Cartella Tornei\nPrepara i file per la App BridgeSuite all'inizio del torneo\nUsa i risultati alla fine, o man mano che le mani vengono giocate");
		text3.setBounds(20, 10, 560, 60);
		frame.getContentPane().add(text3);
		text3.setFont(new Font("Tahoma", Font.PLAIN, 11));
		text3.setLineWrap(true);
		text3.setWrapStyleWord(true);
		
		JLabel tor_name_l = new JLabel("Nome del torneo: ");
		tor_name_l.setBounds(40, 80, 120, 14);
		frame.getContentPane().add(tor_name_l);
		
		JComboBox comboBox = new JComboBox();
		tor_name_l.setLabelFor(comboBox);
		comboBox.setBounds(170, 77, 315, 20);
		frame.getContentPane().add(comboBox);
		
		// Fills the combo with the .tor files and takes either the saved one or the first one as
		// the current tournament.
		tor_name= tor_sel(tor_path,comboBox);
		
		JButton file_create = new JButton(b1_s);
		file_create.setToolTipText("Crea i file per la App Bridge Suite");
		file_create.setBounds(10, 120, 200, 23);
		frame.getContentPane().add(file_create);

		// Checks run in order and stop at the first failure: tournament folder, then the selected
		// file, then the exchange folder is created if absent, then the user may empty it, and
		// only then are the IN files written.
		file_create.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String b1=e.getActionCommand();
				if (Boolean.getBoolean("test1")) {System.out.println("Button: "+b1+" tor_name: " + tor_path+tor_name);};
				// controlli
				File f;
				// Prima controlla che la cartella dei Tornei esista
				f= new File(tor_path);
				if(!f.isDirectory()) { 
					if (Boolean.getBoolean("test1")) {System.out.println("Path: "+tor_path+" does not exist");};
					JOptionPane.showMessageDialog(frame,"La Cartella Tornei non esiste.\nCorreggi e ridai il comando","Bridge Suite",JOptionPane.WARNING_MESSAGE);
					return;
				} else {
					// poi controlla che il file del torneo esista
					 f= new File(tor_path+tor_name);
					 // tor_name is empty when no .tor file was found; tor_path+tor_name then names
					 // the folder itself and isFile is false.
					 if(!f.isFile()) { 
						 if (Boolean.getBoolean("test1")) {System.out.println("Name: "+tor_name+" does not exist");};
							JOptionPane.showMessageDialog(frame,"Nessun Torneo selezionato.\nCorreggi e ridai il comando","Bridge Suite",JOptionPane.WARNING_MESSAGE);
							return;
					 }
				}
				// se la cartella di BS in Dropbox non esiste, allora la crea
				f= new File(dropbox_path);
				// mkdirs also creates any missing parent folders.
				if(!f.isDirectory()) {
					if (Boolean.getBoolean("test1")) {System.out.println("Path: "+dropbox_path+" does not exist and is created now");};
					JOptionPane.showMessageDialog(frame,"La Cartella per BridgeSuite non esiste in Dropbox. Sarà creata adesso","Bridge Suite",JOptionPane.INFORMATION_MESSAGE);
					f =new File(dropbox_path);
					f.mkdirs();
				}
				// chiedi se la si vuole veramente svotare se non è vuota
				File folder = new File(dropbox_path);
				// The folder exists after the step above, so listFiles returns an array here;
				// listFiles gives null for a path that is not a folder.
				File[] listOfFiles = folder.listFiles(); 
				if (listOfFiles.length>0) {
				    int yn =JOptionPane.showConfirmDialog(frame,"La Cartella per BridgeSuite in Dropbox\nnon è vuota, è meglio svuotarla!\n\nVuoi svuotarla prima di continuare? ","Bridge Suite",JOptionPane.YES_NO_OPTION);
					if (Boolean.getBoolean("test1")) {System.out.println("Si o no: "+Integer.toString(yn));};
				    if (yn==JOptionPane.YES_OPTION) {
				    	// File.delete does not remove a folder that still has content, so only
				    	// files and empty subfolders go.
				    	for (File file : folder.listFiles())
				    	    file.delete();
				    }
				} 
				s2IN(dropbox_path,tor_path,tor_name);
			}
		});
		
		JButton file_use = new JButton(b2_s);
		file_use.setToolTipText("Usa i risultati dalla App Bridge Suite");
		file_use.setBounds(10, 150, 200, 23);
		frame.getContentPane().add(file_use);

		file_use.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String b2=e.getActionCommand();
				if (Boolean.getBoolean("test1")) {System.out.println("Button: "+b2);};
				// Reads the current tournament file, pulls the OUT files from the exchange folder
				// into local_path, and writes the scores back into the tournament file.
				OUT2s(dropbox_path,local_path,tor_path+tor_name);
			}
		});		
		
		JButton setup = new JButton(b4_s);
		setup.setToolTipText("Configura in accordo con la App Bridge Suite");
		setup.setBounds(308, 150, 200, 23);
		frame.getContentPane().add(setup);

		// setup only builds and shows the non-modal setup window and returns at once; its OK
		// handler does the saving. The three lines after it run immediately, re-reading the stored
		// values and writing them back before anything is edited.
		setup.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setup(comboBox);
				read_setup(false);
				write_setup();
				// seleziona il corretto nome del torneo
				if (tor_name_x>0) comboBox.setSelectedIndex(tor_name_x);
				// The saved position is applied before tor_sel rebuilds the list; tor_sel applies
				// tor_name_x again itself when it is within range.
				tor_name= tor_sel(tor_path,comboBox);
			}
		});		
		
		JButton reset = new JButton(b5_s);
		reset.setToolTipText(b5_t);
		reset.setBounds(308, 180, 200, 23);
		frame.getContentPane().add(reset);

		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 // On Yes, read_setup(true) replaces every setting with the built-in defaults and
				 // writes them, and write_setup saves them once more.
				 int yn =JOptionPane.showConfirmDialog(frame,b5_q,"Bridge Suite",JOptionPane.YES_NO_OPTION);
			     if (Boolean.getBoolean("test1")) {System.out.println("Si o no: "+Integer.toString(yn));};
				 if (yn==JOptionPane.YES_OPTION) {
					 read_setup(true);
					 write_setup();
					 // seleziona il corretto nome del torneo
					 if (tor_name_x>0) comboBox.setSelectedIndex(tor_name_x);
					 tor_name= tor_sel(tor_path,comboBox);
				 }
			}
		});		
		
		
	
		JButton save = new JButton(b3_s);
		save.setToolTipText(b3_t);
		save.setBounds(10, 180, 200, 23);
		frame.getContentPane().add(save);

		
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				 String b3=e.getActionCommand();
				 if (Boolean.getBoolean("test1")) {System.out.println("Button: "+b3);};
				 if (Boolean.getBoolean("test1")) {System.out.println("DBP: "+dropbox_path+"\tTP: "+tor_path+"\tTN: "+tor_name);};
				 // Saves the current fields, including tor_name_x as updated by the combo
				 // listener, so the same tournament is selected at the next start.
				 write_setup();
			}
		});		
	
		JButton exit = new JButton(b6_s);
		exit.setToolTipText(b6_t);
		exit.setBounds(10, 210, 200, 23);
		frame.getContentPane().add(exit);

		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String b6=e.getActionCommand();
				if (Boolean.getBoolean("test1")) {System.out.println("Button: "+b6);};
				 if (Boolean.getBoolean("test1")) {System.out.println("DBP: "+dropbox_path+"\tTP: "+tor_path+"\tTN: "+tor_name);};
				 int yn =JOptionPane.showConfirmDialog(frame,b6_q,"Bridge Suite",JOptionPane.YES_NO_OPTION);
				 if (Boolean.getBoolean("test1")) {System.out.println("Si o no: "+Integer.toString(yn));};
				 // The window's close box exits without asking (EXIT_ON_CLOSE); only this button
				 // asks first.
				 if (yn==JOptionPane.YES_OPTION) System.exit(0);
			}
		});		
		
	}
	
	/**
	 * Lists the files in tor_path whose names end in .tor or .TOR and installs them as the combo
	 * model. It returns the first file, or the one at the saved index tor_name_x when that index
	 * is below the count, or an empty string when no file is found. lof_gross is sized for every
	 * entry of the folder, and only its first j slots are copied into lof.
	 */
	private String tor_sel(String tor_path,JComboBox cb) {
		int j=0;
		File folder = new File(tor_path);
		if(folder.isDirectory()) { //Verifying if it's actually folder :)
			File[] listOfFiles = folder.listFiles(); 
			String [] lof_gross = new String[listOfFiles.length];
			for (int i=0;i<listOfFiles.length;i++) {
				if (listOfFiles[i].isFile() & (listOfFiles[i].getName().endsWith(".tor") ||listOfFiles[i].getName().endsWith(".TOR")  )) {
						lof_gross[j]= listOfFiles[i].getName();
						if (Boolean.getBoolean("test1")) {System.out.println("File "+lof_gross[j]);}
						j++;
				}
			}
			String [] lof= new String[j];
			System.arraycopy(lof_gross, 0, lof, 0, j);
			if (j>0) {
				tor_name=lof[0];
			} else {
				tor_name="";
			}
	        cb.setModel(new DefaultComboBoxModel(lof));

		} else {
 			// When the folder is missing, the combo shows one blank entry and tor_name keeps its
 			// previous value, which the caller stores again.
 			String [] lof = new String[1];
	        cb.setModel(new DefaultComboBoxModel(lof));
		}
		// the saved index may point past the tournaments found now
		if (j>0 && tor_name_x<j) {cb.setSelectedIndex(tor_name_x); tor_name=(String)cb.getSelectedItem();}
		// Drops the listeners added by earlier calls, so a selection change runs a single handler
		// no matter how often the list has been rebuilt.
		for (ActionListener a: cb.getActionListeners()) cb.removeActionListener(a);
		cb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
		        // Keeps tor_name and tor_name_x in step with the user's choice; write_setup saves
		        // tor_name_x later.
		        tor_name = (String)cb.getSelectedItem();
		        tor_name_x =cb.getSelectedIndex();
				if (Boolean.getBoolean("test1")) {System.out.println("Tor name: "+tor_name);};
			}
		});
		
		return tor_name;
		
	}

	/**
	 * Works in three stages. First it parses the file at siena_path: pair count, boards per turn,
	 * results per score, the scores lines and the mov lines. Then it brings the OUT files from the
	 * exchange folder into the local folder, decrypting those named *_E.txt. Finally it matches
	 * each OUT result to a movement, stores the score in that board's scores line, rewrites the
	 * tournament file and shows the grid. local_bridgesuite is joined to file names by
	 * concatenation, so it must end with a separator.
	 */
	public void OUT2s(String    dropbox_bridgesuite, String local_bridgesuite, String siena_path   ) {
//	siena format
	List<String> siena_file= new ArrayList<>();
	// A missing or unreadable file ends the command with a warning; this covers the case where no
	// tournament is selected.
	try {siena_file = Files.readAllLines(Paths.get(siena_path));
	} catch (IOException e) {e.printStackTrace();
		JOptionPane.showMessageDialog(frame,"Nessun Torneo selezionato.\nCorreggi e ridai il comando","Bridge Suite",JOptionPane.WARNING_MESSAGE);
		return;
	}
	String [] siena_strings=siena_file.stream().toArray(String[]::new);
	
	
	// get number of rows and cols for the table that will show the results
	String p="(num coppie=)([0-9]+)";
	// Each parameter is searched over all lines, and the last match wins. An absent key leaves an
	// empty string, which parseInt rejects with NumberFormatException.
	Pattern r = Pattern.compile(p);
	String siena_num_coppie="";
	for (int i=0; i<siena_file.size();i++){
		Matcher m = r.matcher(siena_strings[i]);
		if (m.find()){
			siena_num_coppie=m.group(2);
			if (Boolean.getBoolean("test1")) {System.out.println("num coppie: "+siena_num_coppie);};
		}
	}
	p="(board per turno=)([0-9]+)";
	r = Pattern.compile(p);
	String siena_turn_boards="";
	for (int i=0; i<siena_file.size();i++){
		Matcher m = r.matcher(siena_strings[i]);
		if (m.find()){
			siena_turn_boards=m.group(2);
			if (Boolean.getBoolean("test1")) {System.out.println("board per turno: "+siena_turn_boards);};
		}
	}
	
	int bxt=Integer.parseInt(siena_turn_boards);
	// Upper bound used to size the mov array. The division is on ints: 7 pairs and 3 boards per
	// turn give 7/2=3, then 3*3=9, and mov_rows is its square, 81.
	int score_rows=(int) Math.ceil(Integer.parseInt(siena_num_coppie)/2*bxt);
	int mov_rows=score_rows*score_rows*1;
// get a list of scores and moves in scheda and 1 row per turn (if they are displayed per mano)	

	p="(risultati per score=)([0-9]+)";
	r = Pattern.compile(p);
	String ris_per_score="";
	for (int i=0; i<siena_file.size();i++){
		Matcher m = r.matcher(siena_strings[i]);
		if (m.find()){
			ris_per_score=m.group(2);
			if (Boolean.getBoolean("test1")) {System.out.println("risultati per score: "+ris_per_score);};
		}
	}
	// Number of result slots per scores line; the grid has two rows per slot.
	int score_cols=Integer.parseInt(ris_per_score);
	// Matches lines starting with scores and containing '='. Splitting such a line on tab and '='
	// puts the key in column 0 and one value in each later column. The k-th such line is treated
	// as board k below.
	p="(^scores.+=)";
	r = Pattern.compile(p);
	List<String[]> siena_scores_list= new ArrayList<>();
	String [] siena_fields= new String [score_cols];
	List<Integer> siena_score_ln_list= new ArrayList<>();
	for (int i=0; i<siena_file.size();i++){
		Matcher m = r.matcher(siena_strings[i]);
		if (m.find()){
			siena_fields= siena_strings[i].split("[\t=]");
			siena_scores_list.add(siena_fields);
			// The line number is kept so the rebuilt line can be put back in its place in
			// siena_file.
			siena_score_ln_list.add(i);
		}
	}
	
	// From here on, score_rows is the number of scores lines found, that is, the number of boards
	// shown.
	score_rows=siena_scores_list.size();
	String[][] siena_scores= new String[siena_scores_list.size()][score_cols+1];
	// toArray fills the preallocated array with references to the split rows, so each row keeps
	// the length of its own split line.
	siena_scores = siena_scores_list.toArray(siena_scores);
	
	Integer[] siena_score_ln= new Integer[siena_score_ln_list.size()];
	siena_score_ln = siena_score_ln_list.toArray(siena_score_ln);
	
		
	// First pass copies the raw mov lines into siena_mov and counts them in mov_count; their
	// number must not exceed mov_rows.
	p="^mov[0-9]+=";
	r = Pattern.compile(p);
	int mov_count=0;
	String[] siena_mov=new String[mov_rows];
	siena_fields=new String[7];
	for (int i=0; i<siena_file.size();i++){
		Matcher m = r.matcher(siena_strings[i]);
		if (m.find()){
			siena_mov[mov_count]=  siena_strings[i];
			if (Boolean.getBoolean("test1")) System.out.println(siena_mov[mov_count]);
			mov_count++;
		}
	}
	// read movements
	List<Integer[]> mov_list= read_mov(siena_file);
	// Rows from read_mov hold field 0 the movement number, 1 the table, 2 the turn, 3 the board,
	// and 4 to 7 the pair fields.
	Integer[][] mov_int= new Integer[mov_list.size()][8];
	mov_int = mov_list.toArray(mov_int);
    // Sorted unique set of the turn column
    Set set = new TreeSet();
    
    // traverse the 2D array
    for (int i = 0; i < mov_int.length; i++) {
        // note that the set will not have duplicates
    	set.add(mov_int[i][2]);
    }
    //sort by Board and Table

	Arrays.sort(mov_int, 0, mov_list.size(), new Comparator<Integer[]>() {
		// Orders by board, then table, using the key board*1000+table: board 2 table 5 gives 2005,
		// board 3 table 1 gives 3001. The ordering holds while table numbers stay below 1000.
		public int compare(Integer[] s1,
						   Integer[] s2) {
			int r=(s1[3]*1000+s1[1])-(s2[3]*1000+s2[1]);
			return r;
		}
	});
	
	if (Boolean.getBoolean("test1")) System.out.println("\nMov sorted by Board and Table\n"); 
	for (int i=0; i<mov_list.size();i++) {
		// Rebuilds each mov line in sorted order with a fixed layout: table, turn and board
		// separated by tabs, then the four pair fields separated by commas. The per-result pattern
		// below relies on this layout, and only the first 8 fields are kept.
		siena_mov[i]="mov"+String.valueOf(mov_int[i][0])+"="+String.valueOf(mov_int[i][1])+"\t"+String.valueOf(mov_int[i][2])+"\t"+String.valueOf(mov_int[i][3])+"\t"+String.valueOf(mov_int[i][4])+","+String.valueOf(mov_int[i][5])+","+String.valueOf(mov_int[i][6])+","+String.valueOf(mov_int[i][7]);
		if (Boolean.getBoolean("test1")) System.out.println(siena_mov[i]);
	}

	if (Boolean.getBoolean("test1")) {
		for (int j=0;j<mov_int.length;j++) {
			String debug1="";
			for (int jj=0;jj<8;jj++) {
				debug1=debug1+Integer.toString(mov_int[j][jj])+"\t";
			}
			System.out.println(debug1);
		}
	}
	
//end siena format

	File folder = new File(dropbox_bridgesuite);
	File folder_local = new File(local_bridgesuite);

	File[] listOfFiles = folder.listFiles(); 
	String [] lof_gross = new String[listOfFiles.length];
	int j=0;
	for (int i=0;i<listOfFiles.length;i++) {
		if (listOfFiles[i].isFile() & listOfFiles[i].getName().toUpperCase().startsWith("OUT") ) {
				lof_gross[j]= listOfFiles[i].getName();
				if (Boolean.getBoolean("test1")) {System.out.println("File "+lof_gross[j]);}
				j++;
		}
	}
	String [] lof= new String[j];
	System.arraycopy(lof_gross, 0, lof, 0, j);
	//clean and copy from remote to local folder
    folder_local.mkdirs();
    // The local folder is emptied of plain files first, so it holds only this run's OUT files;
    // subfolders are kept.
    for (File file : folder_local.listFiles())
	    if (!file.isDirectory())
	        file.delete();
//    decrypt if necessary
    String long_key=key+key+key+key;
    CryptoUtils cry= new CryptoUtils();
	for (String fs: lof) {
		File from= new File(folder, fs);
		File to;
		// Encrypted files end in _E.txt. They are decrypted into the local folder under the same
		// name without _E, so OUT_3_E.txt becomes OUT_3.txt. A failed decryption is only printed,
		// and that file is then absent locally.
		if (fs.endsWith("_E.txt")) {
			fs= fs.replaceAll("_E.txt",".txt");
		    to= new File(folder_local, fs);
			try {
			 cry.decrypt(long_key,from,to);
			 } catch (CryptoException ex) {
					System.out.println(ex.getMessage());
					ex.printStackTrace();
			 }
		} else {
		    to= new File(folder_local, fs);
			try {
				// Other files are copied unchanged, replacing any local file of the same name.
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	} 
	
//	lof is the array of file names
	String[][] t= new String[score_cols*2][score_rows+1];
	// Grid t: for turn k, row 2k holds scores and row 2k+1 holds the table and pairs; column b
	// holds board b and column 0 the turn number. Cells never filled stay null and show blank.
	for (int k=0;k<lof.length;k++) {
		// apro un file OUT alla volta
		String bs_path=lof[k];
		// The local copy is read under its name without _E.
		if (bs_path.endsWith("_E.txt")) {
			bs_path=bs_path.replaceAll("_E.txt",".txt");
		}
		
		List<String> bs_file= new ArrayList<>();
		try {bs_file = Files.readAllLines(Paths.get(local_bridgesuite+bs_path));
		} catch (IOException e) { e.printStackTrace();}
		String [] bs_out_strings=bs_file.stream().toArray(String[]::new);
		
		String[] bs_out_f=new String[200];

		for (int idx=0; idx<bs_out_strings.length;idx++) {
			if (Boolean.getBoolean("test1")) System.out.println(bs_out_strings[idx] );// stampa OUT tutti

			// OUT lines are comma separated. The fields used are 0 table, 1 board, 2 and 3 the two
			// pairs, and 11 the score; lines with fewer than 11 fields are skipped.
			bs_out_f = bs_out_strings[idx].split("[,]");
			if(bs_out_f.length>=11) {
			// avoid ind, esf ecc
				p="^mov.+"+bs_out_f[1]+"\t"+bs_out_f[2]+","+bs_out_f[2]+","+bs_out_f[3]+","+bs_out_f[3];
				// The pattern needs a rebuilt mov line whose board is followed by a tab and the
				// pair fields ns,ns,ew,ew; board 4 with pairs 2 and 7 gives mov.+4\t2,2,7,7. The
				// loop stops at the first match.
				r = Pattern.compile(p);
				for (int j1=0; j1<mov_count;j1++){
					String l=siena_mov[j1];  		 
					Matcher m = r.matcher(l);
					
					if (m.find()){
						if (Boolean.getBoolean("test1")) System.out.println(l);
						String[] f = siena_mov[j1].split("[=\t]");
						// Turn and board become zero based; turn 1 fills column 1 of the scores
						// row, because column 0 holds the key.
						int turn= Integer.parseInt(f[2])-1;
						int board=Integer.parseInt(bs_out_f[1])-1;
						int score_x=siena_score_ln[board];
						// The last character of the score field is dropped before storing it in
						// the tournament file; the grid keeps the whole field.
						String bs_score=bs_out_f[11].substring(0, bs_out_f[11].length() - 1);
						int table_num=Integer.parseInt(bs_out_f[0])-1;
						siena_scores[board][turn+1]=bs_score;
						// Rebuilds the line as key=first value followed by tab-separated values up
						// to column score_cols, and puts it back at its original line.
						String st=siena_scores[board][0]+"="+siena_scores[board][1];
						for (int k1=2;k1<score_cols+1;k1++){	
							st=st+"\t"+siena_scores[board][k1];
						}
						siena_file.set(score_x,st);				
						if (Boolean.getBoolean("test1")) System.out.println(siena_file.get(score_x));
						
						// The grid column is the one-based board number, since column 0 is the
						// turn label. The second row shows text such as T3 2v7 for table 3 and
						// pairs 2 and 7.
						t[turn*2][Integer.parseInt(bs_out_f[1])]=bs_out_f[11];
						t[turn*2+1][Integer.parseInt(bs_out_f[1])]="T"+bs_out_f[0]+" "+bs_out_f[2]+"v"+bs_out_f[3];
						t[turn*2][0]=String.valueOf(turn+1);
						break;
					}
						 
				 }
			}
		} // end for OUT	

		// fissa il file da scrivere
		FileWriter writer = null;
		// The whole tournament file is rewritten after each OUT file, so results merged from
		// earlier files are kept even if a later file fails to read.
		try {
			writer = new FileWriter(siena_path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//scrive tutte le righe sul file
		for (String str : siena_file) { 
			try {
				writer.write(str);
				writer.write(System.getProperty("line.separator"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// chiudi il file
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	} // k
// mostra l'array come una tabella
	frame1 = new JFrame();
	frame1.setTitle("BRIDGE SUITE OUT");
	frame1.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	frame1.getContentPane().setLayout(null);
	// The label width comes from measuring the raw string, including its html tag, in the label's
	// font.
	String lb_m="<html>Risultati caricati fino ad adesso per i Board da 1 a "+String.valueOf(score_rows);
	JLabel lb = new JLabel(lb_m);
	JComponent c = lb;
	lb.setFont(new Font("Tahoma", Font.PLAIN, 13));
	FontMetrics fm = c.getFontMetrics(c.getFont());
	int strw_lb = fm.stringWidth(lb_m);
	int strh_lb = fm.getHeight();
	lb.setHorizontalAlignment(JLabel.LEFT);
	JScrollPane scroll_lb = new JScrollPane(lb, 
								JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
								JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
	scroll_lb.setBounds(10, 10, strw_lb, strh_lb*2);
	scroll_lb.setBorder(null);
	frame1.getContentPane().add(scroll_lb);

	// Column headers are Board, then the board numbers 1 to score_rows.
	String [] cn=new String[score_rows+1];
	cn[0]="<html><b>Board";
	for (int idx=1; idx<score_rows+1;idx++) cn[idx]="<html>"+String.valueOf(idx);
	table = new JTable(t,cn);
	table.setFont(new Font("Tahoma", Font.PLAIN, 11));
	table.setRowHeight(16);
	c = table;
	fm = c.getFontMetrics(c.getFont());
	// Each board column is as wide as a sample cell text; frame and scroll pane widths are
	// (score_rows+1) such widths plus the Board column, so 16 boards give 17 sample widths plus
	// the header width.
	int strw = fm.stringWidth(" T0 B000x0 ");
	int strw1 = fm.stringWidth("  Board  ");
	int strh = fm.getHeight();
	
	// Height allows two rows per result slot, plus the label and a 100-pixel margin.
	frame1.setBounds(10,10,(score_rows+1)*strw+strw1, 2*(score_cols+1)*strh+strh_lb+100);
	DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
	cr.setHorizontalAlignment(SwingConstants.CENTER);
	table.getColumnModel().getColumn(0).setCellRenderer( cr );
	table.getColumnModel().getColumn(0).setMaxWidth(strw1);
	for (int idx=1; idx<score_rows+1;idx++){
		table.getColumnModel().getColumn(idx).setCellRenderer( cr );
		table.getColumnModel().getColumn(idx).setMaxWidth(strw);
	}
	
	JScrollPane sp = new JScrollPane(table,
	 		JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
	// With auto resize off, columns keep their set widths and the pane scrolls horizontally.
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	sp.setBounds(10, 10+(strh_lb*2)+2, (score_rows+1)*strw+strw1,2*(score_cols+3)*strh);
	// Applies the measured height to the first score_cols rows; the others keep the 16 set above.
	for (int idx=0; idx<score_cols;idx++) table.setRowHeight(idx, strh);
	frame1.getContentPane().add(sp);
	frame1.setVisible(true);

	// Escape anywhere in the window disposes frame1.
	KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "Cancel");
	table.getActionMap().put("Cancel", new AbstractAction()
	{
	   @Override
	   public void actionPerformed(ActionEvent e)
	   {
		   frame1.dispose();
	   }
	});

	}
	/**
	 * Stores every setting under the names in properties_key in siena.properties in the working
	 * directory, replacing the file. dropbox_path passes through fix_path, so a home token is
	 * saved already expanded. setProperty rejects null values, so a field still null makes the
	 * write fail, and any failure is only printed.
	 */
	public void write_setup() {
		//write properties
		  try {
			  Properties properties = new Properties();
			  properties.setProperty(properties_key[0], tor_path);
			  properties.setProperty(properties_key[1], fix_path(dropbox_path));
			  properties.setProperty(properties_key[2], local_path);
			  properties.setProperty(properties_key[3], Integer.toString(tor_name_x));
			  properties.setProperty(properties_key[4], vul);
			  properties.setProperty(properties_key[5], dealer);
			  properties.setProperty(properties_key[6], file_name);
			  properties.setProperty(properties_key[7], key);
			  
			  File f = new File(".\\siena.properties");
			  OutputStream out = new FileOutputStream( f );
			  properties.store(out, "Updated by: " + System.getProperty("user.name"));
			  out.close();
			  } 
			  catch (Exception e ) {
				  e.printStackTrace();
			  }	
	}

	/**
	 * Loads siena.properties from the working directory into the fields, parsing vul into vul_a,
	 * dealer into dealer_a and the IN prefixes into file_name_a. With reset true, or when the file
	 * does not exist, it sets the built-in defaults instead, writes them and returns. Any other
	 * read error ends the program with status 1.
	 */
	public void read_setup(boolean reset) {
		Boolean is_reset=false;
		if (reset) is_reset=true;
		//read properties
		Properties properties = new Properties();
	    try {
	      properties.load(Files.newInputStream(Paths.get(".\\siena.properties")));
		  } 
		  catch (IOException e ) {
	        // A missing file surfaces from Files.newInputStream as NoSuchFileException, which is
	        // recognised by its name in the exception text.
	        if (e.toString().contains("NoSuchFile")) {
	        	if (Boolean.getBoolean("test1")) System.out.println(e.toString());
	        	is_reset=true;
	        }       else {
	          System.exit(1);
	        }
		  }
	    if (is_reset) {
	    	// rimetti i valori iniziali
	    	tor_path=tor_path_init;
			// The default path is expanded here, so the field never holds the home token.
			dropbox_path= fix_path(dropbox_path_init);
			local_path= local_path_init;
			tor_name_x=tor_name_x_init;
			vul=vul_init;
			String temp[]=vul.split(",");
		    for (int i=0;i<temp.length;i++) {
		    	vul_a[i]=Integer.parseInt(temp[i]);
		    }
		    dealer=dealer_init;
		    dealer_a=dealer.split(",");
		    file_name=file_name_init;
		    file_name_a=file_name.split(",");
			// Default four-digit key.
			key="1234";
			// Writing the defaults creates the file, so the next call takes the normal path.
			write_setup();
			return;
	    }
	    // A key absent from the file yields null, and the parse or split that follows then throws.
	    tor_path = properties.getProperty(properties_key[0]);
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[0] +": "+tor_path);}

	    dropbox_path = properties.getProperty(properties_key[1]);
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[1] +": "+dropbox_path);}

	    local_path= properties.getProperty(properties_key[2]);
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[2] +": "+local_path);}

	    String last_tor_file_index= properties.getProperty(properties_key[3]);
	    tor_name_x= Integer.parseInt(last_tor_file_index);
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[3] +": "+last_tor_file_index);}

	    vul=properties.getProperty(properties_key[4]);
	    String temp[]=vul.split(",");
	    for (int idx=0;idx<temp.length;idx++) {
	    	vul_a[idx]=Integer.parseInt(temp[idx]);
	    }
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[4] +": "+vul);}

	    dealer=properties.getProperty(properties_key[5]);
	    dealer_a=dealer.split(",");
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[5] +": "+dealer);}

	    file_name=properties.getProperty(properties_key[6]);
	    file_name_a=file_name.split(",");
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[6] +": "+file_name);}
	    
	    
	    key=properties.getProperty(properties_key[7]);
	    // Only a mask is printed in place of the key.
	    if (Boolean.getBoolean("test1")) {System.out.println(properties_key[7] +": ****");}
		
	}
	
	/**
	 * Builds the non-modal setup window in frame1. It has folder fields that open a chooser on
	 * click, a four-digit key field, and three editable tables: dealer for boards 1..4,
	 * vulnerability for boards 1..16 and IN prefix per file kind. The tables are filled from the
	 * current fields. Nothing is stored until OK, and Cancel only closes the window. comboBox is
	 * the main tournament list, rebuilt after OK so that a new tournament folder takes effect.
	 */
	public void setup(JComboBox comboBox) {
		// Reloads the saved settings, so the window shows stored values.
		read_setup(false);
		frame1 = new JFrame("Bridge Suite Setup");
		frame1.getContentPane().setMaximumSize(new Dimension(30, 20));
		frame1.setTitle("BRIDGE SUITE R.1.7");
		frame1.setVisible(true);
		frame1.setBounds(50, 50, 800, 600);
		frame1.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame1.getContentPane().setLayout(null);
		JTextArea text2 = new JTextArea("Puoi cambiare il Dealer e lo stato di Zona per una o più Board\nOgni 4 e 16 Board si ripetono gli stessi Dealer e stati di zona\n\nE puoi cambiare la sigla per il tipo di file IN come nella App Bridgesuite\nConta solo la prima lettere che può essere nulla" );
		text2.setBounds(420, 40, 360, 90);
		frame1.getContentPane().add(text2);
		text2.setFont(new Font("Tahoma", Font.PLAIN, 11));
		text2.setLineWrap(true);
		text2.setWrapStyleWord(true);
		
		JTextArea text1 = new JTextArea("Se necessario cambia: il percorso della cartella dei Tornei, il percorso di Dropbox per il tuo PC e il percorso dei file in locale, se usi i file cifrati\n\nMetti il nome della cartella in Dropbox che interfaccia la App Bridgesuite\n\nDai la chiave di 4 numeri come sulla App, se usi i file crifrati");
		text1.setBounds(20, 40, 360, 100);
		frame1.getContentPane().add(text1);
		text1.setFont(new Font("Tahoma", Font.PLAIN, 11));
		text1.setLineWrap(true);
		text1.setWrapStyleWord(true);
				
		JLabel tor_lab = new JLabel("Cartella Tornei");
		tor_lab.setBounds(20, 160, 360, 14);
		frame1.getContentPane().add(tor_lab);
				
		tor_path_f = new JTextField();
		tor_lab.setLabelFor(tor_path_f);
		tor_path_f.setText(tor_path);
		tor_path_f.setBounds(20, 180, 360, 20);
		frame1.getContentPane().add(tor_path_f);
		
		// Clicking opens a folder chooser. The chosen path gets a trailing separator, because file
		// names are later appended to it directly.
		tor_path_f.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		    	JFileChooser fc = new JFileChooser();
		        fc.setDialogTitle("Seleziona la cartella dei Tornei");
				fc.setCurrentDirectory(new File(tor_path));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setApproveButtonText("Scegli");
				fc.setApproveButtonToolTipText("Seleziona la cartella");		
				int result = fc.showOpenDialog(frame1) ;
				if (result== JFileChooser.APPROVE_OPTION) {  
					File sel_dir = fc.getSelectedFile();
					tor_path=sel_dir.toString();
					if (tor_path.endsWith(File.separator)) {
						//do nothing
					} else {
						tor_path=tor_path+File.separator;
					}
					if (Boolean.getBoolean("test1")) {System.out.println("Tor Folder: "+tor_path);};
					tor_path_f.setText(tor_path);
				}
		    }
		});
		
		JLabel dropbox_f = new JLabel("Cartella Bridgesuite in Dropbox");
		dropbox_f.setBounds(20, 220, 360, 14);
		frame1.getContentPane().add(dropbox_f);
		
		dropbox_folder_f = new JTextField();
		dropbox_f.setLabelFor(dropbox_folder_f);
		dropbox_folder_f.setText(dropbox_path);
		dropbox_folder_f.setBounds(20, 240, 360, 20);
		frame1.getContentPane().add(dropbox_folder_f);
		
		// dropbox_path and local_path change only through their choosers; text typed into these
		// two fields is not read back.
		dropbox_folder_f.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		    	JFileChooser fc = new JFileChooser();
		        fc.setDialogTitle("Seleziona la cartella di BridgeSuite in Dropbox");
				fc.setCurrentDirectory(new File(dropbox_path));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setApproveButtonText("Scegli");
				fc.setApproveButtonToolTipText("Seleziona la cartella");		
				int result = fc.showOpenDialog(frame1) ;
				if (result== JFileChooser.APPROVE_OPTION) {  
					File sel_dir = fc.getSelectedFile();
					dropbox_path=sel_dir.toString();
					if (dropbox_path.endsWith(File.separator)) {
						//do nothing
					} else {
						dropbox_path=dropbox_path+File.separator;
					}
					if (Boolean.getBoolean("test1")) {System.out.println("Dropbox Folder: "+dropbox_path);};
					dropbox_folder_f.setText(dropbox_path);
				}
			}
		});
		
		JLabel local_f = new JLabel("Cartella Bridgesuite locale");
		local_f.setBounds(20, 280, 360, 14);
		frame1.getContentPane().add(local_f);
		
		local_folder_f = new JTextField();
		local_f.setLabelFor(local_folder_f);
		local_folder_f.setText(local_path);
		local_folder_f.setBounds(20, 300, 360, 20);
		frame1.getContentPane().add(local_folder_f);
		
		local_folder_f.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		    	JFileChooser fc = new JFileChooser();
		        fc.setDialogTitle("Seleziona la cartella di BridgeSuite locale");
				fc.setCurrentDirectory(new File(local_path));
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setApproveButtonText("Scegli");
				fc.setApproveButtonToolTipText("Seleziona la cartella");		
				int result = fc.showOpenDialog(frame1) ;
				if (result== JFileChooser.APPROVE_OPTION) {  
					File sel_dir = fc.getSelectedFile();
					local_path=sel_dir.toString();
					if (local_path.endsWith(File.separator)) {
						//do nothing
					} else {
						local_path=local_path+File.separator;
					}
					if (Boolean.getBoolean("test1")) {System.out.println("local Folder: "+local_path);};
					local_folder_f.setText(local_path);
				}
		    }
		});		
		
		JLabel key_l = new JLabel("Chiave");
		key_l.setBounds(20, 340, 360, 14);
		frame1.getContentPane().add(key_l);		
		// This local field shadows the key_field member of the same name, and the listeners below
		// use the local one.
		JPasswordField key_field = new JPasswordField(key,4);
		key_field.setBounds(20, 360, 50, 20);
		key_field.setFont(new Font("Courier New",Font.PLAIN, 14));
		frame1.getContentPane().add(key_field);
		// Filters typing: a digit is accepted while the counter is below 4, backspace or delete
		// lowers the counter, and any other key is consumed. The counter starts at 0 each time the
		// window is built.
		key_field.addKeyListener(new KeyAdapter() {
			int key_c=0;
			public void keyTyped(KeyEvent ke) {
				// only up to 4 digits, backspace and delete are accepted
				if (ke.getKeyChar()>='0' && ke.getKeyChar()<='9' && key_c<4) {
					key_c++;
				} else
				if ((ke.getKeyChar()==KeyEvent.VK_BACK_SPACE || ke.getKeyChar()==KeyEvent.VK_DELETE) && key_c>0) {
					key_c--;
				} else {
					ke.consume();
				}
		    }
			
		});
		// Enter copies the field into key; the background turns green for a four-character key and
		// white for any other length. The key is saved only when OK runs write_setup.
		key_field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				in_key=key_field.getPassword();
				key=new String(in_key);
		    	if (key.length()!=4) {
		        	if (Boolean.getBoolean("test1")) {System.out.println("Chiave non di 4 cifre");}
		        	key_field.setBackground(Color.WHITE); 
		    	} else {
		    		System.out.println("Chiave 1: impostata");
		    		key_field.setBackground(Color.GREEN);
		    	}	
			}
		});
		JToggleButton key_v = new JToggleButton(""); 
		key_v.setFont(new Font("Courier New", Font.BOLD, 11));
		key_v.setSelectedIcon(new ImageIcon("C:\\0Dati\\Sito\\icon\\menubar24x24\\glasses.png"));
		key_v.setIcon(new ImageIcon("C:\\0Dati\\Sito\\icon\\menubar24x24\\Glasses_Filled.png"));
		key_v.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(key_v.isSelected()) {
					// An echo char of 0 shows the typed characters; otherwise each one shows as a
					// bullet.
					key_field.setEchoChar((char)0);
				}
				else {
					key_field.setEchoChar('\u25CF');
				}
			}			
		});
		key_v.setBounds(76,360, 28,23);
		frame1.getContentPane().add(key_v);	
		
		JButton ok = new JButton("OK");
		ok.setBounds(70, 420, 80, 23);
		frame1.getContentPane().add(ok);
		// Reads the edited tables back: each vulnerability name becomes its code 0..3 and the 16
		// codes are joined into vul, the four dealers into dealer, and the three prefixes into
		// file_name. Then tor_path is taken from its field, everything is written and the
		// tournament list is rebuilt.
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					TableModel m=table_v.getModel();
					for  (int i=0; i<16; i++) {
					    // convertColumnIndexToModel maps view column 1 to its model column, so the
					    // right column is read even after the user drags columns.
					    int column = table_v.convertColumnIndexToModel(1);
					    // A name not in this list leaves vul_a[i] unchanged.
					    switch(m.getValueAt(i, column).toString()){
					    case "nessuno": vul_a[i]= 0; break;
					    case "NS": vul_a[i]= 1; break;
					    case "EO": vul_a[i]= 2; break;
					    case "tutti": vul_a[i]= 3; break;
					    }					    
					    if (Boolean.getBoolean("test1")) System.out.println("vul: "+String.valueOf(i)+"  "+ Integer.toString(vul_a[i]));
					}
					vul="";
					for  (int i=0; i<16; i++) {
						vul=vul+ Integer.toString(vul_a[i]);
						if (i<15) vul=vul+",";
					}
					m=table_d.getModel();
					for  (int i=0; i<4; i++) {
					    int column = table_d.convertColumnIndexToModel(1);
					    dealer_a[i]=m.getValueAt(i, column).toString();
					}
					dealer="";
					for  (int i=0; i<4; i++) {
						dealer=dealer+ dealer_a[i];
						if (i<3) dealer=dealer+",";
					} 
					m=table_n.getModel();
					for  (int i=0; i<3; i++) {
					    int column = table_n.convertColumnIndexToModel(1);
					    if (m.getValueAt(i, column)!=null) {
					    	file_name_a[i]=m.getValueAt(i, column).toString();
					    } else
					    
					    	file_name_a[i]="";
					}
					file_name="";
					for  (int i=0; i<3; i++) {
						file_name=file_name+file_name_a[i];
						if (i<2) file_name=file_name+",";
					} 
//					properties
					tor_path=tor_path_f.getText();
					write_setup();
					frame1.dispose();
					// seleziona il corretto nome del torneo
					 if (tor_name_x>0) {comboBox.setSelectedIndex(tor_name_x);}
					 tor_name= tor_sel(tor_path,comboBox);
				}
		});
		
		JButton cancel = new JButton("Cancel");
		cancel.setBounds(243, 420, 80, 23);
		frame1.getContentPane().add(cancel);
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
					frame1.dispose();
				}
		});
		String[] cn_d={"<html><b>Board<br>numero","<html><b>Dealer"};
		String[] cn_v={"<html><b>Board<br>numero","<html><b>Vul"};
		String[] cn_n={"<html><b>Tipo<br>di file ","<html><b>Sigla"};
		// Column 0 (board number or file kind) is read-only; column 1 is edited through the combo
		// editors set below.
		table_d= new JTable( new DefaultTableModel(  t_d, cn_d	    ) {
			  boolean[] columnEditables = new boolean[] {
						false, true
					};
				public boolean isCellEditable(int row, int column) {
				        return columnEditables[column];  
			  }
		});
		table_d.setBorder(new LineBorder(new Color(0, 0, 0)));
		table_d.setPreferredSize( new Dimension( 150,80));  
		table_d.setRowHeight(20);
		table_v= new JTable( new DefaultTableModel( t_v, cn_v)  {
			boolean[] columnEditables = new boolean[] {
					false, true
				};
			public boolean isCellEditable(int row, int column) {
					return columnEditables[column];  
		}});
		table_v.setBorder(new LineBorder(new Color(0, 0, 0)));
		table_v.setPreferredSize( new Dimension( 150,320));  
		table_v.setRowHeight(20);
		table_n= new JTable( new DefaultTableModel( t_n, cn_n)  {
			boolean[] columnEditables = new boolean[] {
					false, true
				};
			public boolean isCellEditable(int row, int column) {
					return columnEditables[column];  
		}});
		table_n.setBorder(new LineBorder(new Color(0, 0, 0)));
		table_n.setPreferredSize( new Dimension( 150,70));  
		table_n.setRowHeight(20);
		
		DefaultTableCellRenderer cr = new DefaultTableCellRenderer();
		cr.setHorizontalAlignment(SwingConstants.CENTER);
		for (int i=0;i<2; i++) {
			table_d.getColumnModel().getColumn(i).setCellRenderer( cr );
		}
		for (int i=0;i<2; i++) {
			table_v.getColumnModel().getColumn(i).setCellRenderer( cr );
		}
		for (int i=0;i<2; i++) {
			table_n.getColumnModel().getColumn(i).setCellRenderer( cr );
		}
		// A second renderer gives the read-only first column a grey background.
		cr = new DefaultTableCellRenderer();
		cr.setBackground(Color.lightGray);
		cr.setHorizontalAlignment(SwingConstants.CENTER);
		table_v.getColumnModel().getColumn(0).setCellRenderer( cr );
		table_d.getColumnModel().getColumn(0).setCellRenderer( cr );
		table_n.getColumnModel().getColumn(0).setCellRenderer( cr );
		JScrollPane sp_d = new JScrollPane(table_d);
		sp_d.setBounds(429, 160, 150, 133);
		frame1.getContentPane().add(sp_d);
		JScrollPane sp_v = new JScrollPane(table_v);
		sp_v.setBounds(600, 160, 150, 370);
		frame1.getContentPane().add(sp_v);
		JScrollPane sp_n = new JScrollPane(table_n);
		sp_n.setBounds(429, 357, 150, 133);
		frame1.getContentPane().add(sp_n);

		// Column 1 of each table is edited with a combo of the allowed values from d, v or n.
		TableColumn tc_d = table_d.getColumnModel().getColumn(1);
        JComboBox cb_d = new JComboBox();
        cb_d.setModel( new DefaultComboBoxModel( d ) );
        ((JLabel) cb_d.getRenderer()).setHorizontalAlignment( SwingConstants.CENTER );
        tc_d.setCellEditor( new DefaultCellEditor( cb_d ) );
        TableColumn tc_v = table_v.getColumnModel().getColumn(1);
        JComboBox cb_v = new JComboBox();
        cb_v.setModel( new DefaultComboBoxModel( v ) );
        ((JLabel) cb_v.getRenderer()).setHorizontalAlignment( SwingConstants.CENTER );
        tc_v.setCellEditor( new DefaultCellEditor( cb_v ) );
        TableColumn tc_n = table_n.getColumnModel().getColumn(1);
        JComboBox cb_n = new JComboBox();
        cb_n.setModel( new DefaultComboBoxModel( n ) );
        ((JLabel) cb_n.getRenderer()).setHorizontalAlignment( SwingConstants.CENTER );
        tc_n.setCellEditor( new DefaultCellEditor( cb_n ) );
      // Loads the current settings into column 1; vul_a codes are shown through v, so code 2 shows
      // as EO.
      TableModel m=table_d.getModel();
      for (int i=0; i<4; i++) {
	    int column = table_d.convertColumnIndexToModel(1);
        m.setValueAt(dealer_a[i],i, column);
      }
      m=table_v.getModel();
      for (int i=0; i<16; i++) {
    	int column = table_v.convertColumnIndexToModel(1);
        m.setValueAt(v[vul_a[i]],i, column);
      } 
      m=table_n.getModel();
      for (int i=0; i<3; i++) {
      	int column = table_n.convertColumnIndexToModel(1);
        m.setValueAt(file_name_a[i],i, column);
      }
	}

	/**
	 * Writes all IN files, then opens a window listing the exchange folder's files whose names
	 * start with IN, and finally shows a confirmation box. dropbox_bridgesuite must end with a
	 * separator, because write_in_file appends names to it.
	 */
	public void s2IN(String dropbox_bridgesuite,String tor_path, String tor_name) {
		prepare_in_file(dropbox_bridgesuite,tor_path,tor_name);
//	mostra i file creati in una lista
		frame1 = new JFrame("");
		frame1.setTitle("BRIDGE SUITE IN");
		frame1.setVisible(true);
		frame1.setBounds(50, 50, 450, 550);
		frame1.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame1.getContentPane().setLayout(null);
		DefaultListModel lm = new DefaultListModel();
		JList list = new JList(lm);
		list.setBounds(30,80, 400, 500);
		JLabel lb= new JLabel("<html>Fatto!<br>Tutti i file di tipo IN sono stati creati nella cartella Dropbox: <br>"
				+"\""+dropbox_bridgesuite+"\"");
		lb.setBounds(20,0,400,70);
		// Add scroll
		JScrollPane scroll_lb = new JScrollPane(list, 
									JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
									JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		scroll_lb.setBounds(20, 80, 300, 400);
		scroll_lb.setBorder(null);
		frame1.getContentPane().add(scroll_lb);
		scroll_lb.setViewportView(list);
		// Added at index 0, so the label is on top in z-order over the scroll pane.
		frame1.getContentPane().add(lb,0);

		File folder = new File(dropbox_bridgesuite);
		File[] listOfFiles = folder.listFiles(); 
		String [] lof_gross = new String[listOfFiles.length];
		int j=0;
		long diff=0L;
		long time=0L;
		// The reference time is taken once, so every file is compared with the same instant.
		long now = System.currentTimeMillis();
		for (int i=0;i<listOfFiles.length;i++) {
			if (listOfFiles[i].isFile() & listOfFiles[i].getName().startsWith("IN")   ) {
					lof_gross[j]= listOfFiles[i].getName();
					
					time=listOfFiles[i].lastModified();
					diff=now-time;
					String old="";
					// A file last changed more than 10000 ms (10 s) before the listing is flagged;
					// files written by this run are newer than that.
					if (diff>10000) {
						old=" --  Attenzione: file forse vecchio!  ";
					}
					// The warning is appended to the list entry, not to the file name.
					lm.addElement(listOfFiles[i].getName()+old);
					if (Boolean.getBoolean("test1")) {System.out.println("File "+lof_gross[j]+" : "+String.valueOf(time)+" : "+String.valueOf(now)+" Diff= "+String.valueOf(diff));};
					j++;
			}
		}
		KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		list.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(escape, "Cancel");
		list.getActionMap().put("Cancel", new AbstractAction()
		{
		   @Override
		   public void actionPerformed(ActionEvent e)
		   {
			   frame1.dispose();
		   }
		});
		JOptionPane.showMessageDialog(frame,"Fatto!\nTutti i file di tipo IN sono stati creati \ne messi nella cartella Dropbox: \n"+dropbox_bridgesuite,"Bridge Suite",JOptionPane.INFORMATION_MESSAGE);
	}

	
	/**
	 * Table model whose first row is read-only and whose other rows are all editable.
	 */
	public class NonEditableModel extends DefaultTableModel {
		NonEditableModel(Object[][] data, String[] columnNames) {
			super(data, columnNames);
		}
	 
		@Override
		public boolean isCellEditable(int row, int column) {
			if(row == 0) {
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Reads the tournament file and parses every mov line into an int row. It collects, in
	 * ascending order, the distinct pairs (fields 4 and 6), tables (field 1) and boards (field 3).
	 * It then writes one IN file per pair (kind 0), per table (kind 1) and per group of bxt
	 * consecutive boards (kind 2), each with rows ordered by turn (field 2). A read failure is
	 * only printed, and the missing parameters then make parseInt throw.
	 */
	private void prepare_in_file(String dropbox_bridgesuite, String tor_path, String tor_name) {
//		load siena
		String siena_path=tor_path+tor_name;
		//read tour file from siena	
		List<String> siena_file= new ArrayList<>();
		try {siena_file = Files.readAllLines(Paths.get(siena_path));
		} catch (IOException e) {e.printStackTrace();}
		String [] siena_strings=siena_file.stream().toArray(String[]::new);
		
		
		// read the tournament parameters
		String p="(num coppie=)([0-9]+)";
		Pattern r = Pattern.compile(p);
		String siena_num_coppie="";
		for (int i=0; i<siena_file.size();i++){
			Matcher m = r.matcher(siena_strings[i]);
			if (m.find()){
				siena_num_coppie=m.group(2);
				if (Boolean.getBoolean("test1")) {System.out.println("num coppie: "+siena_num_coppie);}
			}
		}
		p="(board per turno=)([0-9]+)";
		r = Pattern.compile(p);
		String siena_turn_boards="";
		for (int i=0; i<siena_file.size();i++){
			Matcher m = r.matcher(siena_strings[i]);
			if (m.find()){
				siena_turn_boards=m.group(2);
			}
		}
		
		int bxt=Integer.parseInt(siena_turn_boards);
		p="(risultati per score=)([0-9]+)";
		r = Pattern.compile(p);
		String siena_score_result="";
		for (int i=0; i<siena_file.size();i++){
			Matcher m = r.matcher(siena_strings[i]);
			if (m.find()){
				siena_score_result=m.group(2);
				if (Boolean.getBoolean("test1")) {System.out.println("siena_score_result: "+siena_score_result);}
			}
		}
		int score_rows=Integer.parseInt(siena_score_result);
		// Bound for the movement array: 10 pairs and 2 boards per turn give 10/2*2=10, so mov_rows
		// is 100.
		score_rows=(int) Math.ceil(Integer.parseInt(siena_num_coppie)/2*bxt);
		int mov_rows=score_rows*score_rows*1;
	
		
		p="^mov[0-9]+=";
		r = Pattern.compile(p);
		int mov_count=0;
		int[][] siena_mov=new int[mov_rows][9];
		String [] siena_mov_f;
		for (int i=0; i<siena_file.size();i++){
			Matcher m = r.matcher(siena_strings[i]);
			if (m.find()){
				// Splits on tab, '=' and ',', so movN=table\tturn\tboard\ta,b,c,d gives 8 numbers
				// once mov is stripped from the first; any extra fields are ignored and the ninth
				// slot stays 0.
				siena_mov_f= siena_strings[i].split("[\t=,]");
				int [] temp = new int [9];
				siena_mov_f[0]=siena_mov_f[0].replace("mov","");
				for (int j=0;j<8;j++) {
					temp[j]=Integer.parseInt(siena_mov_f[j]);
				}
				siena_mov[mov_count] =temp;
				String debug1="";
				if (Boolean.getBoolean("test1")) {
					for (int j=0; j<siena_mov_f.length;j++){
						debug1=debug1+ Integer.toString(siena_mov[mov_count][j])+"\t";
					}
					System.out.println(debug1);
				}
				mov_count++;
			}
		}
		
		//process mov to extract the unique Board, Table and pairs for the In files
	    // Sorted unique sets for use in building In files
	    Set unique_pair = new TreeSet();
	    // TreeSet keeps each number once and iterates in ascending order, so pairs, tables and
	    // boards come out sorted.
	    Set unique_table = new TreeSet();
	    Set unique_board = new TreeSet();
	    // traverse the 2D array
	    for (int i = 0; i < mov_count; i++) {
	        // note that the set will not have duplicates
	        unique_pair.add(siena_mov[i][4]);
	        unique_pair.add(siena_mov[i][6]);
	        unique_table.add(siena_mov[i][1]);
	        unique_board.add(siena_mov[i][3]);
	    }
	    int [] pairs = new int[unique_pair.size()];
	    int [] tables = new int[unique_table.size()];
	    // One entry per group of bxt boards: 9 boards with bxt 3 give 3 entries, filled with the
	    // first board of each group (those with board % bxt == 1), that is 1, 4 and 7.
	    int [] boards = new int[(int) Math.ceil(unique_board.size()/bxt)];
	    int vi=0;
	    if (Boolean.getBoolean("test1")) { System.out.print("\nCoppie: ");}
        for (Object value : unique_pair) {
        	if (Boolean.getBoolean("test1")) System.out.print(value.toString() + " ");
        	pairs[vi]=(int) value;
        	vi++;
        }
        vi=0;
	    if (Boolean.getBoolean("test1")) System.out.print("\nTavoli:");
        for (Object value : unique_table) {
        	if (Boolean.getBoolean("test1")) System.out.print(value.toString() + " ");
        	tables[vi]=((int) value);
        	vi++;
        }
        vi=0;
	    if (Boolean.getBoolean("test1")) System.out.print("\nBoard: ");
        for (Object value : unique_board) {
        	if ((int) value % bxt ==1) { 
        		boards[vi]=(int) value;
        		vi++;
        		if (Boolean.getBoolean("test1")) System.out.print(value.toString() + " ");
                }
        }
	    if (Boolean.getBoolean("test1")) System.out.print("\n");
        
		// Scratch rows for one pair or table, sized by the number of distinct boards; they hold
		// references to siena_mov rows, not copies.
		int [][] temp_mov=new int [unique_board.size()][8];

		for (int pair:pairs) {
			int temp_i=0;
			for (int mi=0;mi<mov_count;mi++) {
				// Takes the movements where the pair is in either pair field; the
				// non-short-circuit | gives the same result here.
				if (siena_mov[mi][4] == pair|siena_mov[mi][6] == pair) {
					temp_mov[temp_i]= siena_mov[mi];
					temp_i++;
				}
			}
			//order by turn
			Arrays.sort(temp_mov, 0, temp_i, new Comparator<int[]>() {
				// Orders only the first temp_i rows, by turn.
				public int compare(int[] s1,
								   int[] s2) {
					int r= s1[2]-s2[2];
					return r;
				}
			});
			//IN files per Coppie
			int file_name_x=0;
			write_in_file(file_name_x, temp_mov,pair, bxt, dropbox_bridgesuite, tor_name) ;	
		}
		
		temp_mov=new int [unique_board.size()][8];

		for (int table:tables) {
			int temp_i=0;
			for (int mi=0;mi<mov_count;mi++) {
				if (siena_mov[mi][1] == table) {
					temp_mov[temp_i]= siena_mov[mi];
					temp_i++;
				}
			}
			//order by turn
			Arrays.sort(temp_mov, 0, temp_i, new Comparator<int[]>() {
				public int compare(int[] s1,
								   int[] s2) {
					int r= s1[2]-s2[2];
					return r;
				}
			});
			//IN files per Tavoli
			int file_name_x=1;
			write_in_file(file_name_x,temp_mov,table, bxt, dropbox_bridgesuite, tor_name) ;	
		}
		
		
		int [][] temp1_mov= new int [unique_board.size()][8];
		for (int board: boards) {
			int temp_i=0;
			// Collects the movements for boards board to board+bxt-1; board 4 with bxt 3 takes
			// boards 4, 5 and 6, board by board in mov order.
			for (int j=0; j<bxt;j++) {
				for (int mi=0;mi<mov_count;mi++) {
					if (siena_mov[mi][3] == board+j) {
						temp1_mov[temp_i]= siena_mov[mi];
						temp_i++;
					}
				}
			}
			temp_mov=new int [temp_i][8];
			// copyOf trims the array to exactly temp_i rows, so write_in_file sees only this
			// group's movements.
			temp_mov = Arrays.copyOf(temp1_mov, temp_i);
			
			//order by turn
			Arrays.sort(temp_mov, 0, temp_i, new Comparator<int[]>() {
				public int compare(int[] s1,
								   int[] s2) {
					int r= s1[2]-s2[2];
					return r;
				}
			});
			//IN files per Board
			int file_name_x=2;
			write_in_file(file_name_x, temp_mov, board, bxt, dropbox_bridgesuite, tor_name) ;	
		}
		
	
	}

	/**
	 * Writes one IN file, named IN_ + the prefix for the kind + file_num + .txt, in the exchange
	 * folder, and returns its path, or No file when no row was written. For kind 0, only rows
	 * whose field 4 equals file_num are written; for other kinds, every row passed in. Each line
	 * is table,board,pair,pair,dealer,NS vul,EW vul.
	 */
	private String write_in_file(int file_name_x,int [][] siena_mov,int file_num, int bxt, String dropbox_bridgesuite, String tor_name) {
		String IN_path="No file";
		List<String>  IN_file= new ArrayList<>();
		int x=0;
		for (int[] row:siena_mov) {
			if (file_name_x!=0 || row[4]==file_num) {

			 // Vulnerability comes from the board's place in the 16-board cycle: board 18 uses
			 // vul_a[1], which by default is 1, so NS is true (odd) and EW false (1/2 is 0).
			 String NSV= Boolean.toString((vul_a[(row[3]-1)%16]%2)==1);
			 String EWV= Boolean.toString((vul_a[(row[3]-1)%16]/2)==1);
			 // The dealer repeats every 4 boards: board 6 uses dealer_a[1], which is E by default.
			 String st=Integer.toString(row[1])+
					 ","+Integer.toString(row[3])+
 					 ","+Integer.toString(row[4])+
 					 ","+Integer.toString(row[6])+
 					 ","+dealer_a[(row[3]-1)%4]+
 					 ","+NSV+
 					 ","+EWV;
			 IN_file.add(x,st);
			 x++;
			 // With the default prefixes, table 3 gives IN_T3.txt and pair 5 gives IN_5.txt.
			 IN_path=dropbox_bridgesuite+"IN_"+file_name_a[file_name_x]+Integer.toString(file_num)+".txt";
			 if (Boolean.getBoolean("test1")) {System.out.println(IN_path+" : "+st+"\n");};
			// fissa il file da scrivere
			FileWriter writer = null;
			try {
				writer = new FileWriter(IN_path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			//scrive tutte le righe sul file
			for (String str : IN_file) { 
				try {
					writer.write(str);
					writer.write(System.getProperty("line.separator"));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// chiudi il file
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			 }
		 }
		
		 return IN_path;
	}


	/**
	 * Expands a leading quoted user.home token into the user's home directory followed by the rest
	 * of the text; any other text is returned unchanged.
	 */
	String fix_path (String gui) {
    	if (gui.startsWith("\"user.home\"")) {
    		return (System.getProperty("user.home")+gui.replaceAll("\"user.home\"", ""));
    	} else {
    		return gui;
    	}
		
	}
	/**
	 * Parses each line that starts with mov, digits and '=' into an Integer row, with one entry
	 * per field after splitting on tab, '=' and ','. mov is stripped from the first field, so it
	 * parses as the movement number. A non-numeric field throws NumberFormatException.
	 */
	private List<Integer[]> read_mov(List<String>  siena_file) {
		String [] siena_strings=siena_file.stream().toArray(String[]::new);
		String p="^mov[0-9]+=";
		Pattern r = Pattern.compile(p);
		List<Integer[]> siena_mov= new ArrayList<>();
		for (int i=0; i<siena_file.size();i++){
			Matcher m = r.matcher(siena_strings[i]);
			if (m.find()){
				String [] mov_f= siena_strings[i].split("[\t=,]");
				mov_f[0]=mov_f[0].replace("mov","");
				Integer [] temp = new Integer [mov_f.length];
				for (int j=0;j<mov_f.length;j++) {
					temp[j]=Integer.parseInt(mov_f[j]);
				}
				siena_mov.add(temp);
			}
		}
		return siena_mov;
	}
//  per decritare	
	
	    public class CryptoUtils {
		    /**
		     * With the transformation given as AES alone, the provider's default mode and padding
		     * apply.
		     */
		    private final String ALGORITHM = "AES";
	        private final String TRANSFORMATION = "AES";
	 
	        /**
	         * Runs the same pipeline as decrypt in encrypt mode, so its input is also
	         * Base64-decoded first, and its output is raw cipher bytes.
	         */
	        public void encrypt(String key, File inputFile, File outputFile)
	                throws CryptoException {
	            doCrypto(Cipher.ENCRYPT_MODE, key, inputFile, outputFile);
	        }
	 
	        /**
	         * The input file holds Base64 text of the cipher bytes; the output receives the plain
	         * bytes.
	         */
	        public void decrypt(String key, File inputFile, File outputFile)
	                throws CryptoException {
	            doCrypto(Cipher.DECRYPT_MODE, key, inputFile, outputFile);
	        }
	 
	        /**
	         * Builds the AES key from the key string's bytes in the platform charset; the key must
	         * be 16, 24 or 32 bytes, or init throws InvalidKeyException. It then reads the whole
	         * input, Base64-decodes it, runs a single doFinal and writes the result to outputFile,
	         * replacing it. Every listed error, including a Base64 decoding error, is wrapped in
	         * CryptoException.
	         */
	        private void doCrypto(int cipherMode, String key, File inputFile,
	                File outputFile) throws CryptoException {
	            try {
	                Key secretKey = new SecretKeySpec(key.getBytes(), ALGORITHM);
	                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
	                cipher.init(cipherMode, secretKey);

	                
	                FileInputStream inputStream = new FileInputStream(inputFile);
	                byte[] inputBytes = new byte[(int) inputFile.length()];
	                inputStream.read(inputBytes);
	                inputStream.close();
	                // the input file is Base64 text
	                byte[] decodedBytes = Base64.getDecoder().decode(inputBytes);
	                
	                byte[] outputBytes = cipher.doFinal(decodedBytes);
	 
	                FileOutputStream outputStream = new FileOutputStream(outputFile);
	                outputStream.write(outputBytes);
	                 
	                outputStream.close();
	 
	            } catch (NoSuchPaddingException | NoSuchAlgorithmException
	                    | InvalidKeyException | BadPaddingException
	                    | IllegalBlockSizeException | IllegalArgumentException | IOException ex) {
	                throw new CryptoException("Error encrypting/decryping file", ex);
	            }
	        }
	    }
	    
	    /**
	     * Checked exception that wraps a failure of doCrypto with a fixed message and the original
	     * cause; OUT2s prints it and moves on to the next file.
	     */
	    public class CryptoException extends Exception {
	        public CryptoException() {
	        }
	 
	        public CryptoException(String message, Throwable throwable) {
	            super(message, throwable);
	        }
	    }
	    
	  
	}
