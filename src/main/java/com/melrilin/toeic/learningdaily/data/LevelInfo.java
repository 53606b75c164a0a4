/*
 * Holds one level's display data: number, name, lock state, user and total scores, and star count.
 * Only getLevelIndex computes anything.
 */
package com.melrilin.toeic.learningdaily.data;

public class LevelInfo {
    private int level;
    private String name;
    private boolean isLocked;
    private float userScore;
    private float totalScore;
    private int star;

    /**
     * A new level starts locked at level 1, with both scores at -1 and no stars.
     */
    public LevelInfo() {
        level = 1;
        name = "";
        isLocked = true;
        userScore = -1;
        totalScore = -1;
        star = 0;
    }
    public int getLevel() {
        return level;
    }
    /**
     * Clamps level into 0 to DataManager.LEVEL_NUM - 1 without shifting it. Level 1 gives index 1,
     * a level of 0 or below gives 0, and any level at or above LEVEL_NUM gives LEVEL_NUM - 1.
     */
    public int getLevelIndex() {
        int idx = level;
        if (idx <= 0)
            idx = 0;
        else if (idx >= DataManager.LEVEL_NUM)
            idx = DataManager.LEVEL_NUM - 1;
        return idx;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public boolean isLocked() {
        return isLocked;
    }
    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
    public float getUserScore() {
        return userScore;
    }
    public void setUserScore(float userScore) {
        this.userScore = userScore;
    }
    public float getTotalScore() {
        return totalScore;
    }
    public void setTotalScore(float totalScore) {
        this.totalScore = totalScore;
    }
    public int getStar() {
        return star;
    }
    public void setStar(int star) {
        this.star = star;
    }
}
