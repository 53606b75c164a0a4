/*
 * Summarises a finished lesson. getResult walks the lesson's practice parts once and stores each
 * part's type, question count and correct count in three parallel lists, in part order. It also
 * adds the counts to the listening or reading totals according to PracticePartInfo.isListening.
 * The score getters pass these totals to ToeicScoreCalc. The "total" variants pass the question
 * count in place of the correct count, which gives the score for an all-correct run, shown beside
 * the user's score. Getters return the stored lists themselves, so changes made by callers show up
 * here.
 */
package com.melrilin.toeic.learningdaily.data;

import com.melrilin.toeic.learningdaily.base.LessonUtils;

import java.util.ArrayList;

/**
 * Entry i of each list describes the same practice part.
 */
public class LessonResult {
    private ArrayList<Integer> typePractices;
    private ArrayList<Integer> totalPractices;
    private ArrayList<Integer> correctedPractices;
    private int totalReading;
    private int correctedReading;
    private int totalListening;
    private int correctedListening;

    public LessonResult() {
        typePractices = new ArrayList<Integer>();
        totalPractices = new ArrayList<Integer>();
        correctedPractices = new ArrayList<Integer>();
        totalReading = 0;
        correctedReading = 0;
        totalListening = 0;
        correctedListening = 0;
    }
    /**
     * A null part list gives empty lists and zero counts. Example: a listening part with 2
     * questions and 1 correct, plus a reading part with 5 questions and 4 correct, gives
     * totalListening 2, correctedListening 1, totalReading 5 and correctedReading 4.
     */
    public static LessonResult getResult(LessonContent content) {
        LessonResult ret = new LessonResult();
        ArrayList<PracticePartInfo> practicePartInfos = content.getPracticeInfos();
        if (practicePartInfos != null) {
            int idx = 0;
            int totalReading = 0;
            int correctedReading = 0;
            int totalListening = 0;
            int correctedListening = 0;

            while (idx < practicePartInfos.size()) {
                PracticePartInfo partInfo = practicePartInfos.get(idx);
                int questionCount = partInfo.getTotalQuestion();
                int correctAnswerCount = partInfo.getCorrectAnswer();
                ret.addPracticeInfo(partInfo.getType(), questionCount, correctAnswerCount);
                // Any part whose type is not one of the four listening codes counts as reading,
                // including UNKNOWN.
                if (partInfo.isListening()) {
                    totalListening += questionCount;
                    correctedListening += correctAnswerCount;
                } else {
                    totalReading += questionCount;
                    correctedReading += correctAnswerCount;
                }
                idx++;
            }

            // Written once after the loop, so all four fields stay zero when the part list is
            // null.
            ret.setTotalReading(totalReading);
            ret.setCorrectedReading(correctedReading);
            ret.setTotalListening(totalListening);
            ret.setCorrectedListening(correctedListening);
        }
        return ret;
    }
    /**
     * Appends to all three lists together so their indexes stay aligned.
     */
    private void addPracticeInfo(int practiceType, int totalPractice, int correctedPractice) {
        typePractices.add(practiceType);
        totalPractices.add(totalPractice);
        correctedPractices.add(correctedPractice);
    }
    public ArrayList<Integer> getTotalPractices() {
        return totalPractices;
    }
    /**
     * Indexes follow the order of the lesson's practice parts; an out-of-range index throws.
     */
    public Integer getTotalPractice(int index) {
        return totalPractices.get(index);
    }
    public void setTotalPractices(ArrayList<Integer> totalPractices) {
        this.totalPractices = totalPractices;
    }
    public ArrayList<Integer> getCorrectedPractices() {
        return correctedPractices;
    }
    public Integer getCorrectedPractice(int index) {
        return correctedPractices.get(index);
    }
    public void setCorrectedPractices(ArrayList<Integer> correctedPractices) {
        this.correctedPractices = correctedPractices;
    }
    /**
     * Returns the smaller size of the totals and corrected lists, so a loop up to it can index
     * both. typePractices is not checked, and a null totals list gives 0.
     */
    public int getPracticeNum() {
        int ret = 0;
        if (totalPractices != null)
            ret = totalPractices.size();
        if (correctedPractices != null && correctedPractices.size() < ret)
            ret = correctedPractices.size();
        return ret;
    }
    public int getTotalReading() {
        return totalReading;
    }
    public void setTotalReading(int totalReading) {
        this.totalReading = totalReading;
    }
    public int getCorrectedReading() {
        return correctedReading;
    }
    public void setCorrectedReading(int correctedReading) {
        this.correctedReading = correctedReading;
    }
    public int getTotalListening() {
        return totalListening;
    }
    public void setTotalListening(int totalListening) {
        this.totalListening = totalListening;
    }
    public int getCorrectedListening() {
        return correctedListening;
    }
    public void setCorrectedListening(int correctedListening) {
        this.correctedListening = correctedListening;
    }
    public float getReadingScore() {
        return ToeicScoreCalc.getReadingScore(correctedReading, totalReading);
    }
    public String getReadingScoreStr() {
        return LessonUtils.getNumberStr(getReadingScore(), 0);
    }
    /**
     * Same calculation as getReadingScore, with every reading question counted as correct.
     */
    public float getReadingTotalScore() {
        return ToeicScoreCalc.getReadingScore(totalReading, totalReading);
    }
    public String getReadingTotalScoreStr() {
        return LessonUtils.getNumberStr(getReadingTotalScore(), 0);
    }
    public float getListeningScore() {
        return ToeicScoreCalc.getListeningScore(correctedListening, totalListening);
    }
    public String getListeningScoreStr() {
        return LessonUtils.getNumberStr(getListeningScore(), 0);
    }
    /**
     * Same calculation as getListeningScore, with every listening question counted as correct.
     */
    public float getListeningTotalScore() {
        return ToeicScoreCalc.getListeningScore(totalListening, totalListening);
    }
    public String getListeningTotalScoreStr() {
        return LessonUtils.getNumberStr(getListeningTotalScore(), 0);
    }
    public float getScore() {
        return ToeicScoreCalc.getToeicScore(correctedReading, totalReading, correctedListening, totalListening);
    }
    public String getScoreStr() {
        return LessonUtils.getNumberStr(getScore(), 0);
    }
    public float getTotalScore() {
        return ToeicScoreCalc.getToeicScore(totalReading, totalReading, totalListening, totalListening);
    }
    public String getTotalScoreStr() {
        return LessonUtils.getNumberStr(getTotalScore(), 0);
    }
    public ArrayList<Integer> getTypePractices() {
        return typePractices;
    }
    public Integer getTypePractice(int index) {
        return typePractices.get(index);
    }
    public void setTypePractices(ArrayList<Integer> typePractices) {
        this.typePractices = typePractices;
    }
}
