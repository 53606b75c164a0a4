/*
 * Opens one bundled SQLite database for a given level through SQLiteAssetHelper and turns its rows
 * into lesson model objects. The constructor opens the database and caches the name/value rows of
 * tbl_data_infos, which the metadata getters then read. getLessonInfos walks two tiers of
 * categories, the top-level rows with parent_id 0 and then their children, and numbers the
 * children as lessons. getLessonContent loads the grammar items and the practice parts, each with
 * its questions, for one category id. Text columns pass through a shared static StringEncryption
 * decrypt before they are stored, and close releases the database once queries are done.
 */
package com.melrilin.toeic.learningdaily.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melrilin.lib.applib.LogUtils;
import com.melrilin.lib.security.StringEncryption;
import com.melrilin.lib.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DataEngineDB {

	// ////////////////////////////////////////////////////////
	// CONSTANTS
	private static final String TABLE_CATEGORY_NAME = "tbl_categories";
	private static final String TABLE_GRAMMAR_NAME = "tbl_grammars";
	private static final String TABLE_DATA_INFO = "tbl_data_infos";
	/**
	 * These table names are joined straight into the SQL strings below, so each must match a table
	 * name in the asset databases exactly as spelled.
	 */
	private static final String TABLE_PRACTICE_PART = "tbl_pratice_parts";
	private static final String TABLE_PRACTICE_QUESTION = "tbl_pratice_questions";

	// ////////////////////////////////////////////////////////
	// STATIC DATA

	private static final String[] DB_TOEIC_FILE = new String[] {
		"toeic_level_01",
		"toeic_level_02",
		"toeic_level_03",
		"toeic_level_04",
		"toeic_level_05"
	};

	/**
	 * Parallel to DB_TOEIC_FILE: index i gives the schema version handed to SQLiteAssetHelper for
	 * level i. For example, level 1 opens "toeic_level_02" at version 2.
	 */
	private static final int[] DB_TOEIC_VERSION = new int[] {
		2, 2, 1, 1, 1
	};

	/**
	 * Created on first use by getStringEncryption and kept in this static field, so every
	 * DataEngineDB instance shares one decryptor.
	 */
	private static StringEncryption mStringEncryption;

	// Placeholder key for the string encryption
	private static final byte[] KEY_BYTES = new byte[] {
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00
	};

    // ////////////////////////////////////////////////////////
    // INNER CLASS DECLARATION

	private static class DBOpenHelper extends SQLiteAssetHelper {

		/**
		 * The level picks both the asset name and the version. A level outside 0..4 throws
		 * ArrayIndexOutOfBoundsException from getDBName before the helper is built.
		 */
		DBOpenHelper(Context context, int level) {
			super(context, getDBName(level), null, getDBVersion(level));
		}
	}

    // ////////////////////////////////////////////////////////
    // VARIABLE DECLARATION

	private Context context;
    private DBOpenHelper dbOpenHelper;
    private SQLiteDatabase db;

    /**
     * Filled once in the constructor and read by every metadata getter. Keys are the raw name
     * column, and if two rows share a name, the later one overwrites the earlier.
     */
    private HashMap<String, String> dataInfos;

    // ////////////////////////////////////////////////////////
    // CONSTRUCTOR / DESTRUCTOR
	public DataEngineDB(Context context, int level) {

	    this.context = context;
	    this.dbOpenHelper = new DBOpenHelper(this.context, level);
	    // On first open, SQLiteAssetHelper copies the database out of the app assets, so this call
	    // can do file work on the calling thread.
	    this.db = dbOpenHelper.getWritableDatabase();

		StringEncryption stringEncryption = getStringEncryption();

	    this.dataInfos = new HashMap<String, String>();

	    String sqlQuery;
	    Cursor c;
	    try {
	    	sqlQuery = "SELECT *  FROM " + TABLE_DATA_INFO;
	    	c = db.rawQuery(sqlQuery, null);
	    	while (c.moveToNext()) {

	    		String key = c.getString(c.getColumnIndex("name"));
	    		// Only the value column is encrypted here; the name column is used as stored, so
	    		// the getters' lookup keys must match it verbatim.
	    		String value = stringEncryption.decrypt(c.getString(c.getColumnIndex("value")));

	    		this.dataInfos.put(key, value);
	    	}
	    	c.close();
	    }
	    catch (Exception ex)
	    {
	    	// Failures are only logged, and construction still succeeds. dataInfos keeps whatever
	    	// rows were read before the error, and the getters return null for the keys that are
	    	// missing.
	    	LogUtils.logError("Error when data from " + TABLE_DATA_INFO, ex);
	    }
	}

	/**
	 * Closes the database before its helper. Setting both fields to null makes a second call do
	 * nothing.
	 */
	public void close() {

		if (db != null) {
			db.close();
			db = null;
		}
		if (dbOpenHelper != null) {
			dbOpenHelper.close();
			dbOpenHelper = null;
		}
	}

	// ////////////////////////////////////////////////////////
	// INTERFACE METHODS
	public String getName() {

		// Each metadata getter follows this pattern: it looks up one fixed key in dataInfos and
		// returns null when that row was absent.
		String ret = null;
		if ((dataInfos != null) && dataInfos.containsKey("name")) {
			ret = dataInfos.get("name");
		}
		return ret;
	}

	public String getVersion() {

		String ret = null;
		if ((dataInfos != null) && dataInfos.containsKey("version")) {
			ret = dataInfos.get("version");
		}
		return ret;
	}

	public String getDescription() {

		String ret = null;
		if ((dataInfos != null) && dataInfos.containsKey("description")) {
			ret = dataInfos.get("description");
		}
		return ret;
	}

	public String getImageLink() {

		String ret = null;
		// The link keys are hyphenated and must match the name column in tbl_data_infos exactly.
		if ((dataInfos != null) && dataInfos.containsKey("image-base-link")) {
			ret = dataInfos.get("image-base-link");
		}
		return ret;
	}

	public String getSoundLink() {

		String ret = null;
		if ((dataInfos != null) && dataInfos.containsKey("sound-base-link")) {
			ret = dataInfos.get("sound-base-link");
		}
		return ret;
	}

	public String getIntroduction() {

		String ret = null;
		if ((dataInfos != null) && dataInfos.containsKey("introduction")) {
			ret = dataInfos.get("introduction");
		}
		return ret;
	}

	public String getTOEICIntroduction() {

		String ret = null;
		if ((dataInfos != null) && dataInfos.containsKey("toeic-introduction")) {
			ret = dataInfos.get("toeic-introduction");
		}
		return ret;
	}

	public ArrayList<LessonInfo> getLessonInfos() {

		ArrayList<LessonInfo> ret = new ArrayList<LessonInfo>();

    	// A null parent makes _loadCategories select parent_id 0, the top-level rows.
    	ArrayList<CatItem> cats = _loadCategories(null);
    	if (cats != null)
    	{
    		// The counter is not reset per parent, so lesson numbers run on across groups. For
    		// example, parents with 3 and 2 children give lessons numbered 1 to 5.
    		int count = 0;
    		for( CatItem cat : cats ) {

    			ArrayList<CatItem> childCats = _loadCategories(cat);
    			// _loadCategories returns null both for a parent with no children and for a failed
    			// query, so such a parent adds no lessons.
    			if (childCats != null)
    			{
    				for( CatItem childCat : childCats )
    				{
    					++count;

    					LessonInfo info = new LessonInfo();
    					info.setId(childCat.getId());
    					info.setNo(count);
    					info.setType(childCat.getType());
    					// The category name becomes the lesson title and the category description
    					// becomes the lesson name.
    					info.setTitle(childCat.getName());
    					info.setName(childCat.getDescription());
    					info.setImageFilename(childCat.getImageFilename());
    					info.setSoundFilename(childCat.getSoundFilename());

    					ret.add(info);
    				}
    			}
    		}
    	}

		return ret;
	}

	public LessonContent getLessonContent(LessonInfo lessonInfo) {

		// The lesson id is a child category id, and it is used as cat_id in both the grammar and
		// practice tables.
		int catId = lessonInfo.getId();

		LessonContent lessonContent = new LessonContent();

		lessonContent.setGrammarItems(_loadGrammarItems(catId));
		lessonContent.setPracticeInfos(_loadPracticeParts(catId));

		return lessonContent;
	}

	// ////////////////////////////////////////////////////////
	// HELPER METHODS
    private ArrayList<CatItem> _loadCategories(CatItem parent){

    	// Stays null when no row matches, so callers get null rather than an empty list for both
    	// "no rows" and an error.
    	ArrayList<CatItem> lstCats = null;
        try
        {
        	int parentId = (parent == null ? 0 : parent.getId());

        	String sqlQuery = "SELECT *  FROM " + TABLE_CATEGORY_NAME;
        	sqlQuery += " WHERE parent_id=" + parentId;
        	sqlQuery += " ORDER BY id ASC";

        	StringEncryption stringEncryption = getStringEncryption();

        	Cursor c;
        	try
        	{
            	c = db.rawQuery(sqlQuery, null);
            	while (c.moveToNext()) {
            		CatItem cat = new CatItem();
                    cat.setId(c.getInt(c.getColumnIndex("id")));
                    cat.setName(stringEncryption.decrypt(c.getString(c.getColumnIndex("name"))));
                    cat.setType(c.getInt(c.getColumnIndex("type")));
                    cat.setImageFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("image_filename"))));
                    cat.setSoundFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("sound_filename"))));
                    cat.setDescription(stringEncryption.decrypt(c.getString(c.getColumnIndex("description"))));
                    // The parent link is the object passed in; the parent_id column is not read
                    // here.
                    cat.setParent(parent);

                    if (lstCats == null)
                    	lstCats = new ArrayList<CatItem>();

                    lstCats.add(cat);
            	}
            	c.close();
        	}
        	catch (Exception ex)
        	{
            	lstCats = null;

        		LogUtils.logError("Error when load data from " + TABLE_CATEGORY_NAME, ex);
        	}
        }
        catch (Exception ex)
        {
        	lstCats = null;

    		LogUtils.logError("Error when load data from " + TABLE_CATEGORY_NAME, ex);
        }
        return lstCats;
    }

    /**
     * Reads a single category by id, keeping only the first matching row. Unlike _getCategory, it
     * leaves the parent unset.
     */
    protected CatItem _loadCategory(int catId){

    	CatItem catItem = null;
        try
        {
        	String sqlQuery = "SELECT *  FROM " + TABLE_CATEGORY_NAME;
        	sqlQuery += " WHERE id=" + catId;

        	StringEncryption stringEncryption = getStringEncryption();

        	Cursor c;
    		try
    		{
            	c = db.rawQuery(sqlQuery, null);
            	if (c.moveToNext()) {
            		catItem = new CatItem();
            		catItem.setId(c.getInt(c.getColumnIndex("id")));
            		catItem.setName(stringEncryption.decrypt(c.getString(c.getColumnIndex("name"))));
            		catItem.setType(c.getInt(c.getColumnIndex("type")));
            		catItem.setImageFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("image_filename"))));
            		catItem.setSoundFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("sound_filename"))));
            		catItem.setDescription(stringEncryption.decrypt(c.getString(c.getColumnIndex("description"))));
            	}
            	c.close();
    		}
    		catch (Exception ex)
    		{
    			catItem = null;

    			LogUtils.logError("Error when load category with id=" + catId, ex);
    		}
        }
        catch (Exception ex)
        {
        	catItem = null;

        	LogUtils.logError("Error when load category with id=" + catId, ex);
        }
        return catItem;
	}

    private ArrayList<PracticePartInfo> _loadPracticeParts(int catId) {

    	ArrayList<PracticePartInfo> partInfos = new ArrayList<PracticePartInfo>();

        try {

        	String  sqlQuery = "SELECT *  FROM " + TABLE_PRACTICE_PART;
        	sqlQuery += " WHERE cat_id=" + catId;
        	// Parts come back in ascending type order, which is the order getPracticePart indexes
        	// them by.
        	sqlQuery += " ORDER BY type ASC";

        	StringEncryption stringEncryption = getStringEncryption();

        	Cursor c;
        	try
        	{
            	c = db.rawQuery(sqlQuery, null);
            	while (c.moveToNext()) {

            		PracticePartInfo partInfo = new PracticePartInfo();

            		partInfo.setId(c.getInt(c.getColumnIndex("id")));
            		partInfo.setDescription(stringEncryption.decrypt(c.getString(c.getColumnIndex("description"))));
            		partInfo.setContent(stringEncryption.decrypt(c.getString(c.getColumnIndex("content"))));
            		partInfo.setType(c.getInt(c.getColumnIndex("type")));
            		partInfo.setSoundFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("sound_filename"))));
            		partInfo.setSoundStart(c.getInt(c.getColumnIndex("sound_start")));
            		partInfo.setSoundEnd(c.getInt(c.getColumnIndex("sound_end")));
            		// Each part runs one more query for its questions, so a category with n parts
            		// costs n + 1 queries.
            		partInfo.setQuestionItems(_loadQuestions(partInfo.getId()));

            		partInfos.add(partInfo);
            	}

            	c.close();
        	}
        	catch (Exception ex)
        	{
        		partInfos = null;

        		LogUtils.logError("Error when load data from " + TABLE_PRACTICE_PART, ex);
        	}
        }
        catch (Exception ex)
        {
        	partInfos = null;

    		LogUtils.logError("Error when load data from " + TABLE_PRACTICE_PART, ex);
        }
    	// The result is an empty list when the category has no parts and null when a query throws.
    	return partInfos;
    }

    private ArrayList<GrammarItem> _loadGrammarItems(int catId) {

    	ArrayList<GrammarItem> items = null;

    	String sqlQuery = "SELECT *  FROM " + TABLE_GRAMMAR_NAME;

    	try {
    		sqlQuery += " WHERE cat_id=" + catId;

    		// The list exists before the query runs, so a failure while reading returns the rows
    		// read so far rather than null. With no ORDER BY, rows keep SQLite's return order.
    		items = new ArrayList<GrammarItem>();
    		StringEncryption stringEncryption = getStringEncryption();

    		Cursor c = db.rawQuery(sqlQuery, null);
    		while (c.moveToNext()) {

    			GrammarItem item = new GrammarItem();

    			item.setId(c.getInt(c.getColumnIndex("id")));
    			item.setName(stringEncryption.decrypt(c.getString(c.getColumnIndex("name"))));
    			item.setContent(stringEncryption.decrypt(c.getString(c.getColumnIndex("content"))));
    			item.setSoundFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("sound_filename"))));
    			item.setSoundStart(c.getInt(c.getColumnIndex("sound_start")));
    			item.setSoundEnd(c.getInt(c.getColumnIndex("sound_end")));

    			items.add(item);
    		}

    		c.close();
    	}
    	catch (Exception ex)
    	{
    		LogUtils.logError("Error when load grammar data in category (id=" + catId + ")", ex);
    	}

		return items;
    }

    private ArrayList<QuestionItem> _loadQuestions(int practicePartId){

    	ArrayList<QuestionItem> questions = new ArrayList<QuestionItem>();
        try
        {
        	String sqlQuery = "SELECT *  FROM " + TABLE_PRACTICE_QUESTION;
        	sqlQuery += " WHERE practice_part_id=" + practicePartId;

	    	StringEncryption stringEncryption = getStringEncryption();

	    	Cursor c;
    		try
    		{
    	    	c = db.rawQuery(sqlQuery, null);
    	    	while (c.moveToNext()) {
    	    		QuestionItem question = new QuestionItem();
    	    		question.setId(c.getInt(c.getColumnIndex("id")));
    	    		question.setContent(stringEncryption.decrypt(c.getString(c.getColumnIndex("content"))));
    	    		// The decrypted options column is stored through setStrQuestions.
    	    		question.setStrQuestions(stringEncryption.decrypt(c.getString(c.getColumnIndex("options"))));
    	    		// Unlike the other text columns, correct_option_indexes is stored without
    	    		// decryption.
    	    		question.setStrCorrectOptionIndexes(c.getString(c.getColumnIndex("correct_option_indexes")));

    	    		questions.add(question);
    	    	}

    	    	c.close();
    		}
    		catch (Exception ex)
    		{
    			questions = null;

    			LogUtils.logError("Error when load data from " + TABLE_PRACTICE_QUESTION, ex);
    		}
        }
        catch (Exception ex)
        {
        	questions = null;

        	LogUtils.logError("Error when load data from " + TABLE_PRACTICE_QUESTION, ex);
        }
        return questions;
    }

    /**
     * Builds the full ancestor chain by recursing on parent_id until it reaches 0. For example, id
     * 7 with parent 3, whose parent_id is 0, yields 7 → 3 and then no parent. A failure in a
     * nested call is caught there and leaves that parent null.
     */
    protected CatItem _getCategory(int catID) {

    	CatItem catItem = null;
    	try {

    		String sqlQuery = "SELECT *  FROM " + TABLE_CATEGORY_NAME;
    		sqlQuery += " WHERE id = " + catID;

    		StringEncryption stringEncryption = getStringEncryption();

    		Cursor c;
    		c = db.rawQuery(sqlQuery, null);

    		if (c.moveToNext()) {

    			catItem = new CatItem();

    			catItem.setId(c.getInt(c.getColumnIndex("id")));
    			catItem.setName(stringEncryption.decrypt(c.getString(c.getColumnIndex("name"))));
    			catItem.setType(c.getInt(c.getColumnIndex("type")));
        		catItem.setImageFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("image_filename"))));
        		catItem.setSoundFilename(stringEncryption.decrypt(c.getString(c.getColumnIndex("sound_filename"))));
        		catItem.setDescription(stringEncryption.decrypt(c.getString(c.getColumnIndex("description"))));

    			int parentID = c.getInt(c.getColumnIndex("parent_id"));
    			if (parentID != 0) {
    				catItem.setParent(_getCategory(parentID));
    			}
    		}

    		c.close();
    	}
    	catch (Exception ex)
    	{
    		LogUtils.logError("Error when load data from " + TABLE_CATEGORY_NAME, ex);
    	}
    	return catItem;
    }

    // ////////////////////////////////////////////////////////
    // STATIC METHODS
    private static String getDBName(int level) {

    	// There is no range check here: the level indexes the array directly, and DataManager
    	// keeps levels within 0..4.
    	return DB_TOEIC_FILE[level];
    }

    private static int getDBVersion(int level) {

    	return DB_TOEIC_VERSION[level];
    }

    private StringEncryption getStringEncryption(){
    	// Lazily builds the shared instance from KEY_BYTES on the first decrypt of any instance.
    	if (mStringEncryption == null)
    		mStringEncryption = new StringEncryption(KEY_BYTES);
    	return  mStringEncryption;
    }
}
