package com.melrilin.toeic.learningdaily.data;

/**
 * One row of the category table. Top-level categories group lessons, and each of their children
 * is one lesson, with its image and sound data file names.
 */
public class CatItem {
    private int id;
    private int type;
    private String name;
    private String description;
    private String imageFilename;
    private String soundFilename;
    private CatItem parent;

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
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getImageFilename() {
        return imageFilename;
    }
    public void setImageFilename(String imageFilename) {
        this.imageFilename = imageFilename;
    }
    public String getSoundFilename() {
        return soundFilename;
    }
    public void setSoundFilename(String soundFilename) {
        this.soundFilename = soundFilename;
    }
    public void setParent(CatItem parent) {
        this.parent = parent;
    }
}
