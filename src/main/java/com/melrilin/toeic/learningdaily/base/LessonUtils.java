/*
 * Builds the HTML pages that show a lesson: a grammar page, a test page with answer inputs, and a
 * score summary. getGrammarHTML and getTestHTML build body markup from LessonContent and
 * UserTestInfo, and getHTML then wraps it in one shared stylesheet and script. Icons are base64
 * data cached in static fields by _loadImages. A page build also fills a static placeholder map:
 * clearImages empties it, updateImages records each "@@name" image source, and replaceImages swaps
 * them in once the body string is complete, so one page build must finish before the next starts.
 * A second group of helpers finds lesson image and sound files in per-level data folders and
 * downloads missing ones from the base links set by updateBaseLink.
 */
package com.melrilin.toeic.learningdaily.base;

import android.content.Context;

import com.melrilin.lib.applib.ExternalStorage;
import com.melrilin.lib.applib.HTTPDownloader;
import com.melrilin.lib.applib.ImageUtils;
import com.melrilin.lib.datafile.FileDataReader;
import com.melrilin.toeic.learningdaily.R;
import com.melrilin.toeic.learningdaily.data.GrammarItem;
import com.melrilin.toeic.learningdaily.data.LessonContent;
import com.melrilin.toeic.learningdaily.data.LessonInfo;
import com.melrilin.toeic.learningdaily.data.LessonResult;
import com.melrilin.toeic.learningdaily.data.PracticePartInfo;
import com.melrilin.toeic.learningdaily.data.QuestionItem;
import com.melrilin.toeic.learningdaily.data.UserTestInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so every field below is shared by all callers in the process.
 */
public class LessonUtils {
	
	public static final int TYPE_VIEW_AUTO = 0;
	public static final int TYPE_VIEW_GRAMMAR = 1;
	public static final int TYPE_VIEW_TEST = 2;
	
	/**
	 * Compared with UserTestInfo.getModeView(). VIEW_PART renders only the current part, with
	 * next/back arrows and bottom buttons. Any other mode renders every part, each with a
	 * show/hide arrow.
	 */
	public static final int VIEW_ALL = 0;
	public static final int VIEW_PART = 1;
	
	/**
	 * Roman numerals picked by part index in getPracticeTitle. There are seven entries, so an
	 * index outside 0–6 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] PRACTICE_PREFIX = {"I. ", "II. ", "III. ", "IV. ", "V. ", "VI. ", "VII. "};
	
	/**
	 * These stay null until _loadImages fills them. The correct, incorrect and nothing fields hold
	 * complete img tags from ImageUtils.getImageTag. The other five hold bare data URIs, used as
	 * src values or as page script strings.
	 */
	private static String imgPracticeTestCorrect = null;
	private static String imgPracticeTestIncorrect = null;
	private static String imgPracticeTestNothing = null;
	private static String imgPracticeTestNoImage =null;
	private static String imgPracticeArrowUp = null;
	private static String imgPracticeArrowDown = null;
	private static String imgPracticeArrowBack = null;
	private static String imgPracticeArrowNext = null;
	
	private static Map<String, String> mImageDatas = new HashMap<String, String>();;
	
	/**
	 * Both start empty and change only through updateBaseLink. downloadLessonData builds each
	 * download link as base link + File.separator + file name.
	 */
	private static String imageBaseLink = "";
	private static String soundBaseLink = "";
	
	/**
	 * Wraps bodyContent in a complete document whose stylesheet defines every class used by the
	 * builders below. fontsize sets the body, th and td font sizes in px. padding is inserted with
	 * no unit, so 0 gives "padding:0". The head loads the app's script asset before the body, so
	 * the page's scripts are in place when the markup is parsed.
	 */
	public static String getHTML(String bodyContent, int padding, int fontsize) {
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head>");
		html.append("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />");
		html.append("<style>");
		html.append("blockquote{margin-top:0px;margin-bottom:0px;margin-left:20px;}");
		html.append("p{margin-top:5px;margin-bottom:5px;}");
		html.append("hr{border-top:0px;border-color:#66bbff;height:1px;color:#66bbff;}");
		html.append("label{color: #4488bb;}");
		html.append("ul{padding-top:0px;padding-bottom:0px}");
		html.append("li{padding-top:0px;padding-bottom:0px}");
		html.append("img{max-width:100%;width:auto;height:auto;}");
		html.append("table{border:1px dotted #cccccc;border-collapse:collapse;}");
		html.append("th{padding:5px;border:1px dotted #cccccc;font-size:" + fontsize + "px;}");
		html.append("td{padding:5px;border:1px dotted #cccccc;font-size:" + fontsize + "px;}");
		html.append(".tab{padding-left:10px;}");
		html.append(".seperator{height:1px;background-color:#66bbff}");
		html.append(".usage_tip{background-color:#F7EC70;font-style:italic;padding:5px;border:solid 1px #77A2D9;-moz-border-radius: 8px; border-radius: 8px; margin: 3px;}");
		html.append(".lesson-header{color: #006699;background-color:#00ff00;padding:5px;font-weight:bold;vertical-align:middle;;font-size:larger;border-top:solid 1px #8000ff;}");
		html.append(".practice-header{color: #006699;background-color:#ccccff;padding:5px;font-weight:bold;vertical-align:middle;font-size:larger;border-top:solid 1px #8000ff;}");
		html.append(".practice-body{padding: 5px;}");
		html.append(".practice-content{color:#0000a0}");
		html.append(".answer-content{color:#808000}");
		html.append(".answer-hint{color:#4488bb;font-style:italic}");
		html.append(".answer-note{color:#4488bb;font-style:italic}");
		html.append(".option-content {margin-left: 15px;}");
		html.append(".title-l1{font-weight:bold;font-size:larger}");
		html.append(".title-l2{font-weight:bold}");
		html.append(".block-110{display:block;width:110px;float: left;}");
		html.append(".after-block{clear: left;padding-top:5px;}");
		html.append(".span-link{cursor:pointer;}");
		html.append(".web-icon{width:20px;height:20px;vertical-align: middle;}");
		html.append(".web-icon-disabled{width:20px;height:20px;opacity:0.4; filter: alpha(opacity=40);vertical-align: middle;}");
		html.append(".sound{float:right; padding-right: 10px; margin-top:-10px}");
		html.append(".wordinfo{padding-bottom: 5px;}");
		html.append(".sugession_word{color: #0000bb;padding-left:5px;}");
		html.append(".blockTranslator{background-color:#BAD0EB;border:solid 1px #77A2D9; -moz-border-radius: 8px; border-radius: 8px; margin: 2px; padding: 5px;}");
		html.append(".sourceTranslator{color:#808040;}");
		html.append(".destinationTranslator{color: #004080; padding-left:5px; font-style:italic;}");
		html.append(".practice{}");
		html.append(".practice-guide{font-style:italic; color:#4488bb}");
		html.append(".practice-content-translation{font-style:italic; color:#4488bb}");
		html.append(".practice-content-border{border:solid 1px #cccccc;padding:5px;}");
		html.append(".practice-content-title-center{text-align:center;font-weight:bold;}");
		html.append(".practice-content-center{text-align:center;}");
		html.append(".practice-content-signature{font-style:italic;}");		
		html.append(".practice-words{padding:5px;border:solid 1px #cccccc}");
		html.append(".practice-word{padding-top:5px;padding-bottom:5px;padding-right:20px;color:#ff7f00;}");
		html.append(".practice-question{}");
		html.append(".practice-question-content{color:#0000a0}");
		html.append(".practice-question-option{color:#0080ff;padding-left: 5px;}");
		html.append(".listening-block-hidden{display:none;}");
		html.append(".listening-block-hint{color:#4488bb;font-style:italic;}");
		html.append(".button{background:#3e9cbf;padding: 8px 14px 10px;border:1px solid #3e9cbf;cursor:pointer;font-size:1.2em;font-family:Oswald, sans-serif;letter-spacing:.1em;text-shadow: 0 -1px 0px rgba(0, 0, 0, 0.3);color: #fff;-webkit-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-border-radius: 10px;-webkit-border-radius: 10px;border-radius: 10px;}");
		html.append(".button-disabled{background:#3e9cbf;padding: 8px 14px 10px;border:1px solid #3e9cbf;cursor:pointer;font-size:1.2em;font-family:Oswald, sans-serif;letter-spacing:.1em;text-shadow: 0 -1px 0px rgba(0, 0, 0, 0.3);color: #fff;-webkit-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-border-radius: 10px;-webkit-border-radius: 10px;border-radius: 10px;opacity: 0.5;}");
		html.append(".small-button{background:#3e9cbf;padding: 2px;border:1px solid #3e9cbf;cursor:pointer;font-size:1.2em;font-family:Oswald, sans-serif;letter-spacing:.1em;text-shadow: 0 -1px 0px rgba(0, 0, 0, 0.3);color: #fff;-webkit-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;box-shadow: inset 0px 1px 0px #3e9cbf, 0px 5px 0px 0px #205c73, 0px 10px 5px #999;-moz-border-radius: 10px;-webkit-border-radius: 10px;border-radius: 3px;}");
		html.append("body div {-webkit-transform: translate3d(0,0,0);}");
		html.append("</style>");
		html.append("<script src='file:///android_asset/my-app.js'></script>");
		html.append("</head>");
		html.append("<body style='padding:" + padding + "; margin:0; color:#404040; font-size:" + fontsize + "px'>");
		html.append(bodyContent);
		html.append("</body>");
		html.append("</html>");
		return html.toString();
	}
		
	/**
	 * Returns "" when there are no grammar items, before any icon or map work. Lesson type 2 shows
	 * the skill guide tip; any other type shows the grammar guide tip.
	 */
	public static String getGrammarHTML(Context context, LessonInfo lessonInfo, LessonContent content, UserTestInfo userTestInfo) {

		StringBuffer html = new StringBuffer();
		
		ArrayList<GrammarItem> grammars = content.getGrammarItems();
		if ((grammars == null) || (grammars.size() == 0)) return "";
		
		// Icons must be loaded before the header buttons embed them. The map is cleared so
		// placeholders from the previous page are not carried over.
		_loadImages(context);
		clearImages();
		
		if (lessonInfo.getType() == 2) {
			html.append("<div class='usage_tip'>" + context.getString(R.string.skill_guide) + "</div>");
		} else {
			html.append("<div class='usage_tip'>" + context.getString(R.string.grammar_guide) + "</div>");
		}

		int num = grammars.size();
		// The part index returned by userTestInfo.checkCurrentPart(num) decides which single item
		// is drawn in part mode.
		int currentPart = userTestInfo.checkCurrentPart(num);

		for (int i = 0; i < num; i++) {
			
			// In part mode, only the current item is drawn. Example: with 3 items and current part
			// 1, only item 1 appears; next is enabled (1 < 2) and back is enabled (1 > 0).
			if ((userTestInfo.getModeView() == LessonUtils.VIEW_PART) && (i != currentPart)) continue;
			
			GrammarItem grammar = grammars.get(i);
			// This id links the header's show/hide arrow to the body div it toggles.
			String grammarBodyId = "grammar_content_" + i;
			
			html.append("<div class='lesson-header'>");
			html.append(grammar.getName());
			// Both icons float right, so the first one appended (next) sits at the far right and
			// back sits to its left.
			if (userTestInfo.getModeView() == LessonUtils.VIEW_PART) {
				html.append(getNextIconBtn(i < (num - 1)));
				html.append(getBackIconBtn(i > 0));
			} else html.append(getShowHideIconBtn(grammarBodyId));
			html.append("</div>");
			
			html.append("<div class='practice-body' id='" + grammarBodyId + "'>");
			
			String grammarContent = grammar.getContent();
			// This only records the placeholders; grammarContent is appended unchanged, and the
			// real image data replaces them at the end over the whole string.
			updateImages(content.getImageReader(), grammarContent);
			html.append("<div class='practice-content'>");
			html.append(grammarContent);
			html.append("</div>");
			
			html.append("</div>");
			
		}
		
		html.append("<hr>");
		
		html.append("<div style='text-align:center; padding-bottom:10px;'>");
		
		// The bottom back button gets the disabled style and no handler on the first part.
		if (userTestInfo.getModeView() == LessonUtils.VIEW_PART) {
			String backTitle = context.getString(R.string.practice_back_title);
			if (userTestInfo.getCurrentPart() > 0) html.append("<input type='button' class='button' value='" + backTitle +"' onclick='if (mLesson!=null) mLesson.backPractice();' />");
			else html.append("<input type='button' class='button-disabled' value='" + backTitle +"' />");
		}
		
		ArrayList<PracticePartInfo> practices = content.getPracticeInfos();
		// The test button appears only when the lesson has at least one practice part.
		if ((practices != null) && (practices.size() > 0)) html.append("<input type='button' class='button' value='" + context.getString(R.string.practice_test_title) + "' onclick='if (mLesson!=null) mLesson.testGrammar();' />");
		
		if (userTestInfo.getModeView() == LessonUtils.VIEW_PART) {
			String nextTitle = context.getString(R.string.practice_next_title);
			// Next is enabled while the current part is before the last grammar item. Example: 4
			// items give enabled next for parts 0 to 2.
			if (userTestInfo.getCurrentPart() < (content.getGrammarNum() - 1)) html.append("<input type='button' class='button' value='" + nextTitle +"' onclick='if (mLesson!=null) mLesson.nextPractice();' />");
			else html.append("<input type='button' class='button-disabled' value='" + nextTitle +"' />");
		}
		
		html.append("</div>");
		
		// Gives the page script the up/down arrow sources. _loadImages strips newlines from these
		// two URIs because a raw newline would break a single-quoted JavaScript string literal.
		html.append("\n<script>\n");
		html.append("imageUpSrc='" + imgPracticeArrowUp + "';\n");
		html.append("imageDownSrc='" + imgPracticeArrowDown + "';\n");
		html.append("</script>\n");
		
		String strHTML = html.toString();
		
		// Runs after the body is complete, so every recorded "@@name" anywhere in the page is
		// replaced.
		strHTML = replaceImages(strHTML);
		
		return getHTML(strHTML, 0, AppSetting.getAppFontSize(context));
	}
	/**
	 * Returns "" only when the practice list is null. An empty list still produces the guide, the
	 * title and the bottom buttons.
	 */
	public static String getTestHTML(Context context, LessonInfo lessonInfo, LessonContent content, UserTestInfo userTestInfo) {
		
		StringBuffer html = new StringBuffer();

		ArrayList<PracticePartInfo> practices = content.getPracticeInfos();
		if (practices == null) return "";
		
		_loadImages(context);
		clearImages();
		
		String guideMsgFm;
		
		// Lesson type 4 uses the full-test guide and every other type uses the mini-test guide.
		// Each is a format string filled with the first star score and the lesson time.
		if (lessonInfo.getType() == 4) guideMsgFm = context.getString(R.string.full_test_guide);
		else guideMsgFm = context.getString(R.string.mini_test_guide);
		
		// The star score is formatted with zero decimals, so 7.6 becomes "8".
		String guideMsg = String.format(guideMsgFm, 
										getNumberStr(lessonInfo.getStarScores()[0], 0), 
										lessonInfo.getTime());
		html.append("<div class='usage_tip'>" + guideMsg + "</div>");
		
		html.append("<div class='lesson-header'>" + content.getName() + "</div>");
		
		int num = practices.size();
		boolean isFullTest = false;
		// A lesson with no grammar items counts as a full test. Its questions are numbered across
		// all parts with count; otherwise numbering restarts at 1 in each part (j+1).
		if (LessonUtils.isTypeGrammar(content) == false) isFullTest = true;
		int count = 0;
		for (int i = 0; i < num; i++) {
			PracticePartInfo practiceInfo = practices.get(i);
			int type = practiceInfo.getType();
			
			// Skipped parts still add their question total to count, so numbering continues across
			// parts. Example: if part 0 has 6 questions and part 1 is current, part 1's first
			// question is numbered 7.
			if ((userTestInfo.getModeView() == LessonUtils.VIEW_PART) && (i != userTestInfo.getCurrentPart())) {
				count += practiceInfo.getTotalQuestion();
				continue;
			}
			
			String strSoundFile = null;
			// Only listening parts get a sound file, so the Play and Stop buttons below appear
			// only for them.
			if (practiceInfo.isListening()) {
				strSoundFile = practiceInfo.getSoundFilename();
			}
			
			String practiceTitle = getPracticeTitle(context, i, type);
			String practiceDescription = practiceInfo.getDescription();
			String practiceBodyId = "practice_" + i;
			
			html.append("<div class='practice'>");
			
			html.append("<div class='practice-header'>");
			html.append(practiceTitle);
			if (userTestInfo.getModeView() == LessonUtils.VIEW_PART) {
				html.append(getNextIconBtn(i < (num - 1)));
				html.append(getBackIconBtn(i > 0));
			} else html.append(getShowHideIconBtn(practiceBodyId));
			html.append("</div>");
			html.append("<div class='practice-body' id='" + practiceBodyId + "'>");
			
			
			if ((practiceDescription != null) && (practiceDescription.length() > 0)) {
				html.append("<div class='practice-guide'>");
				html.append("<i>" + practiceDescription + "</i>");
				html.append("</div>");
			}
			
			ArrayList<QuestionItem> questions = practiceInfo.getQuestionItems();
			// A part without questions shows only its header and description; no sound buttons,
			// content or questions are added, and its body is closed here.
			if ((questions == null) || (questions.size() == 0)) {
				html.append("</div>");
				continue;
			}
			
			if (strSoundFile != null) {
				html.append("<div style='text-align:center; padding:5px;'>");
				// The file name is placed inside double quotes within a single-quoted attribute.
				// The part's start and end values are passed with it to mLesson.userPlaySound.
				html.append("<input type='button' class='small-button' value='Play' onclick='if (mLesson!=null) mLesson.userPlaySound(\"" + strSoundFile + "\", " + practiceInfo.getSoundStart() + ", " + practiceInfo.getSoundEnd() + ");' />");
				html.append("<input type='button' class='small-button' value='Stop' onclick='if (mLesson!=null) mLesson.userStopSound();' />");
				html.append("</div>");
			}
			
			String practiceContent = practiceInfo.getContent();
			if ((practiceContent != null) && (practiceContent.length() > 0)) {
				html.append("<div class='practice-content'>");
				html.append(practiceContent);
				html.append("</div>");
			}
	
			int numQuestion = questions.size();
			for (int j = 0; j < numQuestion; j++) {
				
				// count is incremented before use, so full-test numbering starts at 1.
				count++;
				
				QuestionItem item = questions.get(j);
				
				html.append("<div class='practice-question'>");
	
				ArrayList<String> options = null;
				options = item.getQuestions();
	
				// A question without options writes neither its content nor any inputs; only its
				// answer note, if any, can appear.
				if (options != null) {
	
					html.append("<div class='practice-question-content'>");
					// Listening parts get no leading number here. In picture parts, the number is
					// instead written just before content that opens with an image paragraph.
					if (practiceInfo.isListening() == false) {
						if (isFullTest) html.append("<b>" + count + ".</b> ");
						else html.append("<b>" + (j+1) + ".</b> ");
					}
					if (item.getContent() != null){
						String questionContent = item.getContent();
						if ((type == PracticePartInfo.PICTURE) && (questionContent != null) && 
							(questionContent.startsWith("<p><img "))) {
							if (isFullTest) html.append("<b>" + count + ".</b> ");
							else html.append("<b>" + (j+1) + ".</b> ");
						}
						updateImages(content.getImageReader(), questionContent);
						html.append(questionContent);
					}
					html.append("</div>");
					
					// One name per question, built from part i and question j, groups its inputs.
					// Radio inputs therefore allow one choice per question, while multi-selection
					// questions use checkboxes. k, the option index, is sent with i and j to
					// mLesson.userCheck.
					String name = "practice_radio_" + i + "_" + j;
					boolean isMultiCheck = item.isMultiSelection();
					
					for (int k = 0; k < options.size(); k++) {
						html.append("<div class='practice-question-option'>");
						if (isMultiCheck) {
							html.append("<input type='checkbox' name='" + name + "' style='text-align:center;' ");	
						} else {
							html.append("<input type='radio' name='" + name + "' style='text-align:center;' ");
						}
						// After the test is completed, clicks return false so the inputs keep the
						// stored answers. The checked state always comes from
						// item.hasUserAnswerIdx.
						if (userTestInfo.isTestCompleted() == true)
							html.append("onclick='return false;' ");
						else html.append("onclick='if (mLesson!=null) mLesson.userCheck(" + i + ", " + j +", " + k + ", this.checked);' ");
						if (item.hasUserAnswerIdx(k) == true) html.append("checked ");
						html.append("/> ");
						
						html.append("<span class='practice-question-option'");
						if (userTestInfo.isTestCompleted() == false) {
							// clicking the option text toggles the matching input element
							html.append(" onclick=\"var obj=document.getElementsByName('" + name + "')[" + k + "]; obj.checked=!obj.checked; if (mLesson!=null) mLesson.userCheck(" + i + ", " + j +", " + k + ", obj.checked);\"");
						}
						html.append(">");
						// Correct options are bolded and underlined only when the test is
						// completed and tips are on.
						if ((userTestInfo.isTestCompleted() == true) && (userTestInfo.isShowTip()) && (item.hasCorrectAnswerIdx(k) == true)) html.append("<b><u>");
						html.append(options.get(k));
						if ((userTestInfo.isTestCompleted() == true) && (userTestInfo.isShowTip()) && (item.hasCorrectAnswerIdx(k) == true)) html.append("</u></b>");
						html.append("</span>");
						
						// A selected, correct option gets the correct icon. A selected, wrong
						// option gets the incorrect icon. An unselected option gets the nothing
						// icon.
						if (userTestInfo.isTestCompleted()) {
							html.append(" ");
							if ((item.isUserAnswerCorrect(k)==true)&&(item.hasUserAnswerIdx(k))) html.append(imgPracticeTestCorrect);
							else if ((item.isUserAnswerCorrect(k)==false)&&(item.hasUserAnswerIdx(k))) html.append(imgPracticeTestIncorrect);
							else html.append(imgPracticeTestNothing);
						}
						
						html.append("</div>");
					}
				}
	
				// The answer note is shown only under the same condition as the correct-answer
				// highlight.
				if (item.getAnswerNote() != null) {
					if ((userTestInfo.isTestCompleted() == true) && (userTestInfo.isShowTip()))  {
						html.append("<div class='answer-note'>");
						html.append(item.getAnswerNote());
						html.append("</div>");
					}
				}
	
				html.append("</div>");
			}
			html.append("</div>");
		}
		
		html.append("<div class='seperator'></div>");
		
		html.append("<div style='text-align:center; padding-bottom:10px;'>");
		
		if (userTestInfo.getModeView() == LessonUtils.VIEW_PART) {
			String backTitle = context.getString(R.string.practice_back_title);
			if (userTestInfo.getCurrentPart() > 0) html.append("<input type='button' class='button' value='" + backTitle +"' onclick='if (mLesson!=null) mLesson.backPractice();' />");
			else html.append("<input type='button' class='button-disabled' value='" + backTitle +"' />");
		}
		
		// Before completion, only Finish is offered. After completion, it is replaced by the
		// result and retest buttons.
		if (userTestInfo.isTestCompleted()) {
			String resultTitle = context.getString(R.string.practice_result_title);
			String resultRetest = context.getString(R.string.practice_retest_title);
			html.append("<input type='button' class='button' value='" + resultTitle +"' onclick='if (mLesson!=null) mLesson.showResult();' />");
			html.append("<input type='button' class='button' value='" + resultRetest +"' onclick='if (mLesson!=null) mLesson.reset();' />");
		} else html.append("<input type='button' class='button' value='Finish' onclick='if (mLesson!=null) mLesson.finish();' />");
		
		if (userTestInfo.getModeView() == LessonUtils.VIEW_PART) {
			String nextTitle = context.getString(R.string.practice_next_title);
			// Unlike the grammar page, the limit here is the number of practice parts.
			if (userTestInfo.getCurrentPart() < (practices.size() - 1)) html.append("<input type='button' class='button' value='" + nextTitle +"' onclick='if (mLesson!=null) mLesson.nextPractice();' />");
			else html.append("<input type='button' class='button-disabled' value='" + nextTitle +"' />");
		}
		
		html.append("</div>");
		
		String strHTML = html.toString();
		
		// After completion with tips on, every occurrence of the hidden class name becomes the
		// hint class. This reveals display:none blocks inside lesson content as italic hint text.
		if ((userTestInfo.isTestCompleted() == true) && (userTestInfo.isShowTip())) {
			strHTML = strHTML.replace("listening-block-hidden", "listening-block-hint");
		}

		strHTML = replaceImages(strHTML);
		
		return getHTML(strHTML, 0, AppSetting.getAppFontSize(context));
	}

	/**
	 * Empties the shared placeholder map, or recreates it if it is null, so each page starts with
	 * no entries.
	 */
	private static void clearImages() {
		if (mImageDatas != null) mImageDatas.clear();
		else mImageDatas = new HashMap<String, String>();
	}
	
	private static String replaceImages(String content) {
		for (Map.Entry<String, String> info : mImageDatas.entrySet()) {
			content = content.replace(info.getKey(), info.getValue());
		}
		return content;
	}
	
	private static void updateImages(FileDataReader imageReader, String content) {
		
		int endPos, pos;
		String ret = content;
		String imageName, imageData; 
		
		String strFind = "<img src=\"@@";
		
		pos = ret.indexOf(strFind);
		while (pos >= 0) {
			endPos = ret.indexOf("\"", pos + strFind.length());
			if (endPos < 0) endPos = ret.length();
			imageName = ret.substring(pos + strFind.length(), endPos);
			
			imageData = getImageData(imageReader, imageName);
			// An image the reader cannot supply maps to the no-image icon, so its placeholder is
			// still replaced.
			if (imageData == null) imageData = imgPracticeTestNoImage;
			mImageDatas.put("@@" + imageName, imageData);
			
			pos = ret.indexOf(strFind, pos + strFind.length());
		}
	}

	/**
	 * Returns true when there is nothing to check: null content or a null practice list. Otherwise
	 * it queues the lesson's image and sound files that are missing from every level folder, then
	 * tries each download in turn. It returns true only if every queued download reports
	 * STATUS_SUCCESS, or if nothing was queued.
	 */
	public static boolean downloadLessonData(Context context, LessonInfo lessonInfo, LessonContent lessonContent, HTTPDownloader.HTTPDownloaderListener listener) {
		
		if (lessonContent == null) return true;
		
		ArrayList<PracticePartInfo> practices = lessonContent.getPracticeInfos();
		if (practices == null) return true;
		
		int level = lessonInfo.getLevel();
		
		HashMap<String, String> downloadLinks = new HashMap<String, String>();
		String imageName, imageLink, imagePath; 
		String soundName, soundLink, soundPath; 

		imageName = lessonInfo.getImageFilename();
		String strImageFile = getDataPath(context, level, imageName);
		if (strImageFile == null) {
			// The target path is in the storage location that ExternalStorage picks from the
			// level's folders. The link is the base link joined to the same file name.
			imagePath = ExternalStorage.getStorageLocation(getDataLocations(context, level)) + File.separator + imageName;
			imageLink = LessonUtils.imageBaseLink + File.separator + imageName;
			downloadLinks.put(imageLink, imagePath);
		}
		
		soundName = lessonInfo.getSoundFilename();
		String strSoundFile = getDataPath(context, level, soundName);
		if (strSoundFile == null) {
			soundPath = ExternalStorage.getStorageLocation(getDataLocations(context, level)) + File.separator + soundName;
			soundLink = LessonUtils.soundBaseLink + File.separator + soundName;
			downloadLinks.put(soundLink, soundPath);
		}
		
		int downloadErrorCount = 0;
		
		HTTPDownloader httpDownloader = new HTTPDownloader();
		// The map is keyed by link, so two files with the same link are downloaded once, to the
		// last path put for it.
		for (String link : downloadLinks.keySet()) {
			if (httpDownloader.downloadData(link, downloadLinks.get(link), listener) != HTTPDownloader.STATUS_SUCCESS) {
				downloadErrorCount++;
			}
		}
		
		return (downloadErrorCount == 0);
	}
	
	/**
	 * Builds two tables, one row per practice part and then reading, listening and total rows, and
	 * wraps them with getHTML. Counts and score strings come from LessonResult.
	 */
	public static String getScoreDetail(Context context, LessonResult result) {
		
		StringBuffer html = new StringBuffer();
		
		html.append("<div class='practice-header'>" + context.getString(R.string.activity_score_detail_information) + "</div>");
		html.append("<table width='100%'>");
		String td1Style = "width='70%' style='text-align:right'";
		int num = result.getPracticeNum();
		for (int i = 0; i < num; i++) {
			String practiceTitle = getPracticeTitle(context, i, result.getTypePractice(i));
			int correctedNum = result.getCorrectedPractice(i);
			int totalNum = result.getTotalPractice(i);
			// Integer percentage, truncated: 2 of 3 gives 66. A part with no questions gives 0%.
			int percent = (totalNum > 0) ? correctedNum * 100 / totalNum : 0;
			html.append("<tr>");
			html.append("<td " + td1Style + ">" + practiceTitle + ":</td>");
			html.append("<td>" + correctedNum + "/" + totalNum + " (" + percent + "%)" + "</td>");
			html.append("</tr>");
		}
		html.append("</table>");

		html.append("<div class='practice-header'>" + context.getString(R.string.activity_score_sumary_information) + "</div>");

		html.append("<table width='100%'>");
		
		int correctedNum = result.getCorrectedReading();
		int totalNum = result.getTotalReading();
		int percent = (totalNum > 0) ? correctedNum * 100 / totalNum : 0;
		html.append("<tr>");
		html.append("<td " + td1Style + ">" + context.getString(R.string.dialog_result_reading_num) + "</td>");
		html.append("<td>" + correctedNum + "/" + totalNum + " (" + percent + "%)" + "</td>");
		html.append("</tr>");
		html.append("<tr>");
		html.append("<td " + td1Style + ">" + context.getString(R.string.dialog_result_reading_score) + "</td>");
		html.append("<td>" + result.getReadingScoreStr() + "/" + result.getReadingTotalScoreStr() + "</td>");
		html.append("</tr>");
		
		correctedNum = result.getCorrectedListening();
		totalNum = result.getTotalListening();
		percent = (totalNum > 0) ? correctedNum * 100 / totalNum : 0;
		html.append("<tr>");
		html.append("<td " + td1Style + ">" + context.getString(R.string.dialog_result_listening_num) + "</td>");
		html.append("<td>" + correctedNum + "/" + totalNum + " (" + percent + "%)" + "</td>");
		html.append("</tr>");
		html.append("<tr>");
		html.append("<td " + td1Style + ">" + context.getString(R.string.dialog_result_listening_score) + "</td>");
		html.append("<td>" + result.getListeningScoreStr() + "/" + result.getListeningTotalScoreStr() + "</td>");
		html.append("</tr>");
		html.append("<tr>");
		html.append("<td " + td1Style + "><b><i>" + context.getString(R.string.dialog_result_score) + "</i></b></td>");
		html.append("<td><b><i>" + result.getScoreStr() + "/" + result.getTotalScoreStr() +"</i></b></td>");
		html.append("</tr>");
		html.append("</table>");
		
		return getHTML(html.toString(), 0, AppSetting.getAppFontSize(context));
	}

	/**
	 * Joins "Part ", the Roman prefix for index and the localized title for the type. Example:
	 * index 0 with PICTURE gives "Part I. " plus the picture title. An unmatched type leaves just
	 * "Part III. " for index 2.
	 */
	public static String getPracticeTitle(Context context, int index, int practiceType) {
		
		String ret = "Part " + PRACTICE_PREFIX[index];

		if(practiceType == PracticePartInfo.PICTURE) {
			ret += context.getString(R.string.practice_listening_picture_title);
		} else if(practiceType == PracticePartInfo.QUESTION_RESPONSE) {
			ret += context.getString(R.string.practice_listening_question_response_title);
		} else if(practiceType == PracticePartInfo.SHORT_CONVERSATION) {
			ret += context.getString(R.string.practice_listening_short_conversation_title);
		} else if(practiceType == PracticePartInfo.SHORT_TALK) {
			ret += context.getString(R.string.practice_listening_short_talk_title);
		} else if(practiceType == PracticePartInfo.INCOMPLETE_SENTENCE) {
			ret += context.getString(R.string.practice_incomplete_sentence_title);
		} else if(practiceType == PracticePartInfo.INCOMPLETE_TEXT) {
			ret += context.getString(R.string.practice_incomplete_text_title);
		} else if(practiceType == PracticePartInfo.READING_COMPREHENSION) {
			ret += context.getString(R.string.practice_reading_comprehension_title);
		}
		
		return ret;
	}

	/**
	 * Returns a data URI whose bytes come from readData, labelled image/png whatever the bytes
	 * are. It returns null when the reader is null or has no data for the name, and updateImages
	 * then uses the no-image icon.
	 */
	public static String getImageData(FileDataReader imageReader, String imageName) {
		
		String ret = null;
		
		if (imageReader != null) {
			byte[] data = imageReader.readData(imageName);
			if (data != null) ret = "data:image/png;base64," + ImageUtils.dataToBase64(data);
		}
		
		return ret;
	}
	/**
	 * Writes the named sound into soundTempFile and returns that same file. It returns null when
	 * the file is null, the reader is null, or saveData reports false.
	 */
	public static File getSoundData(FileDataReader soundReader, String soundName, File soundTempFile) {
		
		File ret = soundTempFile;
		
		if (ret == null) ret = null;
		else if ((soundReader == null) || (soundReader.saveData(soundName, soundTempFile.getAbsolutePath()) == false)) ret = null;
		
		return ret;
	}
	
	/**
	 * Checks the level's folders in the order getDataLocations gives them and returns the absolute
	 * path of the first one holding dataName. It returns null if no folder has it, which makes
	 * downloadLessonData queue a download.
	 */
	public static String getDataPath(Context context, int level, String dataName) {

		String ret = null;
		List<String> dataDirs = LessonUtils.getDataLocations(context, level);
		int num = dataDirs.size();
		for (int i = 0; i < num; i++) {
			File dataPath = new File(dataDirs.get(i) + File.separator + dataName);
			if (dataPath.exists()) {
				ret = dataPath.getAbsolutePath();
				break;
			}
		}
		return ret;
	}
	
	public static List<String> getDataLocations(Context context, int level) {
		// The folder name is "level_0" followed by the level as written, so level 1 gives
		// "level_01" and level 12 gives "level_012".
		return ExternalStorage.getDataFolders(context, "level_0" + level);
	}
	
	/**
	 * Builds the format from precision: precision 2 gives "%.2f", so 3.14159 becomes "3.14".
	 * String.format uses the default locale, so the decimal separator may be a comma.
	 */
	public static String getNumberStr(float number, int precision) {
		String strFormat = "%." + precision + "f";
		return String.format(strFormat, number);
	}

	/**
	 * True only when content is non-null and has at least one grammar item. getTestHTML uses false
	 * to mean a full test.
	 */
	public static boolean isTypeGrammar(LessonContent content) {
		if (content != null) {
			ArrayList<GrammarItem> grammars = content.getGrammarItems();
			if ((grammars != null) && (grammars.size() > 0)) return true;
		}
		return false;
	}

	/**
	 * Each field is checked on its own and decoded only once per process. Later calls with another
	 * Context reuse the cached strings.
	 */
	private static void _loadImages(Context context) {
		if (imgPracticeTestCorrect == null) {
			imgPracticeTestCorrect = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_test_correct));
		}
		if (imgPracticeTestIncorrect == null) {
			imgPracticeTestIncorrect = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_test_incorrect));
		}
		if (imgPracticeTestNothing == null) {
			imgPracticeTestNothing = ImageUtils.getImageTag(ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_test_nothing));
		}
		if (imgPracticeTestNoImage == null) {
			imgPracticeTestNoImage = "data:image/png;base64," + ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.img_practice_no_image);
		}
		if (imgPracticeArrowUp == null) {
			imgPracticeArrowUp = "data:image/png;base64," + ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_btn_up);
			// Newlines are stripped because getGrammarHTML places this value inside a JavaScript
			// string literal.
			imgPracticeArrowUp = imgPracticeArrowUp.replaceAll("\n", "");
		}
		if (imgPracticeArrowDown == null) {
			imgPracticeArrowDown = "data:image/png;base64," + ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_btn_down);
			imgPracticeArrowDown = imgPracticeArrowDown.replaceAll("\n", "");
		}
		if (imgPracticeArrowBack == null) {
			imgPracticeArrowBack = "data:image/png;base64," + ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_btn_back);
		}
		if (imgPracticeArrowNext == null) {
			imgPracticeArrowNext = "data:image/png;base64," + ImageUtils.imageResourceToBase64(context.getResources(), R.drawable.ic_webview_btn_next);
		}
	}

	/**
	 * Affects only the links built by later downloadLessonData calls.
	 */
	public static void updateBaseLink(String imageLink, String soundLink) {
		LessonUtils.imageBaseLink = imageLink;
		LessonUtils.soundBaseLink = soundLink;
	}

	/**
	 * When disabled, the icon gets the faded class and no click handler. When enabled, a click
	 * calls mLesson.backPractice.
	 */
	private static String getBackIconBtn(boolean enabled) {
		
		String ret = "";
		ret += "<img class='" + ((enabled)? "web-icon" : "web-icon-disabled") + "'";
		ret += " style='float:right;margin-right:5px;'";
		ret += " src='" + imgPracticeArrowBack + "'"; 
		if (enabled) ret += " onclick='mLesson.backPractice();'";
		ret += " />";
		return ret;
	}
	/**
	 * Same as the back icon but calls mLesson.nextPractice and has no right margin, so it sits
	 * flush at the edge.
	 */
	private static String getNextIconBtn(boolean enabled) {
		
		String ret = "";
		ret += "<img class='" + ((enabled)? "web-icon" : "web-icon-disabled") + "'";
		ret += " style='float:right;margin-right:0px;'";
		ret += " src='" + imgPracticeArrowNext + "'"; 
		if (enabled) ret += " onclick='mLesson.nextPractice();'";
		ret += " />";
		return ret;
	}
	/**
	 * Always starts with the down arrow. A click passes the icon element and the body div id to
	 * the page's showHideContent function.
	 */
	private static String getShowHideIconBtn(String divContentId) {	
		String ret = "";
		ret += "<img class='web-icon'";
		ret += " style='float:right; margin-right:0px;display:block;'";
		ret += " src='" + imgPracticeArrowDown + "'";
		ret += " onclick=\"showHideContent(this, '" + divContentId + "');\"";
		ret += " />";
		return ret;
	}
}
