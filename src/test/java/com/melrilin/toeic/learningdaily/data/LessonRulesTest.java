/*
 * Checks, under Robolectric with the application context, the rules that the lesson screens rest
 * on: TOEIC score conversion, per-lesson results and stars, high-score saving with lesson
 * progress, option parsing, answer checking and shuffling, the generated test page and score
 * summary, where lesson data files are found and fetched, the per-level databases copied from
 * assets, and the encrypted data-file and string formats. Several tests build their lessons in
 * memory through the content, answer, part and q helpers, so each expected number can be traced
 * from those fixtures. The database test reads the bundled level assets instead.
 */
package com.melrilin.toeic.learningdaily.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melrilin.lib.applib.ImageUtils;
import com.melrilin.lib.datafile.DataEncryption;
import com.melrilin.lib.datafile.FileDataReader;
import com.melrilin.lib.security.StringEncryption;
import com.melrilin.toeic.learningdaily.R;
import com.melrilin.toeic.learningdaily.base.AppSetting;
import com.melrilin.toeic.learningdaily.base.LessonUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the lesson jobs rest on: scores, results, questions, the lesson pages, the level
 * databases and the lesson data files.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonRulesTest {

	/**
	 * Settings, resources, databases and data folders all go through this context, and values
	 * written in one step are read back later in the same test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void toeicScoreTableAndSectionTotals() {
		// row 50: listening reads column 0, reading column 1
		assertEquals(245f, ToeicScoreCalc.getListeningScore(50, 100), 0.001f);
		// Reading uses the second column of the same row, 235.
		assertEquals(235f, ToeicScoreCalc.getReadingScore(50, 100), 0.001f);
		// The full score is the sum of both sections: 245 + 235 = 480.
		assertEquals(480f, ToeicScoreCalc.getToeicScore(50, 100, 50, 100), 0.001f);
		// 1 of 3 is row 33 (truncated), scaled by 3/100
		assertEquals(4.35f, ToeicScoreCalc.getListeningScore(1, 3), 0.001f);
		// A full section, 4 of 4, reads the top row, and the 4/100 scale gives 19.8.
		assertEquals(19.8f, ToeicScoreCalc.getReadingScore(4, 4), 0.001f);
		// A negative count is not rejected and still yields a small nonzero score.
		assertEquals(0.2f, ToeicScoreCalc.getReadingScore(-1, 4), 0.001f);
		// More correct answers than questions gives 0 instead of a value past the table.
		assertEquals(0f, ToeicScoreCalc.getReadingScore(5, 4), 0f);
		// A section with no questions gives 0 rather than failing.
		assertEquals(0f, ToeicScoreCalc.getListeningScore(0, 0), 0f);
	}

	@Test
	public void lessonResultScoreStarsAndHighScore() {
		LessonContent content = content(false);
		answer(content);
		// The fixture parts are types 1, 2 and 5 with one, one and three questions. answer() gets
		// the picture right, the response wrong, and two of the sentences right.
		LessonResult result = LessonResult.getResult(content);
		assertEquals(Arrays.asList(1, 2, 5), result.getTypePractices());
		assertEquals(Arrays.asList(1, 1, 3), result.getTotalPractices());
		assertEquals(Arrays.asList(1, 0, 2), result.getCorrectedPractices());
		// Types 1 and 2 count as listening (1 of 2) and type 5 as reading (2 of 3).
		assertEquals(Arrays.asList(1, 2, 2, 3), Arrays.asList(result.getCorrectedListening(),
				result.getTotalListening(), result.getCorrectedReading(), result.getTotalReading()));
		// listening 1/2 (4.9) + reading 2/3 (9.9); highest 9.9 + 14.85
		assertEquals(14.8f, result.getScore(), 0.001f);
		// The best possible total, 9.9 + 14.85 = 24.75, is shown rounded as "25".
		assertEquals("25", result.getTotalScoreStr());

		LessonInfo info = new LessonInfo();
		info.setLevel(2);
		info.setNo(3);
		// Config fields are no#star1#star2#star3#time, so the star marks are 10, 14.8 and 20 and
		// the time is 5.
		info.updateConfig("3#10#14.8#20#5");
		// A config with too few fields is ignored, and the earlier marks and time stay.
		info.updateConfig("3#1#2");
		assertEquals(5, info.getTime());
		// A mark is reached at its exact value: 9.9 gives 0, 10 gives 1, 14.8 gives 2, and 25 is
		// past 20.
		assertEquals(Arrays.asList(0, 1, 2, 3), Arrays.asList(info.getUserStar(9.9f),
				info.getUserStar(10), info.getUserStar(14.8f), info.getUserStar(25)));

		// A score below the first star mark is not saved and returns false.
		assertFalse(info.updateHighScore(context, 9.9f));
		assertEquals(0f, AppSetting.getLessonHighScore(context, 2, 3), 0f);
		// 14.8 earns stars and beats the stored 0, so it is saved for level 2, lesson 3, and the
		// level's progress moves to the next lesson, 4.
		assertTrue(info.updateHighScore(context, result.getScore()));
		assertTrue(info.isHighScoreChanged());
		assertEquals(14.8f, AppSetting.getLessonHighScore(context, 2, 3), 0.001f);
		assertEquals(4, AppSetting.getUserLesson(context, 2));
		// An equal score is no improvement and returns false.
		assertFalse(info.updateHighScore(context, result.getScore()));
		// a better score never takes back progress already made
		AppSetting.setUserLesson(context, 2, 9);
		assertTrue(info.updateHighScore(context, 20));
		assertEquals(9, AppSetting.getUserLesson(context, 2));
	}

	@Test
	public void questionOptionsAnswersAndSwap() {
		QuestionItem item = new QuestionItem();
		// Options are split on "##", and the empty field after the trailing separator is dropped.
		item.setStrQuestions("A##B##C##");
		// An empty string does not clear the options parsed before.
		item.setStrQuestions("");
		assertEquals(Arrays.asList("A", "B", "C"), item.getQuestions());
		// Correct indexes are split the same way, and a field that is not a number reads as 0,
		// giving [1, 0].
		item.setStrCorrectOptionIndexes("1##x");
		assertEquals(Arrays.asList(1, 0), item.getCorrectOptionIndexes());

		// A type 5 part with a single-answer question (correct 2) and a two-answer question
		// (correct 1 and 3).
		PracticePartInfo part = part(5, q("A##B##C##D", "2"), q("A##B##C##D", "1##3"));
		// On a single-answer question, a new choice replaces the previous one, so only option 2
		// stays chosen.
		part.updateUserAnswer(0, 1, true);
		part.updateUserAnswer(0, 2, true);
		assertEquals(Arrays.asList(2), part.getQuestionItems().get(0).getUserAnswerIndexs());
		// Each row is {option, checked}. The chosen set goes {1}, {1,3}, {1,2,3}, {1,3}, then
		// {1,3} again because re-checking 3 adds no duplicate, then {1}. It is correct only when
		// it equals {1,3}.
		int[][] checks = { { 1, 1 }, { 3, 1 }, { 2, 1 }, { 2, 0 }, { 3, 1 }, { 3, 0 } };
		boolean[] correct = { false, true, false, true, true, false };
		for (int i = 0; i < checks.length; i++) {
			part.updateUserAnswer(1, checks[i][0], checks[i][1] == 1);
			assertEquals("after check " + i, correct[i], part.getQuestionItems().get(1).isUserAnswerCorrect());
		}
		// The first question is right and the second ends with only option 1, so one question
		// counts as correct.
		assertEquals(1, part.getCorrectAnswer());

		// reading options are shuffled with their answers; listening ones keep their order
		for (int i = 0; i < 20; i++) {
			// The shuffle is random, so it is repeated twenty times. Each time all four texts must
			// remain, and the correct indexes must still point at "A" and "C".
			PracticePartInfo reading = part(7, q("A##B##C##D", "0##2"));
			assertTrue(reading.swapOptions());
			QuestionItem swapped = reading.getQuestionItems().get(0);
			assertEquals(new HashSet<>(Arrays.asList("A", "B", "C", "D")), new HashSet<>(swapped.getQuestions()));
			HashSet<String> answers = new HashSet<>();
			for (int idx : swapped.getCorrectOptionIndexes()) answers.add(swapped.getQuestions().get(idx));
			assertEquals(new HashSet<>(Arrays.asList("A", "C")), answers);
		}
		PracticePartInfo listening = part(3, q("A##B##C", "1"));
		// The listening part is left as it was, and swapOptions reports false.
		assertFalse(listening.swapOptions());
		assertEquals("A##B##C", listening.getQuestionItems().get(0).getStrQuestions());
	}

	@Test
	public void testPagesScoreDetailAndDataFiles() throws Exception {
		LessonInfo info = new LessonInfo();
		info.updateConfig("1#10#14#20#0");
		UserTestInfo user = new UserTestInfo();
		// a test lesson (no grammar): listening parts get Play/Stop for their range and no number
		// (but a picture question does), numbers run on across parts, multi-answer questions get
		// check boxes
		LessonContent test = content(false);
		// The page for a test lesson with nothing answered and the test not finished.
		String page = LessonUtils.getTestHTML(context, info, test, user);
		assertTrue(page.contains("Part I. Photographs") && page.contains("Part III. Incomplete Sentences"));
		// Each listening part's Play call carries its sound file and the start and end set in the
		// fixture.
		assertTrue(page.contains("mLesson.userPlaySound(\"p1.wav\", 2, 7)") && page.contains("mLesson.userPlaySound(\"p2.wav\", 8, 12)"));
		assertEquals(2, count(page, "mLesson.userStopSound()"));
		// The picture question's @@pic.png reference is inlined as a base64 PNG, and that question
		// is numbered 1.
		assertTrue(page.contains("<b>1.</b> <p><img src=\"data:image/png;base64,"));
		// The response question shows no number but still uses up 2, so the sentence questions are
		// 3 to 5.
		assertFalse(page.contains("<b>2.</b>"));
		assertTrue(page.contains("<b>3.</b>") && page.contains("<b>5.</b>"));
		// Only the two-answer question, with its four options, uses check boxes.
		assertEquals(4, count(page, "type='checkbox'"));
		// The check call passes part index 2, question index 1 and option 3, with the box state.
		assertTrue(page.contains("mLesson.userCheck(2, 1, 3, this.checked)") && page.contains("mLesson.finish()"));
		// one part at a time keeps the numbering of the whole test
		user.setModeView(LessonUtils.VIEW_PART);
		user.setCurrentPart(2);
		page = LessonUtils.getTestHTML(context, info, test, user);
		assertTrue(page.contains("<b>3.</b>") && !page.contains("Part I."));
		// user is reused below, so the view is reset to the whole test.
		user.setModeView(LessonUtils.VIEW_ALL);

		// a lesson with grammar numbers each part from 1; a finished test with tips shows the
		// answers, notes and hidden listening texts
		LessonContent learn = content(true);
		answer(learn);
		user.setTestCompleted(true);
		page = LessonUtils.getTestHTML(context, info, learn, user);
		// Numbering restarts in each part, so Q0 and Q2 of the sentence part are 1 and 3. Notes
		// stay hidden until tips are on.
		assertTrue(page.contains("<b>1.</b> Q0") && page.contains("<b>3.</b> Q2") && !page.contains("Note 0"));
		// Once the test is finished, every option (2 + 2 + 3 + 4 + 2 = 13) is made unclickable.
		assertEquals(13, count(page, "onclick='return false;'"));
		// Without tips the correct options are not underlined.
		assertFalse(page.contains("<u>"));
		user.setShowTip(true);
		page = LessonUtils.getTestHTML(context, info, learn, user);
		// With tips, Q0's correct option B is bold and underlined, its note shows, and the hidden
		// listening block takes the hint class.
		assertTrue(page.contains("<b><u>B</u></b>") && page.contains("Note 0")
				&& page.contains("<div class='listening-block-hint'>Talk</div>"));

		String detail = LessonUtils.getScoreDetail(context, LessonResult.getResult(learn));
		// Percentages are truncated: 2 of 3 shows as 66%.
		assertTrue(detail.contains("Part III. Incomplete Sentences:</td><td>2/3 (66%)"));
		// Listening is 1 of 2, and the score 14.8 out of the best 24.75 is shown rounded as 15/25.
		assertTrue(detail.contains("1/2 (50%)") && detail.contains("15/25"));
		LessonContent readingOnly = new LessonContent();
		readingOnly.setPracticeInfos(new ArrayList<>(Arrays.asList(part(5, q("A##B", "0")), part(7))));
		// With no listening questions, the summary shows 0/0 (0%) rather than failing.
		assertTrue(LessonUtils.getScoreDetail(context, LessonResult.getResult(readingOnly)).contains("0/0 (0%)"));

		// a multi-answer question with a wrong choice too: each chosen option is marked on its own
		learn.getPracticePart(2).updateUserAnswer(1, 1, true);
		page = LessonUtils.getTestHTML(context, info, learn, user);
		// Marks: picture right (1), response wrong (1 incorrect), Q0 right (1), and the two-answer
		// question with {0,1,3} gives 2 correct and 1 incorrect. The unanswered question gets
		// none, so the totals are 4 and 2.
		assertEquals(4, count(page, ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(),
				R.drawable.img_practice_test_correct))));
		assertEquals(2, count(page, ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(),
				R.drawable.img_practice_test_incorrect))));

		// data files: the first data folder holding the file wins
		List<String> folders = LessonUtils.getDataLocations(context, 3);
		// Level 3 has two candidate folders, both ending in level_03.
		assertEquals(2, folders.size());
		for (String folder : folders) assertTrue(folder.endsWith(File.separator + "level_03"));
		info.setLevel(3);
		info.setImageFilename("img.dat");
		info.setSoundFilename("snd.dat");
		// Before any file is written, the lookup finds nothing.
		assertNull(LessonUtils.getDataPath(context, 3, "img.dat"));
		File second = write(new File(folders.get(1), "img.dat"));
		assertEquals(second.getAbsolutePath(), LessonUtils.getDataPath(context, 3, "img.dat"));
		File first = write(new File(folders.get(0), "img.dat"));
		// Once both folders hold the file, the first folder's copy is returned.
		assertEquals(first.getAbsolutePath(), LessonUtils.getDataPath(context, 3, "img.dat"));
		// This is false while snd.dat is missing, and true once it is written below.
		assertFalse(info.hasDownloadData(context));

		// download: nothing to fetch succeeds; a file from a server that does not answer fails
		LessonUtils.updateBaseLink("http://localhost:1/img", "http://localhost:1/snd");
		assertTrue(LessonUtils.downloadLessonData(context, info, null, null));
		// With the test content, the missing sound file has to be fetched; that fails and leaves
		// no file behind.
		assertFalse(LessonUtils.downloadLessonData(context, info, test, null));
		assertNull(LessonUtils.getDataPath(context, 3, "snd.dat"));
		write(new File(folders.get(1), "snd.dat"));
		assertTrue(info.hasDownloadData(context));
		// With both files present nothing has to be fetched, so the call succeeds though no server
		// answers.
		assertTrue(LessonUtils.downloadLessonData(context, info, test, null));
	}

	@Test
	public void levelDatabasesAndTheirAssetCopies() throws Exception {
		// Level index 0 is the database named Level 1, read from the bundled asset.
		DataEngineDB level1 = new DataEngineDB(context, 0);
		assertEquals("Level 1", level1.getName());
		assertEquals("http://localhost:18080/content/sounds", level1.getSoundLink());
		List<LessonInfo> lessons = level1.getLessonInfos();
		StringBuilder seen = new StringBuilder();
		for (LessonInfo l : lessons) seen.append(l.getNo()).append(':').append(l.getType()).append(':').append(l.getTitle()).append(';');
		// Each lesson is no:type:title, in the order the database returns.
		assertEquals("1:1:Lesson 1;2:2:Lesson 2;3:3:Mini Test 1;4:4:Full Test 1;", seen.toString());
		assertEquals("Present Simple Tense l01_01_img.dat", lessons.get(0).getName() + " " + lessons.get(0).getImageFilename());
		// The first lesson carries two grammar items.
		assertEquals(2, level1.getLessonContent(lessons.get(0)).getGrammarNum());

		LessonContent mini = level1.getLessonContent(lessons.get(2));
		assertEquals(0, mini.getGrammarNum());
		List<Integer> types = new ArrayList<>();
		for (PracticePartInfo p : mini.getPracticeInfos()) types.add(p.getType());
		// The mini test has no grammar and three parts, of types 3, 5 and 7.
		assertEquals(Arrays.asList(3, 5, 7), types);
		PracticePartInfo talk = mini.getPracticePart(0);
		assertEquals(Arrays.asList("l01_03.wav", 0, 5), Arrays.asList(talk.getSoundFilename(), talk.getSoundStart(), talk.getSoundEnd()));
		QuestionItem two = mini.getPracticePart(2).getQuestionItems().get(1);
		// The second question of the reading part has two answers, 0 and 2.
		assertEquals(Arrays.asList(0, 2), two.getCorrectOptionIndexes());
		assertEquals("The closing date", two.getQuestions().get(0));
		level1.close();

		// the asset is copied once; a copy of the same version is kept, another version replaced
		DataEngineDB level2 = new DataEngineDB(context, 1);
		List<Integer> order = new ArrayList<>();
		for (LessonInfo l : level2.getLessonInfos()) order.add(l.getType());
		// Level 2's lessons come back as types 3, 1, 2, so the list is not sorted by type.
		assertEquals(Arrays.asList(3, 1, 2), order);
		level2.close();
		String path = context.getDatabasePath("toeic_level_02").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// The name row is rewritten in the encrypted form that getName decodes, so the next read
		// shows whether the existing copy was kept.
		db.execSQL("UPDATE tbl_data_infos SET value = ? WHERE name = 'name'",
				new Object[] { new StringEncryption(new byte[12]).encrypt("Changed") });
		db.close();
		level2 = new DataEngineDB(context, 1);
		assertEquals("Changed", level2.getName());
		level2.close();
		db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// Lowering the stored version to 1 makes the next open replace the copy with the asset,
		// which brings back "Level 2".
		db.setVersion(1);
		db.close();
		assertEquals("Level 2", new DataEngineDB(context, 1).getName());
	}

	@Test
	public void lessonDataFilesAndStringEncryption() throws Exception {
		// Builds a lesson data file by hand: a four-byte big-endian header length, the encrypted
		// header, then each encrypted entry in turn.
		byte[] headerKey = "header".getBytes(), dataKey = "data".getBytes();
		DataEncryption data = new DataEncryption(dataKey);
		byte[] a = "first entry".getBytes(), b = new byte[3000];
		Arrays.fill(b, (byte) 7);
		byte[] encA = data.encrypt(a), encB = data.encrypt(b);
		// Header lines are name, offset and length, separated by tabs. Offsets count from the end
		// of the header, so b.wav starts at encA.length.
		String header = "a.png\t0\t" + encA.length + "\nb.wav\t" + encA.length + "\t" + encB.length + "\n";
		byte[] encHeader = new DataEncryption(headerKey).encrypt(header.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(encHeader.length);
		out.write(encHeader);
		out.write(encA);
		out.write(encB);
		File file = new File(context.getCacheDir(), "lesson.dat");
		Files.write(file.toPath(), bytes.toByteArray());

		FileDataReader reader = new FileDataReader(file.getPath(), new DataEncryption(headerKey), data);
		assertArrayEquals(a, reader.readData("a.png"));
		// A name missing from the header gives null.
		assertNull(reader.readData("c.png"));
		File saved = new File(context.getCacheDir(), "b.wav");
		// saveData writes the decrypted entry to the given path.
		assertTrue(reader.saveData("b.wav", saved.getPath()));
		assertArrayEquals(b, Files.readAllBytes(saved.toPath()));
		// An unknown name writes nothing and returns false.
		assertFalse(reader.saveData("c.png", saved.getPath()));
		reader.close();
		// After close, reads return null instead of throwing.
		assertNull(reader.readData("a.png"));
		// With the wrong header key no entry is found.
		assertNull(new FileDataReader(file.getPath(), new DataEncryption("other".getBytes()), data).readData("a.png"));

		StringEncryption text = new StringEncryption("key");
		String secret = text.encrypt("Xin chào, TOEIC ✓");
		// A key given as a String and as its UTF-8 bytes decrypt each other's output, non-ASCII
		// text included.
		assertEquals("Xin chào, TOEIC ✓", new StringEncryption("key".getBytes(StandardCharsets.UTF_8)).decrypt(secret));
		assertNull(text.decrypt(null));
		assertNull(text.decrypt("not base64 %%"));
		// Null, text that is not Base64, and a value that does not decrypt all give null.
		assertNull(text.decrypt("AAAA"));
	}

	// ////////////////////////////////////////////////////////
	// HELPERS
	/**
	 * Parts: picture (1 question), question-response (1), incomplete sentences (3, the second with
	 * two answers); with grammar when asked.
	 */
	private static LessonContent content(boolean withGrammar) {
		LessonContent content = new LessonContent();
		PracticePartInfo picture = part(1, q("(A)##(B)", "1"));
		// The @@ prefix marks a picture that the page builder inlines as base64.
		picture.getQuestionItems().get(0).setContent("<p><img src=\"@@pic.png\"/></p>");
		picture.setSoundFilename("p1.wav");
		picture.setSoundStart(2);
		picture.setSoundEnd(7);
		PracticePartInfo response = part(2, q("(A)##(B)", "0"));
		// A hidden listening block, which appears as a hint only once tips are shown.
		response.setContent("<div class='listening-block-hidden'>Talk</div>");
		response.setSoundFilename("p2.wav");
		response.setSoundStart(8);
		response.setSoundEnd(12);
		PracticePartInfo sentences = part(5, q("A##B##C", "1"), q("A##B##C##D", "0##3"), q("A##B", "0"));
		// Contents Q0 to Q2 let the page checks find each question next to its number.
		for (int i = 0; i < 3; i++) sentences.getQuestionItems().get(i).setContent("Q" + i);
		sentences.getQuestionItems().get(0).setAnswerNote("Note 0");
		content.setPracticeInfos(new ArrayList<>(Arrays.asList(picture, response, sentences)));
		// Grammar items make the page number each part from 1.
		if (withGrammar) {
			GrammarItem grammar = new GrammarItem();
			grammar.setName("G");
			grammar.setContent("<p>G</p>");
			content.setGrammarItems(new ArrayList<>(Arrays.asList(grammar)));
		}
		return content;
	}

	/** Picture right, response wrong, sentences: right, right (both answers), unanswered. */
	private static void answer(LessonContent content) {
		// Option 1 is the correct (B), so the picture is right.
		content.getPracticePart(0).updateUserAnswer(0, 1, true);
		// Option 1 where 0 is correct, so the response is wrong.
		content.getPracticePart(1).updateUserAnswer(0, 1, true);
		PracticePartInfo sentences = content.getPracticePart(2);
		sentences.updateUserAnswer(0, 1, true);
		// Both answers of the two-answer question are chosen. The third question stays unanswered.
		sentences.updateUserAnswer(1, 0, true);
		sentences.updateUserAnswer(1, 3, true);
	}

	private static PracticePartInfo part(int type, QuestionItem... questions) {
		PracticePartInfo part = new PracticePartInfo();
		part.setType(type);
		// Questions are added in argument order, so their indexes match that order.
		for (QuestionItem q : questions) part.addQuestionIem(q);
		return part;
	}

	private static QuestionItem q(String options, String correct) {
		QuestionItem item = new QuestionItem();
		item.setStrQuestions(options);
		item.setStrCorrectOptionIndexes(correct);
		return item;
	}

	private static int count(String text, String part) {
		// Splitting with limit -1 keeps trailing empty pieces, so a match at the very end still
		// counts. Quoting makes the searched text literal.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	private static File write(File file) throws Exception {
		// The level folder is created if needed. One byte is enough because only the file's
		// presence is checked.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		return file;
	}
}
