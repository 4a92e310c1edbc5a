package com.torriren.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torriren.PiaoaoApplication;
import com.melrirel.common.circle.PiaoCircle;
import com.melrirel.common.geo.Point;
import com.melrirel.common.geo.Rectangle;
import com.melrirel.common.msg.IMMessage;
import com.melrirel.common.news.NNews;

import java.util.ArrayList;
import java.util.List;

/*
 * 负责数据库的操作，通过getIMMsgCataList获得好友的IM消息列表，
 * 通过getIMMsgByUID获得和该UID的聊天记录
 */
public class DataStorer
{	
	public static final String DATABASE_NAME = "MelriRelDB";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing files with their old version.
	 */
	public static final int DATABASE_VERSION = 30;

	private Long mHostUID;
    private DatabaseHelper mOpenHelper;
    /**
     * A null hostUID leaves mOpenHelper null; methods that catch Exception then return their
     * failure value, while cleanDB and deleteIMMsgByUID throw.
     */
    public DataStorer(Long hostUID)
    {
    	changeLoginUser(hostUID);
    }
    
    @Override
	public void finalize() throws Throwable 
    {
    	mOpenHelper.close();
    }

    public void addNewTag(long uid) {
    	ContentValues values = new ContentValues();
    	values.put("uuid", uid);
    	Cursor c = null;
    	try {
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        c = db.query("NewIMTag", null, "uuid=?", new String[] { String.valueOf(uid) }, null, null, null);
	        if (c == null || !c.moveToFirst())
	        db.insert("NewIMTag", "uuid", values);
	    } catch (Exception e) {
	    } finally {
			if (c != null) {
				c.close();
			}
		}
    }
    
    /**
     * Returns the number of tag rows for uid, and 0 on a database error.
     */
    public int getNewTagById(long uid) {
    	Cursor c = null;
    	try{
    		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    		c = db.query("NewIMTag", null, "uuid" + "=" + uid, null, null, null, null);
    		return c.getCount();
    	} catch (Exception e) {
    	} finally {
    		if (c != null) {
    			c.close();
    		}
    	}
    	return 0;
    }
    
    public void deleteNewTag(long uid) {
    	try{
	    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    	db.delete("NewIMTag", "uuid" + "=" + uid, null);
    	} catch (Exception e){}
    }
    
    /**
     * Returns null on a database error and an empty list when there are no tags.
     */
    public ArrayList<Long> getNewTags() {
   	 Cursor c = null;
   	 ArrayList<Long> tags = new ArrayList<Long>();
	    try{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        c = db.query("NewIMTag", null, null, null, null, null, null);
	        if (c != null && c.moveToFirst()) {
	        	do {
					Long uid = c.getLong(c
							.getColumnIndex("uuid"));
					tags.add(uid);
		        } while (c.moveToNext());
			}
	       
	    } catch (Exception e) {
	    	return null;
	    } finally {
	    	if (c != null){
	    		c.close();
	    	}
	    }
	    return tags;
	 }

    public void deleteIMMsg(long mid) {
    	try {
	    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        db.delete("IMMsg", "MID" + "=" + mid, null);
    	} catch(Exception e) {
    		
    	}
    }
    
    public short addIMMsg(IMMessage oneMsg) {
    	ContentValues values = new ContentValues();
    	if(oneMsg.getContent() != null)
    		values.put("content", oneMsg.getContent().toString());
		values.put("FromUID", oneMsg.getFromUID());
		// getIMMsgByUID and deleteIMMsgByUID only see rows with IMType 0.
		values.put("IMType", 0);//indicate the IM is a chat msg
		values.put("MID", oneMsg.getMid());
		values.put("TimeStamp", oneMsg.getTimeStamp());
		values.put("ToUID", oneMsg.getToUID());
		// Without a position the longitude and latitude are left out, so an update keeps the
		// coordinates already stored for that MID.
		if(oneMsg.getPosition() != null)
		{
			values.put("longitude", oneMsg.getPosition().longitudeE6);
			values.put("latitude", oneMsg.getPosition().latitudeE6);
		}
		values.put("fromnickname", oneMsg.fromNickName);
		values.put("tonickname", oneMsg.toNickName);
		values.put("contentType", oneMsg.contentType);
		values.put("fromAvatarURL", oneMsg.fromAvatarURL);
		values.put("toAvatarURL", oneMsg.toAvatarURL);
		values.put("rscUrl", oneMsg.rscUrl);
		Cursor c = null;
		try
		{
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        c = getIMMsgFromMID(oneMsg.getMid());
	        // An existing MID is updated in place; otherwise a new row is inserted, so MID acts as
	        // the message key.
	        if(c != null && c.moveToFirst())
	        	db.update("IMMsg", values, "MID" + "=" + oneMsg.getMid(), null);
	        else
	        	db.insert("IMMsg", "MID", values);
	        return 1;//succeed
		}
		catch (Exception e)
		{
			return -1;//failed
		} 
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
    }

	/**
	 * The returned cursor may be null and must be closed by the caller.
	 */
	private Cursor getIMMsgFromMID(long mid) {
		Cursor c = null;
		try
		{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        c = db.query("IMMsg", null, "MID" + "=" + mid, null, null, null,null);
		} catch(Exception e) {}
		return c;
	}

    private void addContentMap(ContentValues values, PiaoCircle circle) {
    	if(circle != null) {
	    	values.put("Announcement", circle.getAnnouncement());
	    	values.put("Center_latitude", circle.getCenter().latitudeE6);
	    	values.put("Center_longitude", circle.getCenter().longitudeE6);
	    	values.put("CID", circle.getCID());
	    	values.put("Date", circle.getDate());
	    	values.put("Density", circle.getDensity());
	    	values.put("FatherCID", circle.getParentCID());
	    	values.put("Manager", circle.getManagerID());	    	
	    	values.put("Rect_maxLati", circle.getOutRect().maxLatitudeE6);
	    	values.put("Rect_maxLong", circle.getOutRect().maxLongitudeE6);
	    	values.put("Rect_minLati", circle.getOutRect().minLatitudeE6);
	    	values.put("Rect_minLong", circle.getOutRect().minLongitudeE6); 
	    	// A null relation is written back as 0 on the caller's circle object, not only into
	    	// the stored values.
	    	if(circle.relationWithMe == null) circle.relationWithMe = 0;
	    	values.put("Type", circle.relationWithMe);
	    	values.put("id", circle.id);
	    	values.put("uuid", circle.uuid);
	    	values.put("managerName", circle.managerNickname);
	    	values.put("inaugurationTime", circle.inaugurationTime);
	    	values.put("iconURL", circle.iconURL);
	    	values.put("circleAttribute", circle.circleAttribute);
    	}
    }
    
    public void cleanDB()
    {
    	// Drops all four tables and creates them again empty.
    	SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    	mOpenHelper.onClean(db);
    	mOpenHelper.onCreate(db);
    }
    
    private void addContentMap(ContentValues values, NNews news) {
    	if(news != null) {
	    	values.put("Content", news.getContent());
	    	values.put("Date", news.getDate());
	    	Point pos = news.getPosition();
	    	if(pos != null) {
		    	values.put("Latitude", pos.latitudeE6);
		    	values.put("Longitude", pos.longitudeE6);
	    	}
	    	values.put("Type", news.getType());
	    	values.put("NID", news.getNnID());
	    	values.put("UID", news.getUid());
	    	// Readed = 1 marks news as unread: getUnreadedNewsByType counts rows with 1 and
	    	// setNewsReaded clears it to 0.
	    	values.put("Readed", 1);
    	}
    }
    
    /*
     *  Get Circle List of a cursor.
     */
    private short getCircleFromCursor( ArrayList<PiaoCircle> circleList, Cursor cursor){
    	
		int indexAnnouncement = cursor.getColumnIndex("Announcement");			
		int indexCenterLati   = cursor.getColumnIndex("Center_latitude");
		int indexCenterLongi  = cursor.getColumnIndex("Center_longitude");
		int indexCID 		  = cursor.getColumnIndex("CID");
		int indexDate 		  = cursor.getColumnIndex("Date");
		int indexDensity 	  = cursor.getColumnIndex("Density");
		int indexFatherCID	  = cursor.getColumnIndex("FatherCID");
		int indexManager 	  = cursor.getColumnIndex("Manager");
		int indexRectMaxLati  = cursor.getColumnIndex("Rect_maxLati");
		int indexRectMaxLongi = cursor.getColumnIndex("Rect_maxLong");
		int indexRectMinLati  = cursor.getColumnIndex("Rect_minLati");
		int indexRectMinLongi = cursor.getColumnIndex("Rect_minLong");
		int indexType 		  = cursor.getColumnIndex("Type");
		
		circleList.clear();
		// The caller must have moved the cursor to its first row; this reads getCount rows from
		// there, stepping one row at a time, and replaces whatever circleList held.
		for(int i=0; i<cursor.getCount();i++){
			
			PiaoCircle oneCircle = new PiaoCircle();
			oneCircle.setAnnouncement( cursor.getString(indexAnnouncement));
				
			Point center = new Point();
			center.longitudeE6 = (cursor.getInt(indexCenterLongi));
			center.latitudeE6 = (cursor.getInt(indexCenterLati));
			oneCircle.setCenter(center);

			oneCircle.setCID(cursor.getString(indexCID));
			oneCircle.setDate(cursor.getLong(indexDate));
			// Density comes back from its float column as text, so a stored 2 reads as "2.0".
			oneCircle.setDensity(String.valueOf(cursor.getFloat(indexDensity)));
			oneCircle.setParentCID(cursor.getString(indexFatherCID));
			oneCircle.setManagerID(cursor.getLong(indexManager));
						
			Rectangle outRect = new Rectangle();
			
			outRect.maxLatitudeE6 = (cursor.getInt(indexRectMaxLati));
			outRect.maxLongitudeE6 =  (cursor.getInt(indexRectMaxLongi));
			outRect.minLatitudeE6 =  (cursor.getInt(indexRectMinLati));
			outRect.minLongitudeE6 = (cursor.getInt(indexRectMinLongi));
			oneCircle.setOutRect(outRect);

			Integer oneType = cursor.getInt(indexType);
			oneCircle.setRelationWithMe(oneType);
			oneCircle.id = cursor.getLong(cursor.getColumnIndex("id"));
			oneCircle.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			oneCircle.managerNickname = cursor.getString(cursor.getColumnIndex("managerName"));
			oneCircle.inaugurationTime = cursor.getLong(cursor.getColumnIndex("inaugurationTime"));
			oneCircle.iconURL = cursor.getString(cursor.getColumnIndex("iconURL"));
			oneCircle.circleAttribute = cursor.getInt(cursor.getColumnIndex("circleAttribute"));
			circleList.add(oneCircle);
			cursor.move(1);
		}

    	return 1;  	
    }

	/**
	 * Fills msgList with the chat with UID, oldest first, and returns -1 when there is none;
	 * contentType, the avatar URLs and rscUrl are not read back.
	 */
	public short getIMMsgByUID(Long UID,ArrayList<IMMessage> msgList)
	{
		msgList.clear();
		Cursor c = getIMMsgByUID(UID);
		if(c != null && c.moveToFirst())
		{
			int indexContent 	  = c.getColumnIndex("content");
			int indexFromUID 	  = c.getColumnIndex("FromUID");
			int indexMID     	  = c.getColumnIndex("MID");
			int indexTimeStamp 	  = c.getColumnIndex("TimeStamp");
			int indexToUID 		  = c.getColumnIndex("ToUID");
			int indexLongitude  = c.getColumnIndex("longitude");
			int indexLatitude = c.getColumnIndex("latitude");
			int indexFromNickName = c.getColumnIndex("fromnickname");
			int indexToNickName = c.getColumnIndex("tonickname");
			for(int i=0;i<c.getCount();i++)
			{
				IMMessage oneMsg = new IMMessage();
				oneMsg.setContent(c.getString(indexContent));
				oneMsg.setFromUID(c.getLong(indexFromUID));
				oneMsg.setMid(c.getLong(indexMID));
				oneMsg.setTimeStamp(c.getLong(indexTimeStamp));
				oneMsg.setToUID(c.getLong(indexToUID));
				// The position is always set; NULL coordinate columns read as 0.
				Point onePosition = new Point();
				onePosition.longitudeE6 = c.getInt(indexLongitude);
				onePosition.latitudeE6 = c.getInt(indexLatitude);
				oneMsg.setPosition(onePosition);
				oneMsg.setFromNickName(c.getString(indexFromNickName));
				oneMsg.setToNickName(c.getString(indexToNickName));
				msgList.add(oneMsg);
				c.move(1);
			}
		}
		else
		{
			if(c != null)
			{
				c.close();
			}
			return -1;
		}
		if(c != null)
		{
			c.close();
		}
		return 1;
	}
	
	/**
	 * Returns an open cursor that the caller must close, or null on a database error.
	 */
	public Cursor getIMMsgByUID(Long UID)
	{
		Cursor c = null;
		try
		{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        c = db.query("IMMsg", null, "IMType = 0 AND ( FromUID=" + UID + " OR ToUID=" + UID + " )", null, null, null, "TimeStamp");
	        return c;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public void deleteIMMsgByUID(Long uid) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.execSQL("delete from IMMsg where IMType = 0 AND ( FromUID=" + uid + " OR ToUID=" + uid + " )");
	}
	
	public void changeLoginUser(Long uid)
    {
		// The previous user's database is closed first; with a null uid the closed helper and the
		// old mHostUID stay in place.
		if(mOpenHelper != null)
			mOpenHelper.close();
		if(uid != null)
		{
			mHostUID = uid;
			mOpenHelper = new DatabaseHelper(PiaoaoApplication.globalContext, mHostUID);
		}
    }
	
	public short logout()
	{
		try
		{
			if(mOpenHelper != null)
				mOpenHelper.close();
		}
		catch(Exception e)
		{
			
		}
		return 1;
	}	

	/**
	 * Returns the newest message of each conversation; the caller must close the cursor, and it is
	 * null on a database error.
	 */
	public Cursor getIMMsgCataList()
	{
		Cursor c = null;
		try
		{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        //获取所有聊天记录中得到最后一条聊天记录
	        c = db.rawQuery("select * from IMMsg where mid in (\tselect max(mid) from IMMsg group by fromUID+toUID order by timestamp desc) order by timestamp desc;",null);
		}
		catch (Exception e)
		{
		} 
		return c;
	}
	
	/*
	 * 
	 * add or replace oneCircle.
	 */
	public boolean addPiaoCircle(PiaoCircle oneCircle)
	{
		if(oneCircle == null)
			return false;
		long rowID = -1;
        ContentValues values = new ContentValues();
        addContentMap( values, oneCircle);
		try
		{
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        if(getPiaoCircle(oneCircle.getCID()) == null) 
	        	rowID = db.insert("Circle", "CID", values);
	        else
	        	rowID = db.update("Circle", values, "CID=?", new String[] { String.valueOf(oneCircle.getCID()) });
	        
	        // rowID holds the new row ID from the insert or the updated row count from the
	        // replace, so either succeeds with a non-negative value.
	        if(rowID>=0)
	        	return true;
	        else
	        	return false;
		}
		catch (Exception e)
		{
			return false;
		}	
	}
	

	/*
	 * Get Circle whose type is specified by int.type.
	 * If no oneCircle is specified,return null.
	 * Database error also return null.
	 */
	public  List<PiaoCircle>  getPiaoCircleList(Integer circleType)
	{
		// An empty result returns null, not an empty list.
		ArrayList<PiaoCircle> circleList = new ArrayList<PiaoCircle>();
		Cursor c = null;
		 try
		 {
		        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		        c = db.query("Circle", null, 
		        		"Type&" + circleType + "<> 0", null, null, null, "Date desc");
		        if(c != null && c.moveToFirst())
		        {
		        	getCircleFromCursor( circleList, c);
		        }
		        else
		        	return null;
		 }
		 catch ( Exception e )
		 {
			 	return null;
		 }
		 finally
		 {
		        if(c!=null) 
		        	c.close();  		 	
		 }
		 return circleList;
	}
	
	/*
	 * Get One Circle.
	 * If no oneCircle is specified,return null.
	 */
	public PiaoCircle getPiaoCircle(String CID)
	{
		Cursor c = null;
		 try
		 {
		        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		        // String.valueOf turns a null CID into the text "null", which is what is then
		        // looked up.
		        c = db.query("Circle", null, "CID=?", new String[] { String.valueOf(CID) }, null, null, null);
		        if(c != null && c.moveToFirst())
		        {
			        int indexAnnouncement = c.getColumnIndex("Announcement");		
			        int indexCenterLati   = c.getColumnIndex("Center_latitude");
			        int indexCenterLongi  = c.getColumnIndex("Center_longitude");
			        int indexCID 		  = c.getColumnIndex("CID");
			        int indexDate 		  = c.getColumnIndex("Date");
			        int indexDensity 	  = c.getColumnIndex("Density");
			        int indexFatherCID	  = c.getColumnIndex("FatherCID");
			        int indexManager 	  = c.getColumnIndex("Manager");
			        int indexRectMaxLati  = c.getColumnIndex("Rect_maxLati");
			        int indexRectMaxLongi = c.getColumnIndex("Rect_maxLong");
			        int indexRectMinLati  = c.getColumnIndex("Rect_minLati");
			        int indexRectMinLongi = c.getColumnIndex("Rect_minLong");
					int indexType 		  = c.getColumnIndex("Type");
					
					PiaoCircle oneCircle = new PiaoCircle();
					Integer oneType;
					oneCircle.setAnnouncement( c.getString(indexAnnouncement));
						
					Point center = new Point();
					center.longitudeE6 = c.getInt(indexCenterLongi);
					center.latitudeE6 = c.getInt(indexCenterLati);
					oneCircle.setCenter(center);

					oneCircle.setCID(c.getString(indexCID));
					oneCircle.setDate(c.getLong(indexDate));
					oneCircle.setDensity(String.valueOf(c.getFloat(indexDensity)));
					oneCircle.setParentCID(c.getString(indexFatherCID));
					oneCircle.setManagerID(c.getLong(indexManager));
								
					Rectangle outRect = new Rectangle();
					
					outRect.maxLatitudeE6 = c.getInt(indexRectMaxLati);
					outRect.maxLongitudeE6 = c.getInt(indexRectMaxLongi);
					outRect.minLatitudeE6 = c.getInt(indexRectMinLati);
					outRect.minLongitudeE6 = c.getInt(indexRectMinLongi);
					oneCircle.setOutRect(outRect);

					oneType = c.getInt(indexType);
					oneCircle.setRelationWithMe(oneType);
					
					oneCircle.id = c.getLong(c.getColumnIndex("id"));
					oneCircle.uuid = c.getString(c.getColumnIndex("uuid"));
					oneCircle.managerNickname = c.getString(c.getColumnIndex("managerName"));
					oneCircle.inaugurationTime = c.getLong(c.getColumnIndex("inaugurationTime"));
					oneCircle.iconURL = c.getString(c.getColumnIndex("iconURL"));
					oneCircle.circleAttribute = c.getInt(c.getColumnIndex("circleAttribute"));
					
					oneCircle.relationWithMe = oneType;
					return oneCircle;			        
		        }
		        else
		        	return null;
		 }
		 catch ( Exception e )
		 {
			 	return null;
		 }
		 finally
		 {
		        if(c!=null) 
		        	c.close();  		 	
		 }
	}
	
	/*
	 * Get the type of one Circle.
	 * If no Circle is specified,return null.
	 */
	public Integer getRelationWithCircle(String CID)
	{
		Cursor c = null;
		 try
		 {
		        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		        c = db.query("Circle", null, "CID=?", new String[] { String.valueOf(CID) }, null, null, null);
		        if(c != null && c.moveToFirst() == false)
		        {
			        return null;
		        }
		        if(c != null && c.moveToFirst())
		        {
					int indexType 		  = c.getColumnIndex("Type");
					return c.getInt(indexType);			        
		        }
		        else
		        	return null;
		 }
		 catch ( Exception e )
		 {
			 	return null;
		 }
		 finally
		 {
		        if(c!=null) 
		        	c.close();  		 	
		 }
	}
		
	/*
	 * Update the stored Circle with the values of oneCircle.
	 * Null input or database error returns false.
	 */
	public boolean updatePiaoCircle(PiaoCircle oneCircle)
	{
		if(oneCircle != null)
		{
			ContentValues values = new ContentValues();
			addContentMap( values, oneCircle);
			try
			{
		        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		        // update returns the number of changed rows, which is never negative, so this
		        // returns true even when no circle has this CID; false comes only from an
		        // exception.
		        if (db.update("Circle", values, "CID=?", new String[] { String.valueOf(oneCircle.getCID()) }) >= 0)
					return true;
		        else
		        	return false;
			}
			catch (Exception e)
			{
				return false;
			}		
		}
		else return false;
	}
		
		
	/*
	 * Update the relation of Circle represented by String circleName to relation.
	 * Database error returns false.
	 */
	public boolean updatePiaoCircleRelation(String circleName, int relation)
	{
		ContentValues values = new ContentValues();
		values.put("Type", relation);
		try
		{
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        if (db.update("Circle", values, "CID=?", new String[] { String.valueOf(circleName) }) >= 0)
				return true;
	        else
	        	return false;
		}
		catch (Exception e)
		{
			return false;
		}		
	}
	
	/*
	 * Remove Circle represented by String circleName from localStorage.
	 * Empty circleName or database error returns failed.
	 */
	public short removeCircle(String circleName)
	{
		// A null or empty circleName returns -1 without touching the database.
		if(circleName != null && circleName.length() != 0)
		{
			try
			{
		        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		        db.execSQL("delete from Circle where CID=?;", new Object[] { circleName });
		        return 1;
			}
			catch (Exception e)
			{
				return -1;
			}		
		}
		else return -1;
	}
	
	/*
	 * Add NNews instance you give.
	 * Database error or failed insertion returns -1.
	 * 
	 */
	public short addNews(NNews news)
	{
		try
		{
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();	        	       
	        ContentValues values = new ContentValues();
	        addContentMap(values, news);
	        long resultValue = db.insert("News", "Date", values);
	        
	        // insert returns the new row ID, or -1 when it fails.
	        if(resultValue > 0)
	        	return 1;
	        else
	        	return -1;
		}
		catch (Exception e)
		{
			return -1;
		}		
	}
	
	/*
	 * Remove NNews with the given date from localStorage.
	 * Database error returns failed.
	 */
	public short removeNews(Long date)
	{
		try
		{
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// Every news row with this exact Date is deleted.
			db.execSQL("delete from News where Date = " + date);
	        return 1;
		}
		catch (Exception e)
		{
			return -1;
		}		
	}
	
	public short removeOldNews(Long fromTime)
	{
		// Negative times are rejected; a null fromTime throws when unboxed here, before the try.
		if(fromTime >= 0)
		{
			try
			{
				SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		        db.execSQL("delete from News where Date <" + fromTime);
		        return 1;
			}
			catch (Exception e)
			{
				return -1;
			}	
		}
		else
			return -1;
	}
	
	/**
	 * The caller must close the returned cursor.
	 */
	public Cursor getNews(Integer  newsType)
	{
		Cursor c = null;
		try
		{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        // Type 0 means every news type; a null newsType throws inside the try and gives null.
	        if(newsType.equals(0))
		        c = db.query("News", null, null, null, null, null, "Date desc");
	        else
	        	c = db.query("News", null, "Type=" + newsType, null, null, null, "Date desc");
		}
		catch (Exception e)
		{
			return null;
		}
		return c;
	}
	
	public boolean getNewsByDate(long date) {	
		Cursor c = null;
		try
		{
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			c = db.query("News", null, "Date = " + date, null, null , null, null); 
			if(c != null && c.moveToFirst())
				return true;
			else
				return false;
		}catch (Exception e) {
			return false;
		}
		finally{
			if(c != null)
				c.close();
		}
	}

	public void setNewsReaded(Long date)
	{
		try
		{
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.execSQL("update News set Readed = 0 where Date = " + date);
		}
		catch (Exception e)
		{
		}
	}
	
	public long getLastNewsDate()
    {
    	long lastNewsDate = -1;
    	Cursor c = null;
    	try
		{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        c = db.rawQuery("select MAX(Date) from News", null);
	        if(c != null && c.moveToFirst())
	        {
		        // MAX(Date) on an empty News table still returns one row holding NULL; parsing it
		        // throws, which is caught, so the method returns -1.
		        lastNewsDate = Long.parseLong(c.getString(0));
	        }
		}
		catch (Exception e)
		{
		} 
		finally
		{
			if(c != null)
				c.close();
		}
		return lastNewsDate;
    }
	
	public int getUnreadedNewsByType(int type) {
		int unreadedNews = 0;
    	Cursor c = null;
    	try
		{
	        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
	        c = db.rawQuery("select Count(*) from News where Readed = 1 and Type = " + type , null);
	        if(c != null && c.moveToFirst())
	        {
	        	unreadedNews = c.getInt(0);
	        }
		}
		catch (Exception e)
		{
		}
		finally {
			if(c != null)
				c.close();
		}
		return unreadedNews;
	}
	
	public boolean modifyCircleNotice(String circleName, String notice){
		ContentValues values = new ContentValues();
		values.put("Announcement", notice);
		try
		{
	        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        if (db.update("Circle", values, "CID=?", new String[] { String.valueOf(circleName) }) >= 0)
				return true;
	        else
	        	return false;
		}
		catch (Exception e)
		{
			return false;
		}		
	}
    
    /**
     * Opens the database file for one host UID and holds the create, upgrade and drop steps for
     * its four tables.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context, Long hostUID)
        {
            // Each host UID gets its own database file named "MelriRelDB_" plus the UID, so UID
            // 12345 opens "MelriRelDB_12345" and switching users never mixes their messages,
            // circles or news.
            super(context, DATABASE_NAME + "_" + hostUID, null, DATABASE_VERSION);
        }
        
        @Override
		public void onCreate(SQLiteDatabase db)
        {
        	// All four tables are created when the per-user file is new; onUpgrade never runs in
        	// that case.
        	db.execSQL(IMMsgTable.getCreateStr());
        	db.execSQL(CircleTable.getCreateStr());
        	db.execSQL(NewsTable.getCreateStr());
        	db.execSQL(NewIMTagTable.getCreateStr());
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Only a database at version 10 gets the extra Circle columns; any other old version
			// goes straight to the IMMsg changes.
			if(oldVersion == 10) {
				try {
					db.execSQL("ALTER TABLE Circle add column id LONG;");
					db.execSQL("ALTER TABLE Circle add column uuid TEXT;");
					db.execSQL("ALTER TABLE Circle add column managerName TEXT;");
					db.execSQL("ALTER TABLE Circle add column inaugurationTime LONG;");
					db.execSQL("ALTER TABLE Circle add column iconURL TEXT;");
					db.execSQL("ALTER TABLE Circle add column circleAttribute INTEGER;");
				} catch (Exception e) {
				}
			}
			// These statements share one try block, so once one ALTER fails, for example because
			// the column already exists, the later ones, including creating NewIMTag, are skipped.
			try {
				db.execSQL("ALTER TABLE IMMsg add column contentType INTEGER;");
				db.execSQL("ALTER TABLE IMMsg add column fromAvatarURL TEXT;");
				db.execSQL("ALTER TABLE IMMsg add column toAvatarURL TEXT;");
				db.execSQL("ALTER TABLE IMMsg add column rscUrl TEXT;");
				db.execSQL(NewIMTagTable.getCreateStr());
			} catch (Exception e) {
			}
		}
		public void onClean(SQLiteDatabase db)
		{
            db.execSQL(IMMsgTable.getDropStr());
            db.execSQL(CircleTable.getDropStr());
            db.execSQL(NewsTable.getDropStr());
            db.execSQL(NewIMTagTable.getDropStr());
		}
    }
    
}
