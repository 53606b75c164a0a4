package com.melrilin.toeic.learningdaily.data;

/**
 * One grammar (or skill) section of a lesson: its title, its HTML content and an optional range of
 * the lesson's sound.
 */
public class GrammarItem {
    private int id;
    private String name;
    private String content;
    private String soundFilename;
    private int soundStart;
    private int soundEnd;

    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setSoundFilename(String soundFilename) {
        this.soundFilename = soundFilename;
    }
    public void setSoundStart(int soundStart) {
        this.soundStart = soundStart;
    }
    public void setSoundEnd(int soundEnd) {
        this.soundEnd = soundEnd;
    }
}
