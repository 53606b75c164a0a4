/*
 * Holds the loaded content of one lesson: the grammar items and practice parts set by
 * DataEngineDB, plus two lazily opened FileDataReaders for the lesson's image and sound data
 * files. updateReader opens each reader at most once, giving it separate header and data
 * DataEncryption keys. dispose clears both lists and closes the readers, after which updateReader
 * can open them again. The count and lookup getters return 0 or null instead of failing when the
 * lists are absent.
 */
package com.melrilin.toeic.learningdaily.data;

import android.content.Context;

import com.melrilin.lib.datafile.DataEncryption;
import com.melrilin.lib.datafile.FileDataReader;
import com.melrilin.toeic.learningdaily.base.LessonUtils;

import java.util.ArrayList;

public class LessonContent {

	// ////////////////////////////////////////////////////////
	// CONSTANTS DECLARATION
	// Placeholder key for the data file headers
	private static final byte[] DEFAULT_KEY_HEADER = new byte[] {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};

	// Placeholder key for the data file contents
	private static final byte[] DEFAULT_KEY_DATA = new byte[] {
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};

	// ////////////////////////////////////////////////////////
	// VARIABLES DECLARATION
	private String name;

	private ArrayList<GrammarItem> grammarItems;

	private ArrayList<PracticePartInfo> practiceInfos;

	/**
	 * Stays null until updateReader gets a non-null path for the image file, and closeDataReader
	 * sets it back to null.
	 */
	private FileDataReader imageReader;

	private FileDataReader soundReader;

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	public void dispose() {

		name = null;
		if (grammarItems != null) {
			grammarItems.clear();
			grammarItems = null;
		}
		if (practiceInfos != null) {
			practiceInfos.clear();
			practiceInfos = null;
		}

		closeDataReader();
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public ArrayList<GrammarItem> getGrammarItems() {

		return grammarItems;
	}

	public void setGrammarItems(ArrayList<GrammarItem> grammarItems) {

		this.grammarItems = grammarItems;
	}

	public ArrayList<PracticePartInfo> getPracticeInfos() {

		return practiceInfos;
	}

	public void setPracticeInfos(ArrayList<PracticePartInfo> practiceInfos) {

		this.practiceInfos = practiceInfos;
	}

	public PracticePartInfo getPracticePart(int idx) {

		PracticePartInfo ret = null;
		// Both a null list and an index outside 0..size-1 give null. For example, with 3 parts,
		// idx 3 returns null.
		if ((practiceInfos != null) && (idx >= 0) && (idx < practiceInfos.size())) {
			ret = practiceInfos.get(idx);
		}
		return ret;
	}

	public int getPracticeNum() {

		int ret = 0;
		if (practiceInfos != null) {
			ret = practiceInfos.size();
		}
		return ret;
	}

	public int getGrammarNum() {

		int ret = 0;
		if (grammarItems != null) {
			ret = grammarItems.size();
		}
		return ret;
	}

	public FileDataReader getImageReader() {

		return imageReader;
	}

	public FileDataReader getSoundReader() {

		return soundReader;
	}

	/**
	 * Only readers that are still null get opened, so a later call with a different LessonInfo
	 * keeps the existing readers. When getDataPath returns null, that reader stays null and a
	 * later call tries again.
	 */
	public void updateReader(Context context, LessonInfo lessonInfo) {

		if (imageReader == null) {
			String imagePath = LessonUtils.getDataPath(context,
					lessonInfo.getLevel(),
					lessonInfo.getImageFilename());
			if (imagePath != null) {
				imageReader = new FileDataReader(imagePath,
						getHeaderEncryption(),
						getDataEncryption());
			}
		}

		if (soundReader == null) {
			String soundPath = LessonUtils.getDataPath(context,
					lessonInfo.getLevel(),
					lessonInfo.getSoundFilename());
			if (soundPath != null) {
				soundReader = new FileDataReader(soundPath,
						getHeaderEncryption(),
						getDataEncryption());
			}
		}
	}

	/**
	 * Passes the call to every practice part; grammar items are left alone.
	 */
	public void swapOptions() {

		if (practiceInfos != null) {
			for (PracticePartInfo partInfo : practiceInfos) {
				partInfo.swapOptions();
			}
		}
	}

	// ////////////////////////////////////////////////////////
	// HELPER METHODS
	private void closeDataReader() {

		// Nulling each reader after closing it lets dispose run twice and lets updateReader reopen
		// the readers.
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}

		if (soundReader != null) {
			soundReader.close();
			soundReader = null;
		}
	}

	/**
	 * Each call builds a new DataEncryption, and the header and data keys come from separate
	 * arrays, so each reader gets its own pair.
	 */
	private static DataEncryption getHeaderEncryption() {

		return new DataEncryption(DEFAULT_KEY_HEADER);
	}

	private static DataEncryption getDataEncryption() {

		return new DataEncryption(DEFAULT_KEY_DATA);
	}

}
