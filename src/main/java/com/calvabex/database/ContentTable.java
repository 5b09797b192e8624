/*
 * Stores and reads content rows in two SQLite tables that share the same columns: a working table
 * filled by addContent and pruned by category, gallery parent or single item, and a saved table
 * that only saveStory, removeSavedStory and deleteAllSavedContent change. Most methods build their
 * clause from the column-name fields and run it on the handle from Database.getDB(). Readers copy
 * cursor columns into ContentItem objects and close the cursor in a finally block. Saving copies
 * one row from the working table into the saved table, so createContentTable must have run first.
 * Errors are caught inside each method and come back as null, false or -1 rather than being
 * thrown.
 */
package com.calvabex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no state besides the column-name constants, so any instance works with any database handle
 * passed in or obtained from Database.getDB().
 */
public class ContentTable
{
	public final String CONTENT_TABLE = "content";

	public final String KEY_CONTENT_ID = "_id";
	public final String KEY_CATEGORY_ID = "category_id";
	public final String KEY_SUBCATEGORY_ID = "sub_category_id";
	public final String KEY_PAID = "paid";
	public final String KEY_ASSET_ID = "asset_id";
	public final String KEY_PUBDATE = "pub_date"; 
	public final String KEY_MODIFIED_DATE = "modified_date";
	public final String KEY_OFFSET = "offset";
	public final String KEY_AUTHOR = "author";
	public final String KEY_TYPE = "type";
	public final String KEY_SUB_TYPE = "subtype";
	public final String KEY_TITLE = "title";
	public final String KEY_DESCRIPTION = "description";
	public final String KEY_ICON_URI = "icon_uri";
	public final String KEY_CONTENT = "content";
	public final String KEY_COMMENTS_URL = "comments_url";
	public final String KEY_CAPTION = "caption";
	public final String KEY_URI = "uri";
	public final String KEY_DFXP_URI = "dfxp";
	public final String KEY_PARENT_ID = "parent_id";
	public final String KEY_FAVORITE = "favorite";
	public final String KEY_STICKY = "sticky";
	public final String KEY_PRIORITY = "priority";
	public final String KEY_ORDER = "sort_order";
	public final String KEY_MEDIA = "media";
	public final String KEY_SHARE_URL = "share_url";
	public final String KEY_HAS_VIDEO = "hasVideo";
	public final String KEY_MEDIA_COUNT = "mediaCount";
	
	/**
	 * Static unlike the other names; the saved table repeats every column and the composite key of
	 * the content table, which lets saveStory copy a row column by column.
	 */
	public static final String SAVED_CONTENT_TABLE = "saved_content";

	public ContentTable()
	{}
	
	public void createContentTable(SQLiteDatabase db)
	{
		try
        {
			// The key is the pair of category and asset id, so one asset may appear once in each
			// category; _id is a plain INTEGER column here, not the row id, and is not filled in
			// by SQLite.
			String cmd = "CREATE TABLE IF NOT EXISTS " + CONTENT_TABLE 
				+ " (_id INTEGER"
				+ ", category_id INTEGER DEFAULT -1"
				+ ", sub_category_id INTEGER DEFAULT -1"
				+ ", paid INTEGER DEFAULT 0"
				+ ", asset_id TEXT NOT NULL"
				+ ", pub_date DATE"
				+ ", modified_date DATE"
				+ ", offset TEXT"
				+ ", author TEXT"
				+ ", type TEXT NOT NULL"
				+ ", subtype TEXT"
				+ ", title TEXT NOT NULL"
				+ ", description TEXT"
				+ ", content TEXT"
				+ ", comments_url TEXT "
				+ ", icon_uri TEXT"
				+ ", caption TEXT"
				+ ", uri TEXT NOT NULL"
				+ ", dfxp TEXT"
				+ ", parent_id INTEGER DEFAULT -1"
				+ ", favorite INTEGER DEFAULT 0"
				+ ", sticky INTEGER DEFAULT 0"
				+ ", sort_order INTEGER DEFAULT 0"
				+ ", media TEXT"
				+ ", share_url TEXT"
				+ ", priority INTEGER DEFAULT 0"
				+ ", mediaCount INTEGER DEFAULT 0"
				+ ", hasVideo INTEGER DEFAULT 0"
				+ ", PRIMARY KEY (category_id, asset_id)) ";

            // IF NOT EXISTS makes both statements do nothing on an existing database, so a column
            // added to this text will not reach tables that were already created.
            db.execSQL(cmd);
            
			cmd = "CREATE TABLE IF NOT EXISTS " + SAVED_CONTENT_TABLE 
					+ " (_id INTEGER"
					+ ", category_id INTEGER DEFAULT -1"
					+ ", sub_category_id INTEGER DEFAULT -1"
					+ ", paid INTEGER DEFAULT 0"
					+ ", asset_id TEXT NOT NULL"
					+ ", pub_date DATE"
					+ ", modified_date DATE"
					+ ", offset TEXT"
					+ ", author TEXT"
					+ ", type TEXT NOT NULL"
					+ ", subtype TEXT"
					+ ", title TEXT NOT NULL"
					+ ", description TEXT"
					+ ", content TEXT"
					+ ", comments_url TEXT "
					+ ", icon_uri TEXT"
					+ ", caption TEXT"
					+ ", uri TEXT NOT NULL"
					+ ", dfxp TEXT"
					+ ", parent_id INTEGER DEFAULT -1"
					+ ", favorite INTEGER DEFAULT 0"
					+ ", sticky INTEGER DEFAULT 0"
					+ ", sort_order INTEGER DEFAULT 0"
					+ ", media TEXT"
					+ ", share_url TEXT"
					+ ", priority INTEGER DEFAULT 0"
					+ ", mediaCount INTEGER DEFAULT 0"
					+ ", hasVideo INTEGER DEFAULT 0"
					+ ", PRIMARY KEY (category_id, asset_id)) ";

	            db.execSQL(cmd);
        } 
		catch (Exception e) 
        { 
			// A failure in the first statement skips the second, so the saved table is then not
			// created.
			e.printStackTrace(); 
        }
	}
	
	/**
	 * Returns the SQLite row id of the new row, or -1 when insert reports an error, such as a
	 * duplicate category and asset pair or a missing value for asset_id, type, title or uri, which
	 * are NOT NULL.
	 */
	public long addContent(SQLiteDatabase db, ContentValues values)
	{
		try
		{
			return db.insert(CONTENT_TABLE, null, values);
		}
		catch (Exception e) 
		{
			return -1;
		}
	}
	
	/**
	 * For the saved table the category argument is not used in the query; see the private overload
	 * below.
	 */
	public ContentItem getSavedStoryContent(String assetId, int categoryId)
	{
		return getStoryContent(assetId, true, categoryId);
	}
	
	public ContentItem getStoryContent(String assetId, int categoryId)
	{
		return getStoryContent(assetId, false, categoryId);
	}
	
	/**
	 * Maps the first matching row fully into a ContentItem; returns null when nothing matches or
	 * when any step of the read throws.
	 */
	private ContentItem getStoryContent(String assetId, boolean isSaved, int categoryId)
	{
		String table = CONTENT_TABLE;
		// The numeric category id is concatenated into the clause while the asset id is bound; a
		// null assetId is bound as the text "null" by String.valueOf.
		String where = KEY_CATEGORY_ID + "=" + categoryId + " AND " + 
						KEY_ASSET_ID + "=?";
		
		// Saved lookups match on asset id alone, so if one asset was saved under two categories,
		// whichever row the query returns first wins.
		if (isSaved)
		{
			table = SAVED_CONTENT_TABLE;
			where = KEY_ASSET_ID + "=?";
		}
		
		Cursor cursor = null;
		
		try
		{
			cursor = Database.getDB().query(table, null,
					where, new String[] {String.valueOf(assetId)}, null, null, null);
			
			// Only the first row is read; in the working table the composite key allows at most
			// one match for this clause.
			if((cursor != null) && cursor.moveToFirst())
			{
				ContentItem item = new ContentItem();
				item.setContentId(cursor.getLong(cursor.getColumnIndex(KEY_CONTENT_ID)));
				item.setAssetId(cursor.getString(cursor.getColumnIndex(KEY_ASSET_ID)));
				item.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
				item.setSubType(cursor.getString(cursor.getColumnIndex(KEY_SUB_TYPE)));
				item.setSectionId(cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_ID)));
				item.setIsPaid(cursor.getInt(cursor.getColumnIndex(KEY_PAID)) != 0);
				
				Timestamp pubDate = null;
				
				// Timestamp.valueOf accepts only the JDBC escape form with both date and time, so
				// a null, date-only or unparsable column leaves the date null instead of failing
				// the whole item.
				try
				{
					pubDate = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PUBDATE)));
				}
				catch(Exception e){}
				
				item.setPubDate(pubDate);
				
				Timestamp modifiedPubDate = null;
				
				try
				{
					modifiedPubDate = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex(KEY_MODIFIED_DATE)));
				}
				catch(Exception e){}
				
				item.setModifiedPubDate(modifiedPubDate);
					
				item.setUseOffset(cursor.getInt(cursor.getColumnIndex(KEY_OFFSET)) != 0);
				item.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTHOR)));
				item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
				item.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
				item.setContent(cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
				item.setCommentsUrl(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_URL)));
				item.setIconPath(cursor.getString(cursor.getColumnIndex(KEY_ICON_URI)));
				item.setCaption(cursor.getString(cursor.getColumnIndex(KEY_CAPTION)));
				item.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URI)));
				item.setDfxpUrl(cursor.getString(cursor.getColumnIndex(KEY_DFXP_URI)));
				item.setShareUrl(cursor.getString(cursor.getColumnIndex(KEY_SHARE_URL)));
				// The media text is set on the field directly rather than through setMediaList, so
				// scanMediaList does not run and the count and video flag come from their own
				// stored columns.
				item.mMediaList = cursor.getString(cursor.getColumnIndex(KEY_MEDIA));
				item.mediaCount = cursor.getInt(cursor.getColumnIndex(KEY_MEDIA_COUNT));
				item.hasVideo = cursor.getInt(cursor.getColumnIndex(KEY_HAS_VIDEO)) != 0;
						
				
				return item;
			}
				
			return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ((cursor != null) && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		// Reached only after an exception, since both branches inside the try return.
		return null;
	 }
	
	/**
	 * Looks up the asset id stored for a uri within one category; gives the first match, or null
	 * when there is none or the query fails.
	 */
	public String getAssetIdFromStoryUrl(String url, int categoryId)
	{
		String assetId = null;

		Cursor cursor = null;
		
		try
		{
			cursor = Database.getDB().query(CONTENT_TABLE, new String[] {KEY_ASSET_ID},
					KEY_CATEGORY_ID + "=" + categoryId + " AND " + KEY_URI + "=?", new String[] {String.valueOf(url)}, null, null, null);
			
			if((cursor != null) && cursor.moveToFirst())
			{
				assetId = cursor.getString(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ((cursor != null) && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return assetId;
	 }
	
	/**
	 * Checks the saved table for the exact category and asset pair; a query error is caught
	 * silently and reported as false.
	 */
	public boolean isSaved(String assetId, long categoryId)
	{
		SQLiteDatabase db = Database.getDB();
		Cursor cursor = null;
		
		try
		{
			cursor = db.query(SAVED_CONTENT_TABLE, new String[] {KEY_ASSET_ID},
					KEY_CATEGORY_ID + "=" + categoryId + " AND " + KEY_ASSET_ID + "=?", new String[] {String.valueOf(assetId)},  null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * Copies the working-table row for this category and asset into the saved table column by
	 * column, so both tables must keep the same column names for the copy to line up.
	 */
	public boolean saveStory(String assetId, int categoryId)
	{
		SQLiteDatabase db = Database.getDB();
		Cursor cursor = null;
		
		try
		{
			cursor = db.query(CONTENT_TABLE, null, KEY_CATEGORY_ID + "=" + categoryId + " AND " + KEY_ASSET_ID + "=?", new String[] {String.valueOf(assetId)},  null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				ContentValues values = new ContentValues();
				values.put(KEY_CONTENT_ID, cursor.getInt(cursor.getColumnIndex(KEY_CONTENT_ID)));
				values.put(KEY_CATEGORY_ID, cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_ID)));
				values.put(KEY_SUBCATEGORY_ID, cursor.getInt(cursor.getColumnIndex(KEY_SUBCATEGORY_ID)));
				values.put(KEY_PAID, cursor.getInt(cursor.getColumnIndex(KEY_PAID)));
				values.put(KEY_ASSET_ID, cursor.getString(cursor.getColumnIndex(KEY_ASSET_ID)));
				values.put(KEY_PUBDATE, cursor.getString(cursor.getColumnIndex(KEY_PUBDATE)));
				values.put(KEY_MODIFIED_DATE, cursor.getString(cursor.getColumnIndex(KEY_MODIFIED_DATE)));
				values.put(KEY_AUTHOR, cursor.getString(cursor.getColumnIndex(KEY_AUTHOR)));
				values.put(KEY_TYPE, cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
				values.put(KEY_SUB_TYPE, cursor.getString(cursor.getColumnIndex(KEY_SUB_TYPE)));
				values.put(KEY_TITLE, cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
				values.put(KEY_DESCRIPTION, cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
				values.put(KEY_CONTENT, cursor.getString(cursor.getColumnIndex(KEY_CONTENT)));
				values.put(KEY_COMMENTS_URL, cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_URL)));
				values.put(KEY_ICON_URI, cursor.getString(cursor.getColumnIndex(KEY_ICON_URI)));
				values.put(KEY_CAPTION, cursor.getString(cursor.getColumnIndex(KEY_CAPTION)));
				values.put(KEY_URI, cursor.getString(cursor.getColumnIndex(KEY_URI)));
				values.put(KEY_DFXP_URI, cursor.getString(cursor.getColumnIndex(KEY_DFXP_URI)));
				values.put(KEY_PARENT_ID, cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID)));
				values.put(KEY_FAVORITE, cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE)));
				values.put(KEY_STICKY, cursor.getInt(cursor.getColumnIndex(KEY_STICKY)));
				values.put(KEY_PRIORITY, cursor.getInt(cursor.getColumnIndex(KEY_PRIORITY)));
				values.put(KEY_MEDIA, cursor.getString(cursor.getColumnIndex(KEY_MEDIA)));
				values.put(KEY_SHARE_URL, cursor.getString(cursor.getColumnIndex(KEY_SHARE_URL)));
				values.put(KEY_MEDIA_COUNT, cursor.getInt(cursor.getColumnIndex(KEY_MEDIA_COUNT)));
				values.put(KEY_HAS_VIDEO, cursor.getInt(cursor.getColumnIndex(KEY_HAS_VIDEO)));
				
				// The result of insert is not checked: true reports that the source row was found,
				// and a pair already saved is not inserted a second time because of the composite
				// key.
				db.insert(SAVED_CONTENT_TABLE, null, values);
				
				return true;
			}
		}
		catch(Exception e)
		{
		}
		finally
		{
			if ((cursor != null) && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return false;
	}
	
	/**
	 * True only when at least one saved row for the pair was deleted; false covers both no match
	 * and an error.
	 */
	public boolean removeSavedStory(String assetId, long categoryId)
	{
		try
		{
			int rows = Database.getDB().delete(SAVED_CONTENT_TABLE, KEY_CATEGORY_ID + "=" + categoryId + " AND " + KEY_ASSET_ID + "=?", new String[] {String.valueOf(assetId)});

			return (rows > 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Lists the children of one gallery, the rows whose parent_id equals galleryId, filling only
	 * id, title, description, icon and uri; every other field keeps its ContentItem default.
	 * Returns null, not an empty vector, when there are no children or the query fails.
	 */
	public Vector<ContentItem> getGalleryContent(SQLiteDatabase db, long galleryId, Context context)
	{
		Vector<ContentItem> items = null;
		Cursor cursor = null;

		
		try
		{
			String selection = KEY_PARENT_ID + "=" + galleryId;
			
			cursor = db.query(CONTENT_TABLE, new String[] {KEY_CONTENT_ID, KEY_TITLE, KEY_DESCRIPTION, KEY_ICON_URI, KEY_URI, KEY_PARENT_ID},
				selection, null, null, null, null);

			if ((cursor != null) && cursor.moveToFirst())
			{
				items = new Vector<ContentItem>(cursor.getCount());

				do
				{
					ContentItem item = new ContentItem();
					item.setContentId(cursor.getInt(cursor.getColumnIndex(KEY_CONTENT_ID)));
					item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
					item.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
					item.setIconPath(cursor.getString(cursor.getColumnIndex(KEY_ICON_URI)));
					item.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URI)));
					items.add(item);
				}
				while (cursor.moveToNext());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ((cursor != null) && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		System.gc();
		return items;
	}
	
	/**
	 * Reads the working table only; a category of -1 selects every category.
	 */
	public Vector<ContentItem> getAllContentList(int category, boolean includeExtras)
	{
		return getAllContentList(category, false, includeExtras);
	}
	
	/**
	 * The 0 passed as category is ignored because the saved branch queries the whole table, and
	 * extras are always included.
	 */
	public Vector<ContentItem> getSavedContentList()
	{
		return getAllContentList(0, true, true);
	}
	
	/**
	 * Fills items from most columns but never reads content, caption or sort_order, so body text
	 * needs getStoryContent; includeExtras adds the sub-section, author, parent, favorite, sticky
	 * and priority fields. The result is null when no rows match or the query throws.
	 */
	public Vector<ContentItem> getAllContentList(int category, boolean isSaved, boolean includeExtras)
	{
		SQLiteDatabase db = Database.getDB();

		Vector<ContentItem> items = null;
		Cursor cursor = null;

		try
		{
			if (isSaved)
			{
				// No orderBy is given, so saved rows come back in whatever order SQLite returns.
				cursor = db.query(SAVED_CONTENT_TABLE, null,
						null, null, null, null, null, null);
			}
			else
			{
				// For example, category 5 gives the clause category_id=5, while -1 gives a null
				// selection and so every row, ordered by sort_order ascending.
				String selection = category != -1 ? KEY_CATEGORY_ID + "=" + category : null;

				cursor = db.query(CONTENT_TABLE, null,
						selection, null, null, null, KEY_ORDER, null);
			}

			if ((cursor != null) && cursor.moveToFirst())
			{
				items = new Vector<ContentItem>(cursor.getCount());

				do
				{
					ContentItem item = new ContentItem();
					item.setContentId(cursor.getLong(cursor.getColumnIndex(KEY_CONTENT_ID)));
					item.setSectionId(cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_ID)));
					item.setIconPath(cursor.getString(cursor.getColumnIndex(KEY_ICON_URI)));

					Timestamp pubDate = null;
					
					try
					{
						pubDate = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex(KEY_PUBDATE)));
					}
					catch(Exception e){}
					
					item.setPubDate(pubDate);
					
					Timestamp modifiedPubDate = null;
					
					try
					{
						modifiedPubDate = Timestamp.valueOf(cursor.getString(cursor.getColumnIndex(KEY_MODIFIED_DATE)));
					}
					catch(Exception e){}
					
					item.setModifiedPubDate(modifiedPubDate);
																	
					item.setUseOffset(cursor.getInt(cursor.getColumnIndex(KEY_OFFSET)) != 0);
					item.setUrl(cursor.getString(cursor.getColumnIndex(KEY_URI)));
					item.setDfxpUrl(cursor.getString(cursor.getColumnIndex(KEY_DFXP_URI)));
					item.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
					item.setSubType(cursor.getString(cursor.getColumnIndex(KEY_SUB_TYPE)));
					item.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
					item.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
					item.setAssetId(cursor.getString(cursor.getColumnIndex(KEY_ASSET_ID)));
					item.setIsPaid(cursor.getInt(cursor.getColumnIndex(KEY_PAID)) > 0);
					item.mMediaList = cursor.getString(cursor.getColumnIndex(KEY_MEDIA));
					item.setCommentsUrl(cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_URL)));
					item.setShareUrl(cursor.getString(cursor.getColumnIndex(KEY_SHARE_URL)));
					item.mediaCount = cursor.getInt(cursor.getColumnIndex(KEY_MEDIA_COUNT));
					item.hasVideo = cursor.getInt(cursor.getColumnIndex(KEY_HAS_VIDEO)) != 0;
					
					if (includeExtras)
					{
						item.setSubSectionId(cursor.getLong(cursor.getColumnIndex(KEY_SUBCATEGORY_ID)));
						item.setAuthor(cursor.getString(cursor.getColumnIndex(KEY_AUTHOR)));
						item.setParentId(cursor.getInt(cursor.getColumnIndex(KEY_PARENT_ID)));
						item.setIsFavorite(cursor.getInt(cursor.getColumnIndex(KEY_FAVORITE)) > 0);
						item.setIsSticky(cursor.getInt(cursor.getColumnIndex(KEY_STICKY)) > 0);
						item.setPriority(cursor.getInt(cursor.getColumnIndex(KEY_PRIORITY)));
					}
					
					items.add(item);
				}
				while (cursor.moveToNext());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ((cursor != null) && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		System.gc();
		return items;
	}
	
	/**
	 * Collects the uri of each row in the category, in cursor order, into an array sized by the
	 * row count; returns null when the category has no rows or the query fails.
	 */
	public String [] getVideoAdUrls(long categoryId)
	{
		String [] urls = null;

		Cursor cursor = null;
		
		try
		{
			cursor = Database.getDB().query(CONTENT_TABLE, new String[] {KEY_URI},
				KEY_CATEGORY_ID + "=" + categoryId, null, null, null, null);

			if((cursor != null) && cursor.moveToFirst())
			{
				urls = new String[cursor.getCount()];
				
				// The final moveToNext runs past the last row, but the loop bound stops before any
				// further read.
				for (int i = 0; i < cursor.getCount(); i++)
				{
					urls[i] = cursor.getString(0);
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ((cursor != null) && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return urls;
	 }
	
	/**
	 * Removes a whole category from the working table only, so saved copies stay; true means at
	 * least one row was deleted.
	 */
	public boolean deleteSectionContent(long categoryId)
	{
		try
		{
			int rows = Database.getDB().delete(CONTENT_TABLE, KEY_CATEGORY_ID + "=" + categoryId, null);

			return (rows > 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Removes every child of one gallery by parent_id, the same rows getGalleryContent lists.
	 */
	public boolean deleteGalleryContent(long galleryId)
	{
		try
		{
			int rows = Database.getDB().delete(CONTENT_TABLE, KEY_PARENT_ID + "=" + galleryId, null);

			return (rows > 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Deletes one category and asset pair from the working table; the composite key allows at most
	 * one match, and errors are printed rather than returned.
	 */
	public void delete(String assetId, long categoryId)
	{
		try
		{
			Database.getDB().delete(CONTENT_TABLE, KEY_ASSET_ID + "=? AND " + KEY_CATEGORY_ID + "=" + categoryId, new String[] {String.valueOf(assetId)});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * Delete all rows in the content table
	 */
	public void deleteAllContent()
	{
		try
		{
			Database.getDB().delete(CONTENT_TABLE, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Empties the saved table completely and leaves the working table alone.
	 */
	public void deleteAllSavedContent()
	{
		try
		{
			Database.getDB().delete(SAVED_CONTENT_TABLE, null, null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds one row in memory; equals and hashCode use the asset id alone, so items from different
	 * categories with the same asset id count as equal, and compareTo orders by date.
	 */
	public static class ContentItem implements Serializable, Comparable<ContentItem>
	{
		private static final long serialVersionUID = 1L;

		/**
		 * The value -1 marks ids that were never set; content, section, sub-section and parent ids
		 * all start there.
		 */
		private long mContentId = -1;
		private long mSectionId = -1;
		private long mSubSectionId = -1;
		private boolean mIsPaid = false;
		private String mAssetId = null;
		private Timestamp mPubDate = null;
		private Timestamp mModifiedDate = null;
		private boolean mUseOffset = false;
		private String mAuthor = null;
		private String mType = null;
		private String mSubType = null;
		private String mTitle = null;
		private String mDescription = null;
		private String mContent = null;
		private String mCommentsUrl = null;
		private String mIconPath = null;
		private String mCaption = null;
		private String mUrl = null;
		private String mDfxpUrl = null;
		private long mParentId = -1;
		private boolean mIsFavorite = false;
		private boolean mIsSticky = false;
		private int mPriority = 0;
		private int mSortOrder = 0;
		/**
		 * Both media-derived values are either read from their own columns or recomputed by
		 * scanMediaList when setMediaList is called.
		 */
		private boolean hasVideo = false;
		private int mediaCount = 0;

		private String mMediaList = null;
		private String mShareUrl = null;
		
		/**
		 * Copies only part of the item: author, content, sub-section, parent, favorite, sticky,
		 * priority and sort order stay at their defaults. Strings and timestamps are shared by
		 * reference, so a Timestamp changed through one item changes in both.
		 */
		public static ContentItem createMiniCopy(ContentItem other)
		{
			ContentItem item = new ContentItem();
			item.mContentId = other.mContentId;
			item.mSectionId = other.mSectionId;
			item.mIsPaid = other.mIsPaid;
			item.mAssetId = other.mAssetId;
			item.mPubDate = other.mPubDate;
			item.mModifiedDate = other.mModifiedDate;
			item.mUseOffset = other.mUseOffset;
			item.mType = other.mType;
			item.mSubType = other.mSubType;
			item.mTitle = other.mTitle;
			item.mDescription = other.mDescription;
			item.mIconPath = other.mIconPath;
			item.mUrl = other.mUrl;
			item.mDfxpUrl = other.mDfxpUrl;
			item.mCaption = other.mCaption;
			item.mCommentsUrl = other.mCommentsUrl;
			item.mMediaList = other.mMediaList;
			item.mediaCount = other.mediaCount;
			item.hasVideo = other.hasVideo;
			item.mShareUrl = other.mShareUrl;
			
			return item;
		}
		
		public ContentItem()
		{}

		/**
		 * Sets mediaCount to the length of the media JSON array, sets hasVideo if any entry's type
		 * is video or audio in any case, and fills an empty icon path from the entries in order.
		 * For example, with no icon and [{type:image, media:a.jpg}, {type:video, thumbnail:t.jpg}]
		 * the result is count 2, hasVideo true and icon a.jpg, because the image entry is seen
		 * first.
		 */
		private void scanMediaList()
		{
			// A null list leaves mediaCount and hasVideo as they were; nothing in this method sets
			// hasVideo back to false.
			if (mMediaList == null)
			{
				return;
			}

			try
			{
				// If the text is not a JSON array, the constructor throws before mediaCount is
				// assigned, so the old count stays; a failure partway through keeps the new count
				// and whatever icon and flag were set so far.
				JSONArray mediaArray = new JSONArray(mMediaList);
				mediaCount = mediaArray.length();
				
				if (mediaCount > 0)
				{					
					for(int i = 0; i < mediaCount; i++)
					{
						JSONObject jsonObject = mediaArray.getJSONObject(i);

						String type = jsonObject.optString("type");

						if (type.equalsIgnoreCase("video") || type.equalsIgnoreCase("audio"))
						{
							hasVideo = true;
							
							// optString returns an empty string for a missing key, so an entry
							// without the key can leave the icon empty and a later entry can still
							// fill it.
							if (StringUtils.isEmpty(mIconPath))
							{
								mIconPath = jsonObject.optString("thumbnail");
							}
						}
						else if (StringUtils.isEmpty(mIconPath))
						{
							mIconPath = jsonObject.optString("media");
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();	
			}
		}

		public String getShareUrl()
		{
			return mShareUrl;
		}

		public void setShareUrl(String shareUrl)
		{
			mShareUrl = shareUrl;
		}
		
		public void setSectionId(long sectionId)
		{
			mSectionId = sectionId;
		}

		public void setSubSectionId(long subSectionId)
		{
			mSubSectionId = subSectionId;
		}

		public void setIsPaid(boolean isPaid)
		{
			mIsPaid =  isPaid;
		}

		public void setUrl(String url)
		{
			mUrl = url;
		}

		public void setDfxpUrl(String url)
		{
			mDfxpUrl = url;
		}

		public void setIsFavorite(boolean isFavorite)
		{
			mIsFavorite = isFavorite;
		}

		public void setIsSticky(boolean isSticky)
		{
			mIsSticky = isSticky;
		}

		public long getContentId()
		{
			return mContentId;
		}
		
		public void setContentId(long contentId)
		{
			mContentId = contentId;
		}
		
		public long getSectionID()
		{
			return mSectionId;
		}

		public long getSubSectionID()
		{
			return mSubSectionId;
		}

		public boolean isPaid()
		{
			return mIsPaid;
		}
		
		public String getAssetId()
		{
			return mAssetId;
		}
		
		public void setAssetId(String assetId)
		{
			mAssetId = assetId;
		}

		public Timestamp getPubDate()
		{
			return mPubDate;
		}

		public void setPubDate(Timestamp pubDate)
		{
			mPubDate = pubDate;
		}
		
		public Timestamp getModifiedPubDate()
		{
			return mModifiedDate;
		}

		public void setModifiedPubDate(Timestamp modifiedPubDate)
		{
			mModifiedDate = modifiedPubDate;
		}
		
		public Boolean getUseOffset()
		{
			return mUseOffset;
		}

		public void setUseOffset(boolean useOffset)
		{
			mUseOffset = useOffset;
		}

		public String getAuthor()
		{
			return mAuthor;
		}
		
		public void setAuthor(String author)
		{
			mAuthor = author;
		}

		public String getType()
		{
			return mType;
		}
		
		public void setType(String type)
		{
			mType = type;
		}

		public String getSubType()
		{
			return mSubType;
		}
		
		public void setSubType(String subType)
		{
			mSubType = subType;
		}

		/**
		 * Never returns null: an unset title reads as an empty string, unlike the other getters.
		 */
		public String getTitle()
		{
			return mTitle == null ? "" : mTitle;
		}
		
		public void setTitle(String title)
		{
			mTitle = title;
		}

		public String getDescription()
		{
			return mDescription;
		}
		
		public void setDescription(String description)
		{
			mDescription = description;
		}

		public String getContent()
		{
			return mContent;
		}
		
		public void setContent(String content)
		{
			mContent = content;
		}
		
		public String getCommentsUrl()
		{
			return mCommentsUrl;
		}
		
		public void setCommentsUrl(String commentsUrl)
		{
			mCommentsUrl = commentsUrl;
		}
		
		public String getIconPath()
		{
			return mIconPath;
		}
		
		public void setIconPath(String iconPath)
		{
			mIconPath = iconPath;
		}

		public String getCaption()
		{
			return mCaption;
		}
		
		public void setCaption(String caption)
		{
			mCaption = caption;
		}

		public String getUri()
		{
			return mUrl;
		}

		public String getDfxpUri()
		{
			return mDfxpUrl;
		}

		public long getParentId()
		{
			return mParentId;
		}
		
		public void setParentId(long parentId)
		{
			mParentId = parentId;
		}
		
		public boolean isFavorite()
		{
			return mIsFavorite;
		}
		
		public boolean isSticky()
		{
			return mIsSticky;
		}
		
		public int getPriority()
		{
			return mPriority;
		}
		
		public void setPriority(int priority)
		{
			mPriority = priority;
		}
		
		public int getSortOrder()
		{
			return mSortOrder;
		}
		
		public void setSortOrder(int sortOrder)
		{
			mSortOrder = sortOrder;
		}
		
	
		public String getMediaList() 
		{
			return mMediaList;
		}

		/**
		 * The only path that recomputes mediaCount and hasVideo; the table readers assign the list
		 * field directly and keep the stored values.
		 */
		public void setMediaList(String media) 
		{
			this.mMediaList = media;
			scanMediaList();

		}

		public boolean hasVideo()
		{
			return hasVideo;
		}
		
		public int getMediaCount()
		{
			return mediaCount;
		}
		
		/**
		 * Requires mAssetId to be set on this item, since it is dereferenced directly; the other
		 * item's asset id may be null.
		 */
		@Override
		public boolean equals(Object other)
		{
			if ((other != null) && (other instanceof ContentItem))
			{
				return mAssetId.equals(((ContentItem)other).mAssetId);
			}
			
			return false;
		}
		
		/**
		 * Built from the asset id alone with seeds 17 and 31, which keeps it consistent with
		 * equals; a null asset id still hashes.
		 */
		public int hashCode()
	    {
	        return new HashCodeBuilder(17, 31).
	        	append(mAssetId).
	            toHashCode();
	    }
		
		/**
		 * Orders newest first, using the modified date and falling back to the publish date. An
		 * item with neither date sorts after any dated item, and two undated items compare as
		 * equal.
		 */
		public int compareTo(ContentItem other)
		{
			// Each item's modified date takes precedence over its publish date. For example, if
			// this item has only a publish date and the other has a later modified date, date1 is
			// neither after nor equal to date2, so the method returns 1 and this item sorts after
			// the other.
			Timestamp date1 = mModifiedDate == null ? mPubDate : mModifiedDate;
			
			if (date1 == null)
			{
				return (other.mModifiedDate == null && other.mPubDate == null) ? 0 : 1;
			}
			
			Timestamp date2 = other.mModifiedDate == null ? other.mPubDate : other.mModifiedDate;
			
			if (date2 == null)
			{
				return -1;
			}
			
			// Timestamp after and equals also compare nanoseconds, so two items that differ only
			// in fractional seconds are not equal here.
			try
			{
				if (date1.after(date2))
				{
					return -1;
				}
	            else if(date1.equals(date2))
	            {
	                return 0;
	            }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return 1;
		}

		
	}

}
