/*
 * Models one practice part: its type code, sound clip range, text and questions. Answering and
 * grading go through each QuestionItem. Callers record choices with updateUserAnswer or
 * updateUserAnswerOnlyOnce, and LessonResult later reads getTotalQuestion and getCorrectAnswer.
 * swapOptions shuffles the options of reading parts in place and remaps their correct indexes.
 * Recorded answers are option indexes, so swapOptions has to run before any answers are recorded.
 */
package com.melrilin.toeic.learningdaily.data;

import java.util.ArrayList;

public class PracticePartInfo {
    /**
     * Codes 1 to 4 are listening parts (see isListening); UNKNOWN and 5 to 7 count as reading.
     */
    public static final int UNKNOWN             = 0;
    public static final int PICTURE             = 1;
    public static final int QUESTION_RESPONSE   = 2;
    public static final int SHORT_CONVERSATION  = 3;
    public static final int SHORT_TALK          = 4;
    public static final int INCOMPLETE_SENTENCE = 5;
    public static final int INCOMPLETE_TEXT     = 6;
    public static final int READING_COMPREHENSION = 7;

    private int id;
    private int type;
    private String soundFilename;
    /**
     * Both the start and the end stay -1 until set.
     */
    private int soundStart;
    private int soundEnd;

    private CatItem category;
    private String description;
    private String content;
    private ArrayList<QuestionItem> questionItems;

    public PracticePartInfo() {
        soundStart = -1;
        soundEnd = -1;
        id = 0;
        content = null;
        questionItems = null;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getSoundFilename() {
        return soundFilename;
    }
    public void setSoundFilename(String soundFilename) {
        this.soundFilename = soundFilename;
    }
    public int getSoundStart() {
        return soundStart;
    }
    public void setSoundStart(int soundStart) {
        this.soundStart = soundStart;
    }
    public int getSoundEnd() {
        return soundEnd;
    }
    public void setSoundEnd(int soundEnd) {
        this.soundEnd = soundEnd;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public ArrayList<QuestionItem> getQuestionItems() {
        return questionItems;
    }
    public void setQuestionItems(ArrayList<QuestionItem> questionItems) {
        this.questionItems = questionItems;
    }
    /**
     * Creates the list on first use, so items can be added to a part built with the default
     * constructor.
     */
    public void addQuestionIem(QuestionItem item) {
        if (questionItems == null)
            questionItems = new ArrayList<QuestionItem>();
        questionItems.add(item);
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public CatItem getCategory() {
        return category;
    }
    public void setCategory(CatItem category) {
        this.category = category;
    }
    public boolean isListening() {
        return type == PICTURE || type == QUESTION_RESPONSE || type == SHORT_CONVERSATION || type == SHORT_TALK;
    }
    /**
     * Returns false and changes nothing for listening parts or when there are no questions. For
     * each question with options, it builds a random permutation and remaps the correct answers.
     * Example: options A, B, C with correct {0} and permutation [2, 0, 1] become C, A, B with
     * correct {1}.
     */
    public boolean swapOptions() {
        if (questionItems != null && questionItems.size() != 0 && !isListening()) {
            int idx = 0;
            int num = questionItems.size();
            while (idx < num) {
                QuestionItem item = questionItems.get(idx);
                ArrayList<String> options = item.getQuestions();
                if (options != null) {
                    int[] swapInts = randomIndexArray(options.size());
                    ArrayList<String> newOptions = new ArrayList<String>();
                    ArrayList<Integer> newAnswers = new ArrayList<Integer>();
                    for (int i = 0; i < options.size(); i++) {
                        newOptions.add(options.get(swapInts[i]));
                        if (item.hasCorrectAnswerIdx(swapInts[i]))
                            newAnswers.add(i);
                    }
                    item.setQuestions(newOptions);
                    item.setCorrectOptionIndexes(newAnswers);
                }
                idx++;
            }
            return true;
        }
        return false;
    }
    /**
     * A question with more than one correct option toggles the chosen option on or off; other
     * questions replace any earlier choice. questionItems must contain questionIdx, or the call
     * throws.
     */
    public void updateUserAnswer(int questionIdx, int optionIdx, boolean checked) {
        QuestionItem item = questionItems.get(questionIdx);
        if (item.isMultiSelection()) {
            if (checked)
                item.addUserAnswerIndex(optionIdx);
            else
                item.removeUserAnswerIndex(optionIdx);
        } else {
            item.addUserAnswerIndexOnlyOnce(optionIdx);
        }
    }
    public void updateUserAnswerOnlyOnce(int questionIdx, int optionIdx) {
        QuestionItem item = questionItems.get(questionIdx);
        item.addUserAnswerIndexOnlyOnce(optionIdx);
    }
    /**
     * Counts questions that QuestionItem.isUserAnswerCorrect grades correct; an unanswered
     * question counts as wrong.
     */
    public int getCorrectAnswer() {
        int ret = 0;
        QuestionItem item;

        if (questionItems != null) {
            int num = questionItems.size();
            for (int i = 0; i < num; i++) {
                item = questionItems.get(i);
                if (item.isUserAnswerCorrect())
                    ret++;
            }
        }

        return ret;
    }
    public int getTotalQuestion() {
        int ret = 0;
        if (questionItems != null)
            ret = questionItems.size();
        return ret;
    }
    /**
     * Fisher-Yates shuffle: starting from 0 to num - 1, each position from the end swaps with a
     * random position at or before it. For num 0 or 1 the loop never runs.
     */
    private int[] randomIndexArray(int num) {
        int[] ret = new int[num];
        for (int i = 0; i < num; i++) {
            ret[i] = i;
        }
        int curMax = num - 1;
        int newIdx;
        int tmp;
        while (curMax > 0) {
            newIdx = randomInt(0, curMax + 1);
            tmp = ret[newIdx];
            ret[newIdx] = ret[curMax];
            ret[curMax] = tmp;
            curMax--;
        }
        return ret;
    }
    /**
     * Returns min up to max - 1, since Math.random is below 1: randomInt(0, 4) gives 0 to 3.
     */
    private int randomInt(int min, int max) {
        return (int)(Math.random() * (max - min)) + min;
    }
}
