// Writes the five level databases src/main/assets/databases/toeic_level_01.db .. _05.db from the
// sample content in this file (text columns encrypted with the project's StringEncryption under
// DataEngineDB's placeholder key; ids, types, sound offsets and correct indexes plain; user_version
// = DataEngineDB's version of the level), and the plain entry files of each lesson's image and
// sound data file under stubs/server/content/<datafile-name>/ (a solid placeholder PNG for each
// image the content names, a generated tone WAV as long as the sound ranges need). The lesson
// configs in res/values/level_infos.xml follow the lesson order here.
// Not part of the build; run by hand from the repository root:
//   javac -d /tmp/mkdb src/main/java/com/melrilin/lib/security/StringEncryption.java
//   java -cp /tmp/mkdb:$HOME/.m2/repository/org/xerial/sqlite-jdbc/3.46.1.3/sqlite-jdbc-3.46.1.3.jar tools/MakeLevelDatabases.java
// (mvn dependency:get -Dartifact=org.xerial:sqlite-jdbc:3.46.1.3 fetches the jar.)

import com.melrilin.lib.security.StringEncryption;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Builds five SQLite lesson databases and their placeholder media files from content written
 * inline as calls. Each levelN method opens a fresh database through level, then calls group,
 * lesson, grammar, part and q in order. These writers share static cursors: the open connection,
 * the category, lesson, part and row id counters, and the current lesson's file names. So every
 * row attaches to the most recent lesson or part, and a lesson call must come before its grammars,
 * parts and questions. Images named in the content are drawn as solid PNGs right away, while sound
 * lengths are only collected per lesson and the WAV files are written after all levels.
 */
public class MakeLevelDatabases {

	// DataEngineDB's placeholder key and versions
	static final byte[] KEY_BYTES = new byte[12];
	static final int[] VERSIONS = { 2, 2, 1, 1, 1 };
	static final String IMAGE_LINK = "http://localhost:18080/content/images";
	static final String SOUND_LINK = "http://localhost:18080/content/sounds";
	static final String DB_DIR = "src/main/assets/databases";
	static final String CONTENT_DIR = "stubs/server/content";
	/**
	 * Image fill colours, used in turn across every image of every level; with seven entries the
	 * eighth image reuses the first colour.
	 */
	static final Color[] COLORS = { new Color(0x2E7D32), new Color(0x1565C0), new Color(0xC62828),
			new Color(0xF9A825), new Color(0x6A1B9A), new Color(0x00838F), new Color(0xEF6C00) };

	/**
	 * One encryptor shared by all writers; every text column and info value passes through it
	 * before insert.
	 */
	static final StringEncryption enc = new StringEncryption(KEY_BYTES);
	static final Pattern IMAGE_REF = Pattern.compile("<img src=\"@@([^\"]+)\"");
	/**
	 * Maps each lesson's WAV path to the number of seconds it must last. Insertion order keeps the
	 * files in lesson order, and the values are only final once all levels have run, which is why
	 * main writes the files last.
	 */
	static final Map<String, Integer> soundSeconds = new LinkedHashMap<String, Integer>();
	/**
	 * The connection of the level being written; level replaces it and main closes the last one.
	 */
	static Connection db;
	/**
	 * Cursors shared by the writers. catId numbers groups and lessons together, lessonId and
	 * partId are the parents of the next grammar, part or question rows, and imageCount is never
	 * reset so colours keep cycling across levels.
	 */
	static int level, catId, groupId, lessonId, lessonNo, grammarId, partId, questionId, imageCount;
	/**
	 * File names of the current lesson, set by lesson and read by grammar, part, sound and images.
	 */
	static String imgDir, sndDir, sound;

	/**
	 * Runs the levels in order, then closes the connection still open from level 5 and writes
	 * every collected WAV.
	 */
	public static void main(String[] args) throws Exception {
		// The database folder must exist before SQLite can create a file in it.
		new File(DB_DIR).mkdirs();
		level1();
		level2();
		level3();
		level4();
		level5();
		db.close();
		// Each WAV lands in a lesson folder that lesson already created and emptied, so writing
		// here is not undone by that cleanup.
		for (Map.Entry<String, Integer> e : soundSeconds.entrySet()) writeWav(new File(e.getKey()), e.getValue());
	}

	// ////////////////////////////////////////////////////////
	// SAMPLE CONTENT
	static void level1() throws Exception {
		// Each level starts with the same sequence: one group, then its lessons, each lesson
		// followed by its grammar sections, parts and questions.
		level(1, "Level 1", "Starter (TOEIC 250+)");
		group("Unit 1: Everyday English");
		// Sound range 0 to 3 makes this lesson's WAV 4 seconds long, since the parts below have no
		// sound.
		lesson(1, "Lesson 1", "Present Simple Tense");
		grammar("1. Form", "<p>Use the present simple for habits, routines and facts.</p>"
				+ "<table><tr><th>Subject</th><th>Verb</th></tr><tr><td>I / you / we / they</td><td>work</td></tr>"
				+ "<tr><td>he / she / it</td><td>works</td></tr></table><p><img src=\"@@l01_01_routine.png\"/></p>", 0, 3);
		grammar("2. Negatives and questions", "<p>Use <b>do / does not</b> + verb, and <b>do / does</b> + subject + verb.</p>"
				+ "<ul><li>She <b>does not</b> drive to work.</li><li><b>Do</b> you <b>take</b> the train?</li></ul>"
				+ "<div class='usage_tip'>After <i>does</i> the verb has no -s: <i>Does he work?</i></div>", -1, -1);
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		// The correct index is zero-based into the "##"-joined options, so "1" selects "checks".
		q("Ms. Tanaka ------- the sales report every Monday.", r("check", "checks", "checking", "to check"), "1");
		q("The store ------- open on Sundays.", r("not is", "do not", "does not", "is not"), "3");
		q("------- the shuttle bus stop at the airport?", r("Do", "Does", "Is", "Are"), "1");
		part(6, "Read the text and choose the best word for each blank.", "<div class='practice-content-border'>"
				+ "<p>To: All staff</p><p>The cafeteria (1) ------- at 7:30 every morning. Breakfast (2) ------- until 10:00.</p></div>", -1, -1);
		q("(1)", r("open", "opens", "opening", "opened"), "1");
		q("(2)", r("serve", "is served", "serving", "are served"), "1");

		lesson(2, "Lesson 2", "Listening: Photographs");
		grammar("1. Look before you listen", "<p>Before the audio starts, look at the photograph and name the people, "
				+ "their actions and the objects around them.</p><p><img src=\"@@l01_02_tip.png\"/></p>", 0, 3);
		grammar("2. Watch for traps", "<ul><li>Words that sound alike: <i>walk / work</i>.</li>"
				+ "<li>The right object with the wrong action.</li></ul>", -1, -1);
		// The ranges of this lesson, 0 to 3, 0 to 6 and 6 to 12, merge to a single 13-second file
		// l01_02.wav, shared by all three rows.
		part(1, "Look at the picture and choose the statement that best describes it.", null, 0, 6);
		q("<p><img src=\"@@l01_02_p1.png\"/></p>", l("The woman is typing on a laptop.", "The woman is closing a window.",
				"The woman is drinking coffee.", "The woman is talking on the phone."), "0");
		q("<p><img src=\"@@l01_02_p2.png\"/></p>", l("A man is carrying a chair.", "The shelves are empty.",
				"Boxes are stacked in a warehouse.", "A truck is being washed."), "2");
		part(2, "Listen to the question and choose the best response.", null, 6, 12);
		q(h("Where is the meeting room?"), l("At three o'clock.", "On the second floor.", "Yes, it is."), "1");
		q(h("Who will lead the training?"), l("Mr. Lee will.", "In the main hall.", "It lasts two hours."), "0");

		group("Unit 2: Check Your Progress");
		lesson(3, "Mini Test 1", "Listening and Reading Review");
		part(3, "Listen to the conversation and answer the questions.", "<div class='listening-block-hidden'>"
				+ "M: Hi, I'd like to book a table for four tonight.<br/>W: Certainly. Is seven o'clock all right?<br/>"
				+ "M: Yes, that's fine.</div>", 0, 5);
		q("Where most likely does the woman work?", r("At a restaurant", "At a bank", "At a hotel", "At a train station"), "0");
		q("What time will the man arrive?", r("At 4:00", "At 6:00", "At 7:00", "At 8:00"), "2");
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		q("Our office ------- at 9:00 a.m.", r("open", "opens", "opening", "to open"), "1");
		q("Please send the invoice ------- Friday.", r("by", "at", "since", "during"), "0");
		part(7, "Read the notice and answer the questions.", "<div class='practice-content-border'>"
				+ "<p class='practice-content-title-center'>NOTICE</p><p>The parking lot will be closed on May 3 for repairs. "
				+ "Staff may park at the City Center garage. Please show your staff card at the gate.</p>"
				+ "<p><img src=\"@@l01_03_notice.png\"/></p></div>", -1, -1);
		q("Why will the parking lot be closed?", r("For a holiday", "For repairs", "For a sale", "For an event"), "1");
		// Several correct answers are joined with "##" like the options: "0##2" marks the first
		// and third option.
		q("Which TWO things does the notice give? (Choose two.)",
				r("The closing date", "A parking fee", "Another place to park", "The manager's name"), "0##2");

		lesson(4, "Full Test 1", "TOEIC Practice Test");
		part(1, "Look at the picture and choose the statement that best describes it.", null, 0, 3);
		q("<p><img src=\"@@l01_04_p1.png\"/></p>", l("A man is riding a bicycle.", "A man is fixing a car.",
				"A man is crossing a bridge.", "A man is parking a bus."), "0");
		part(2, "Listen to the question and choose the best response.", null, 3, 6);
		q(h("When does the bus leave?"), l("At noon.", "By taxi.", "The bus stop."), "0");
		part(3, "Listen to the conversation and answer the question.", "<div class='listening-block-hidden'>"
				+ "W: Do you sell paper for this printer?<br/>M: Yes, it's in aisle four.</div>", 6, 11);
		q("What does the woman want to buy?", r("A printer", "Paper", "A desk", "A lamp"), "1");
		part(4, "Listen to the talk and answer the question.", "<div class='listening-block-hidden'>"
				+ "Welcome to the City Museum. Please note that the museum closes at five o'clock today.</div>", 11, 16);
		q("What time does the museum close today?", r("3:00", "4:00", "5:00", "6:00"), "2");
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		q("Mr. Brown ------- in the accounting department.", r("work", "works", "working", "are working"), "1");
		q("The printer on the third floor is ------- order.", r("in", "out of", "off", "under"), "1");
		part(6, "Read the letter and choose the best word for the blank.", "<div class='practice-content-border'>"
				+ "<p>Dear Ms. Garcia,</p><p>Thank you for your order. Your items (1) ------- tomorrow.</p></div>", -1, -1);
		q("(1)", r("ship", "will ship", "shipped", "shipping"), "1");
		part(7, "Read the e-mail and answer the questions.", "<div class='practice-content-border'><p>From: Anna Kim<br/>"
				+ "Subject: Team lunch</p><p>Our team lunch has moved to Thursday at 12:30 at Green Cafe. "
				+ "Please tell me by Tuesday if you cannot come.</p></div>", -1, -1);
		q("When is the team lunch?", r("Tuesday", "Wednesday", "Thursday", "Friday"), "2");
		q("What should people do by Tuesday?", r("Pay for lunch", "Book a table", "Tell Anna if they cannot come",
				"Choose a restaurant"), "2");
	}

	static void level2() throws Exception {
		level(2, "Level 2", "Elementary (TOEIC 400+)");
		group("Unit 1: Office Life");
		// Lessons are numbered in call order, not by type, so this mini test still gets the file
		// base l02_01 and its image folder l02_01_img.dat.
		lesson(3, "Warm-up Test", "Timed Quick Check");
		part(2, "Listen to the question and choose the best response.", null, 0, 6);
		q(h("Could you copy this report for me?"), l("Sure, how many copies?", "It's on the desk.", "Yes, I reported it."), "0");
		q(h("Why is the office so quiet today?"), l("Most people are at a conference.", "Please be quiet.",
				"At ten o'clock."), "0");
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		q("The manager asked ------- to finish the report.", r("we", "us", "our", "ours"), "1");
		q("Flights to Tokyo are ------- on weekends.", r("busy", "busily", "busyness", "busies"), "0");
		part(7, "Look at the sign and answer the question.", "<p><img src=\"@@l02_01_sign.png\"/></p>"
				+ "<p class='practice-content-center'>OPEN Monday - Friday 9:00 - 18:00</p>", -1, -1);
		q("When is the shop closed?", r("On Monday", "On Wednesday", "On Saturday", "At 9:00"), "2");

		lesson(1, "Lesson 1", "Articles: a, an, the");
		grammar("1. A and an", "<p>Use <b>a</b> before a consonant sound and <b>an</b> before a vowel sound: "
				+ "<i>a report, an e-mail, an hour</i>.</p><p><img src=\"@@l02_02_articles.png\"/></p>", 0, 3);
		grammar("2. The", "<p>Use <b>the</b> when the listener knows which one: <i>Please close the door.</i></p>", -1, -1);
		part(5, "Choose the word that best completes the sentence.", null, -1, -1);
		q("She sent ------- e-mail to the client.", r("a", "an", "the"), "1");
		q("Please return ------- keys to the front desk when you leave.", r("a", "an", "the"), "2");
		q("He works as ------- engineer.", r("a", "an", "the"), "1");

		lesson(2, "Lesson 2", "Listening: Short Talks");
		grammar("1. Listen for the purpose", "<p>Read the questions first. The first sentence of a talk usually tells "
				+ "you who is speaking and why.</p><p><img src=\"@@l02_03_talk.png\"/></p>", 0, 3);
		part(4, "Listen to the announcement and answer the questions.", "<div class='listening-block-hidden'>"
				+ "Attention, passengers. The 3:15 train to Boston will leave from platform 6 instead of platform 2. "
				+ "We are sorry for the change.</div>", 0, 8);
		q("Where is the announcement being made?", r("At an airport", "At a train station", "On a bus", "At a hotel"), "1");
		q("What has changed?", r("The time", "The price", "The platform", "The destination"), "2");
	}

	static void level3() throws Exception {
		level(3, "Level 3", "Intermediate (TOEIC 550+)");
		group("Unit 1: Schedules");
		lesson(1, "Lesson 1", "Prepositions of Time");
		grammar("1. In, on, at", "<table><tr><th>in</th><td>months, years: <i>in May, in 2024</i></td></tr>"
				+ "<tr><th>on</th><td>days, dates: <i>on Monday, on June 5</i></td></tr>"
				+ "<tr><th>at</th><td>clock times: <i>at 9:30</i></td></tr></table><p><img src=\"@@l03_01_calendar.png\"/></p>", 0, 3);
		part(5, "Choose the word that best completes the sentence.", null, -1, -1);
		q("The conference starts ------- June 5.", r("in", "on", "at", "by"), "1");
		q("The new branch opened ------- 2019.", r("in", "on", "at", "to"), "0");
		q("Please arrive ------- 8:45 for the interview.", r("in", "on", "at", "for"), "2");

		lesson(3, "Mini Test 1", "Conversations and Texts");
		part(3, "Listen to the conversation and answer the questions.", "<div class='listening-block-hidden'>"
				+ "W: The client meeting has moved to Wednesday.<br/>M: Then I'll send the new agenda this afternoon.</div>", 0, 6);
		q("What has changed?", r("The meeting day", "The client", "The office", "The price"), "0");
		q("What will the man do this afternoon?", r("Call the client", "Send an agenda", "Book a room", "Leave early"), "1");
		part(6, "Read the memo and choose the best word for each blank.", "<div class='practice-content-border'>"
				+ "<p><img src=\"@@l03_02_memo.png\"/></p><p>The office will close early (1) ------- Friday. "
				+ "Please finish your reports (2) ------- 3:00 p.m.</p></div>", -1, -1);
		q("(1)", r("in", "on", "at", "since"), "1");
		q("(2)", r("by", "in", "on", "during"), "0");
	}

	static void level4() throws Exception {
		level(4, "Level 4", "Upper-Intermediate (TOEIC 700+)");
		group("Unit 1: Business Reading");
		lesson(2, "Lesson 1", "Reading: E-mails and Letters");
		grammar("1. Skim, then scan", "<p>Skim the subject line and first sentence for the purpose, then scan for names, "
				+ "dates and numbers.</p><p><img src=\"@@l04_01_mail.png\"/></p>", 0, 3);
		part(7, "Read the e-mail and answer the questions.", "<div class='practice-content-border'><p>To: Sales team<br/>"
				+ "Subject: New price list</p><p>From July 1 our prices will rise by five percent. The new price list is "
				+ "attached. Contact Mr. Diaz with any questions.</p></div>", -1, -1);
		q("What is the purpose of the e-mail?", r("To announce a price change", "To welcome a new employee",
				"To cancel an order", "To invite the team to lunch"), "0");
		q("Who should be contacted with questions?", r("The sales team", "Mr. Diaz", "A customer", "The writer"), "1");

		lesson(4, "Full Test 1", "Practice Test");
		part(1, "Look at the picture and choose the statement that best describes it.", null, 0, 3);
		q("<p><img src=\"@@l04_02_p1.png\"/></p>", l("People are waiting in line.", "The line is being painted.",
				"A door is being repaired.", "The room is empty."), "0");
		part(2, "Listen to the question and choose the best response.", null, 3, 6);
		q(h("Have you finished the budget report?"), l("Almost, I need one more hour.", "It was expensive.",
				"A budget hotel."), "0");
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		q("The results were ------- than we expected.", r("good", "better", "best", "well"), "1");
		part(7, "Read the advertisement and answer the question.", "<div class='practice-content-border'>"
				+ "<p>Office space for rent downtown. 120 square meters, free parking, available from September.</p></div>", -1, -1);
		q("When is the office available?", r("In July", "In August", "In September", "Now"), "2");
	}

	static void level5() throws Exception {
		level(5, "Level 5", "Advanced (TOEIC 850+)");
		group("Unit 1: Advanced Structures");
		lesson(1, "Lesson 1", "Conditional Sentences");
		grammar("1. First and second conditionals", "<p><b>If</b> + present, <b>will</b> + verb: <i>If it rains, we will "
				+ "meet inside.</i></p><p><b>If</b> + past, <b>would</b> + verb: <i>If I had time, I would join.</i></p>"
				+ "<p><img src=\"@@l05_01_if.png\"/></p>", 0, 3);
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		q("If the shipment ------- late, we will inform you.", r("arrive", "arrives", "arrived", "would arrive"), "1");
		q("If we had more staff, we ------- open on Sundays.", r("will", "would", "are", "had"), "1");
		part(6, "Read the notice and choose the best phrase for the blank.", "<div class='practice-content-border'>"
				+ "<p>If you (1) ------- your badge, please contact security.</p></div>", -1, -1);
		q("(1)", r("lose", "will lose", "would lose", "lost it"), "0");

		lesson(4, "Full Test 1", "Advanced Practice Test");
		part(3, "Listen to the conversation and answer the questions.", "<div class='listening-block-hidden'>"
				+ "M: The supplier can't deliver until next month.<br/>W: Then let's ask the other company for a quote.</div>", 0, 6);
		q("What is the problem?", r("A delivery is delayed", "A price is too high", "A machine is broken",
				"A meeting was cancelled"), "0");
		q("What does the woman suggest?", r("Waiting a month", "Asking another company", "Calling a manager",
				"Cancelling the order"), "1");
		part(4, "Listen to the talk and answer the question.", "<div class='listening-block-hidden'>"
				+ "Good morning. Today's workshop covers time management. We will take a break at 10:30.</div>", 6, 12);
		q("What is the workshop about?", r("Sales", "Time management", "Safety", "Hiring"), "1");
		part(5, "Choose the word or phrase that best completes the sentence.", null, -1, -1);
		q("Had we known about the delay, we ------- the meeting.", r("move", "will move", "would have moved", "moved"), "2");
		part(7, "Read the article and answer the question.", "<div class='practice-content-border'>"
				+ "<p><img src=\"@@l05_02_chart.png\"/></p><p>Sales at Lumen Co. grew by 12 percent this year, "
				+ "mainly because of its new online store.</p></div>", -1, -1);
		q("Why did sales grow?", r("Lower prices", "A new online store", "More staff", "A new factory"), "1");
	}

	// ////////////////////////////////////////////////////////
	// TEXT HELPERS
	/** Hidden until the test is reviewed with tips. */
	static String h(String text) {
		// Wraps text in a span carrying the listening-block-hidden class; l uses it to hide the
		// spoken text of each option.
		return "<span class='listening-block-hidden'>" + text + "</span>";
	}

	/** Reading options, which the app shuffles: plain texts joined by "##". */
	static String r(String... options) {
		// For example r("by", "at") gives "by##at"; the stored correct indexes refer to positions
		// in this order.
		return String.join("##", options);
	}

	/** Listening options, kept in order: the letters show, the spoken text is hidden. */
	static String l(String... options) {
		// Rewrites the passed array in place, prefixing letters from A. For three options the
		// second becomes "(B) " followed by its text wrapped by h.
		for (int i = 0; i < options.length; i++) options[i] = "(" + (char) ('A' + i) + ") " + h(options[i]);
		return r(options);
	}

	// ////////////////////////////////////////////////////////
	// WRITERS
	static void level(int no, String name, String description) throws Exception {
		// Only one database is open at a time; the previous level's connection is closed before
		// the next file is opened.
		if (db != null) db.close();
		File file = new File(DB_DIR, String.format("toeic_level_%02d.db", no));
		// Deleting the old file lets the CREATE TABLE statements below run without existing tables
		// getting in the way.
		file.delete();
		db = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
		try (Statement st = db.createStatement()) {
			st.executeUpdate("CREATE TABLE tbl_data_infos (name TEXT, value TEXT)");
			st.executeUpdate("CREATE TABLE tbl_categories (id INTEGER PRIMARY KEY, parent_id INTEGER, name TEXT, type INTEGER,"
					+ " image_filename TEXT, sound_filename TEXT, description TEXT)");
			st.executeUpdate("CREATE TABLE tbl_grammars (id INTEGER PRIMARY KEY, cat_id INTEGER, name TEXT, content TEXT,"
					+ " sound_filename TEXT, sound_start INTEGER, sound_end INTEGER)");
			st.executeUpdate("CREATE TABLE tbl_pratice_parts (id INTEGER PRIMARY KEY, cat_id INTEGER, type INTEGER,"
					+ " description TEXT, content TEXT, sound_filename TEXT, sound_start INTEGER, sound_end INTEGER)");
			st.executeUpdate("CREATE TABLE tbl_pratice_questions (id INTEGER PRIMARY KEY, practice_part_id INTEGER,"
					+ " content TEXT, options TEXT, correct_option_indexes TEXT)");
			st.executeUpdate("PRAGMA user_version = " + VERSIONS[no - 1]);
		}
		level = no;
		// Ids restart at 1 in every database, and lesson file names restart at l<level>_01.
		// imageCount is left alone, so colours keep cycling.
		catId = groupId = lessonNo = grammarId = partId = questionId = 0;
		String[][] infos = { { "name", name }, { "version", VERSIONS[no - 1] + "" }, { "description", description },
				{ "image-base-link", IMAGE_LINK }, { "sound-base-link", SOUND_LINK },
				{ "introduction", "<p>" + name + " (" + description + "): grammar and skill lessons, then tests.</p>" },
				{ "toeic-introduction", "<p>The TOEIC test has a Listening section (Parts 1-4) and a Reading section "
						+ "(Parts 5-7). Each section is scored from 5 to 495.</p>" } };
		// Info names are stored plain and only the values are encrypted.
		for (String[] info : infos) insert("INSERT INTO tbl_data_infos (name, value) VALUES (?, ?)", info[0], enc.encrypt(info[1]));
	}

	static void group(String name) throws Exception {
		// Groups and lessons share the catId sequence. In level 1 this yields group 1, lessons 2
		// and 3, group 4, and lessons 5 and 6.
		groupId = ++catId;
		// Top-level categories have parent 0 and type 0, with no image or sound folder, and the
		// encrypted name is stored as both name and description.
		insert("INSERT INTO tbl_categories VALUES (?, 0, ?, 0, NULL, NULL, ?)", groupId, enc.encrypt(name), enc.encrypt(name));
	}

	/** A lesson: type 1 grammar, 2 skill, 3 mini test, 4 full test; name is its title, description its name. */
	static void lesson(int type, String name, String description) throws Exception {
		lessonId = ++catId;
		// For example, the third lesson of level 1 gives base "l01_03", then folders
		// l01_03_img.dat and l01_03_snd.dat and sound file l01_03.wav.
		String base = String.format("l%02d_%02d", level, ++lessonNo);
		imgDir = base + "_img.dat";
		sndDir = base + "_snd.dat";
		sound = base + ".wav";
		// Empties both content folders first so files from an earlier run do not linger, then
		// makes sure the folders exist for images and sound.
		for (String dir : new String[] { imgDir, sndDir }) {
			File folder = new File(CONTENT_DIR, dir);
			File[] old = folder.listFiles();
			if (old != null) for (File f : old) f.delete();
			folder.mkdirs();
		}
		// The lesson row's parent is the latest group, and its image and sound columns hold the
		// folder names, encrypted like the other texts.
		insert("INSERT INTO tbl_categories VALUES (?, ?, ?, ?, ?, ?, ?)", lessonId, groupId, enc.encrypt(name), type,
				enc.encrypt(imgDir), enc.encrypt(sndDir), enc.encrypt(description));
	}

	/** start < 0: no sound. */
	static void grammar(String name, String content, int start, int end) throws Exception {
		// Draws any images the content names before inserting, so the files exist in the current
		// lesson's image folder.
		images(content);
		// The start and end offsets are stored plain, even when start is negative and no sound
		// name is produced.
		insert("INSERT INTO tbl_grammars VALUES (?, ?, ?, ?, ?, ?, ?)", ++grammarId, lessonId, enc.encrypt(name),
				enc.encrypt(content), enc.encrypt(sound(start, end)), start, end);
	}

	static void part(int type, String description, String content, int start, int end) throws Exception {
		images(content);
		// The part becomes the parent of the questions that follow through partId. Its content may
		// be null, in which case images draws nothing.
		insert("INSERT INTO tbl_pratice_parts VALUES (?, ?, ?, ?, ?, ?, ?, ?)", ++partId, lessonId, type,
				enc.encrypt(description), enc.encrypt(content), enc.encrypt(sound(start, end)), start, end);
	}

	static void q(String content, String options, String correct) throws Exception {
		images(content);
		// Each question attaches to the latest part. The correct indexes are inserted without
		// encryption.
		insert("INSERT INTO tbl_pratice_questions VALUES (?, ?, ?, ?, ?)", ++questionId, partId, enc.encrypt(content),
				enc.encrypt(options), correct);
	}

	/**
	 * Records that the lesson's WAV must last at least end + 1 seconds and returns its bare file
	 * name, the same for every row of the lesson.
	 */
	static String sound(int start, int end) {
		// A negative start means the row has no sound, and nothing is recorded.
		if (start < 0) return null;
		// The merge keeps the largest length seen. Ranges ending at 6 and 12 leave 13 seconds, so
		// every range ends inside the file.
		soundSeconds.merge(new File(new File(CONTENT_DIR, sndDir), sound).getPath(), end + 1, Math::max);
		return sound;
	}

	static void images(String content) throws Exception {
		if (content == null) return;
		// IMAGE_REF captures the file name after "@@" in an img src up to the closing quote. Each
		// match gives one file, written under the current lesson's image folder.
		Matcher m = IMAGE_REF.matcher(content);
		while (m.find()) {
			BufferedImage image = new BufferedImage(240, 150, BufferedImage.TYPE_INT_RGB);
			// The colour index advances once per image across the whole run, then wraps with
			// modulo seven.
			int rgb = COLORS[imageCount++ % COLORS.length].getRGB();
			for (int y = 0; y < 150; y++) for (int x = 0; x < 240; x++) image.setRGB(x, y, rgb);
			// A name that appears twice overwrites the same file, so the second colour wins.
			ImageIO.write(image, "png", new File(new File(CONTENT_DIR, imgDir), m.group(1)));
		}
	}

	static void insert(String sql, Object... values) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			// Binds the values to the placeholders in order, starting at index 1. Integers go in
			// as integers and strings as text, and the count must match the placeholders in the
			// SQL.
			for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
			ps.executeUpdate();
		}
	}

	/** 8 kHz 8-bit mono PCM: a different tone each second, with a short pause between seconds. */
	static void writeWav(File file, int seconds) throws Exception {
		// One byte per sample, so n is both the sample count and the data size in bytes; 13
		// seconds gives 104000.
		int rate = 8000, n = rate * seconds;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("RIFF".getBytes());
		// The RIFF size counts everything after this field: the 36 bytes of header that follow
		// plus the n data bytes.
		le(out, 36 + n, 4);
		out.write("WAVEfmt ".getBytes());
		// The fmt chunk: 16 bytes long, format 1 (PCM), 1 channel, 8000 samples per second, 8000
		// bytes per second, 1-byte blocks, 8 bits per sample.
		le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
		out.write("data".getBytes());
		le(out, n, 4);
		for (int i = 0; i < n; i++) {
			int sec = i / rate;
			// The tone rises 55 Hz each second, from 330 Hz in second 0 to 715 Hz in second 7, and
			// comes back to 330 Hz in second 8.
			double f = 330 + 55 * (sec % 8);
			// Samples past 7200 within each second, the last 799 of them, are silent.
			boolean pause = (i % rate) > rate * 9 / 10;
			// 8-bit PCM is unsigned with silence at 128. An amplitude of 60 keeps samples between
			// 68 and 188, inside the byte range.
			out.write(pause ? 128 : (int) (128 + 60 * Math.sin(2 * Math.PI * f * i / rate)));
		}
		// The whole file is built in memory and only then written to disk in one go.
		try (FileOutputStream fo = new FileOutputStream(file)) {
			out.writeTo(fo);
		}
	}

	static void le(ByteArrayOutputStream out, int value, int bytes) {
		// Writes the value little-endian, lowest byte first. For example, 8000 (0x1F40) with 4
		// bytes gives 0x40, 0x1F, 0x00, 0x00.
		for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
	}
}
