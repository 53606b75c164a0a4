/*
 * Holds one question: its text, the option strings, the indexes of the correct options and the
 * indexes the user has chosen. Options and correct indexes can be read or written as lists or as
 * strings joined by "##". The string setters parse back what the string getters produce. Grading
 * compares the chosen and correct index lists as sets. isMultiSelection, which is true when more
 * than one index is correct, decides whether PracticePartInfo toggles or replaces a choice.
 */
package com.melrilin.toeic.learningdaily.data;

import com.melrilin.lib.applib.LogUtils;

import java.util.ArrayList;

public class QuestionItem {
    /**
     * Used both to join and to split. String.split treats it as a regular expression, which for
     * "##" matches the literal text.
     */
    public static final String QUESTION_SEPERATOR = "##";

    private int id;
    private String content;
    private ArrayList<String> questions;
    private ArrayList<Integer> correctOptionIndexes;
    private String answerNote;

    /**
     * Null until the first answer is recorded; can hold repeats when filled through
     * addUserAnswerIndex.
     */
    private ArrayList<Integer> userAnswerIndexs;

    public QuestionItem() {
        id = 0;
        content = null;
        questions = null;
        correctOptionIndexes = null;
        userAnswerIndexs = null;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public ArrayList<String> getQuestions() {
        return questions;
    }
    /**
     * Options "A" and "B" give "A##B"; a null list gives an empty string.
     */
    public String getStrQuestions() {
        String ret = "";
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                if (i > 0)
                    ret += QUESTION_SEPERATOR;
                ret += questions.get(i);
            }
        }
        return ret;
    }
    public void setQuestions(ArrayList<String> questions) {
        this.questions = questions;
    }
    /**
     * Null or empty input leaves the current list untouched; otherwise the list is replaced. split
     * drops trailing empty pieces, so "A##B##" yields two options.
     */
    public void setStrQuestions(String strQuestions) {
        if (strQuestions != null && strQuestions.length() != 0) {
            String[] values = strQuestions.split(QUESTION_SEPERATOR);
            questions = new ArrayList<String>();
            for (int i = 0; i < values.length; i++) {
                questions.add(values[i]);
            }
        }
    }
    public ArrayList<Integer> getCorrectOptionIndexes() {
        return correctOptionIndexes;
    }
    public String getStrCorrectOptionIndexes() {
        String ret = "";
        if (correctOptionIndexes != null) {
            for (int i = 0; i < correctOptionIndexes.size(); i++) {
                if (i > 0)
                    ret += QUESTION_SEPERATOR;
                ret += correctOptionIndexes.get(i);
            }
        }
        return ret;
    }
    public void setCorrectOptionIndexes(ArrayList<Integer> correctOptionIndexes) {
        this.correctOptionIndexes = correctOptionIndexes;
    }
    /**
     * A piece that is not an integer is logged and stored as 0, so "2##x" gives [2, 0]. Null or
     * empty input leaves the current list as it was.
     */
    public void setStrCorrectOptionIndexes(String strCorrectOptionIndexes) {
        if (strCorrectOptionIndexes != null && strCorrectOptionIndexes.length() != 0) {
            int idx = 0;
            String[] values;
            values = strCorrectOptionIndexes.split(QUESTION_SEPERATOR);
            correctOptionIndexes = new ArrayList<Integer>();
            for (int i = 0; i < values.length; i++) {
                idx = 0;
                try {
                    idx = Integer.parseInt(values[i]);
                } catch (Exception e) {
                    LogUtils.logError("Error to parse correctOptionIndexes", e);
                }
                correctOptionIndexes.add(idx);
            }
        }
    }
    public void addQuestion(String question) {
        if (questions == null)
            questions = new ArrayList<String>();
        questions.add(question);
    }
    public void addCorrectQuestion(int correctQuestionIdx) {
        if (correctOptionIndexes == null)
            correctOptionIndexes = new ArrayList<Integer>();
        correctOptionIndexes.add(correctQuestionIdx);
    }
    /**
     * False when no correct indexes are set.
     */
    public boolean hasCorrectAnswerIdx(int optionIdx) {
        if (correctOptionIndexes != null && correctOptionIndexes.contains(optionIdx))
            return true;
        else
            return false;
    }
    public String getAnswerNote() {
        return answerNote;
    }
    public void setAnswerNote(String answerNote) {
        this.answerNote = answerNote;
    }
    /**
     * One correct index, or none, means single choice.
     */
    public boolean isMultiSelection() {
        return (correctOptionIndexes != null && correctOptionIndexes.size() > 1);
    }
    public ArrayList<Integer> getUserAnswerIndexs() {
        return userAnswerIndexs;
    }
    public void setUserAnswerIndexs(ArrayList<Integer> userAnswerIndexs) {
        this.userAnswerIndexs = userAnswerIndexs;
    }
    /**
     * Does not check for repeats; removeUserAnswerIndex drops every copy.
     */
    public void addUserAnswerIndex(int userAnswerIdx) {
        if (userAnswerIndexs == null)
            userAnswerIndexs = new ArrayList<Integer>();
        userAnswerIndexs.add(userAnswerIdx);
    }
    /**
     * Clears earlier choices so the list holds exactly the given index, as single-choice questions
     * need.
     */
    public void addUserAnswerIndexOnlyOnce(int userAnswerIdx) {
        if (userAnswerIndexs == null)
            userAnswerIndexs = new ArrayList<Integer>();
        else
            userAnswerIndexs.clear();
        userAnswerIndexs.add(userAnswerIdx);
    }
    /**
     * Builds a new list of the indexes that differ from the given one, so every copy is removed.
     * Does nothing when no answer exists.
     */
    public void removeUserAnswerIndex(int userAnswerIdx) {
        if (userAnswerIndexs != null) {
            ArrayList<Integer> oldUserAnswerIndexs = userAnswerIndexs;
            userAnswerIndexs = new ArrayList<Integer>();
            for (int i = 0; i < oldUserAnswerIndexs.size(); i++) {
                if (userAnswerIdx != oldUserAnswerIndexs.get(i))
                    userAnswerIndexs.add(oldUserAnswerIndexs.get(i));
            }
        }
    }
    /**
     * True only when the chosen and correct indexes match as sets, ignoring order and repeats.
     * With correct {1, 3}: choices {3, 1} pass, {1} fails in the first loop, and {1, 3, 2} fails
     * in the second. Either list null or empty gives false.
     */
    public boolean isUserAnswerCorrect() {
        boolean result = false;
        boolean allCorrectSelected = true;
        boolean noExtraSelected = true;

        if (correctOptionIndexes != null && userAnswerIndexs != null && correctOptionIndexes.size() != 0 && userAnswerIndexs.size() != 0) {
            Integer i;
            int correctCount = correctOptionIndexes.size();
            for (i = 0; i < correctCount; i++) {
                if (!userAnswerIndexs.contains(correctOptionIndexes.get(i))) {
                    allCorrectSelected = false;
                    break;
                }
            }
            int answerCount = userAnswerIndexs.size();
            for (i = 0; i < answerCount; i++) {
                if (!correctOptionIndexes.contains(userAnswerIndexs.get(i))) {
                    noExtraSelected = false;
                    break;
                }
            }
            if (allCorrectSelected && noExtraSelected)
                result = true;
        }
        return result;
    }
    /**
     * One option: true when the user chose it and it is one of the correct ones.
     */
    public boolean isUserAnswerCorrect(int userAnswerIdx) {
        boolean result = false;

        // Both lists must be non-empty, so with no correct indexes set, every option reports
        // false.
        if (correctOptionIndexes != null && userAnswerIndexs != null && correctOptionIndexes.size() != 0 && userAnswerIndexs.size() != 0) {
            result = userAnswerIndexs.contains(userAnswerIdx) && correctOptionIndexes.contains(userAnswerIdx);
        }
        return result;
    }
    public boolean hasUserAnswerIdx(int userAnswerIdx) {
        if (userAnswerIndexs != null && userAnswerIndexs.contains(userAnswerIdx)) {
            return true;
        } else {
            return false;
        }
    }
}
