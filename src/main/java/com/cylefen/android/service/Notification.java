/*
 * Models one item parsed from a JSON object, with enums that map its integer codes for kind, file
 * type and document type to constants. The string constructor reads every field and swallows parse
 * errors, so a bad key leaves the fields after it at their defaults; arrayFromJSON applies that
 * constructor to each array element. JSONString writes a smaller subset back out, using enum
 * ordinals that fromInt can reverse. equals identifies an item by ObjectID and DataTable, and
 * getDefaultImageID picks a placeholder drawable from the type fields.
 */
package com.cylefen.android.service;

import com.cylefen.android.JSONObjectExt;
import com.versico.android.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Serializable{
	
	/**
	 * A fixed UID stops Java serialization from deriving one from the class shape, so adding or
	 * removing fields does not by itself reject stored instances.
	 */
	private static final long serialVersionUID = 117089840843973749L;
	
	public enum Notification_Type
	{
		Notification_Type_None,
		Notification_Type_News,
		Notification_Type_Collection,
		Notification_Type_Favorite,
		Notification_Type_SubmittalWizard,
		Notification_Type_Learn,
		Notification_Type_Details,
		Notification_Type_Update,
		Notification_Type_Help;
		
		/**
		 * Holds a copy of values() that is filled on the first fromInt call, because values()
		 * returns a new array each time.
		 */
		private static Notification_Type[] values = null;		
		
		public static Notification_Type fromInt(int i) {
	        if(values == null) {
	            values = Notification_Type.values();
	        }
	        // Codes at or past the constant count map to None: with nine constants, fromInt(8) is
	        // Help and fromInt(9) is None.
	        return values.length > i ?  values[i] : Notification_Type_None;
	    }

	    /**
	     * Returns display labels; Update and Help have no case and fall to the default, which
	     * returns the constant name, such as "Notification_Type_Update".
	     */
	    @Override
	    public String toString() {
	        switch (this) {
	        case Notification_Type_None: return "None";
	        case Notification_Type_News: return "News";
	        case Notification_Type_Collection: return "Collection";
	        case Notification_Type_Favorite: return "Favorite";
	        case Notification_Type_SubmittalWizard: return "Bid Package";
	        case Notification_Type_Learn: return "Learn";
	        case Notification_Type_Details: return "Details";
	        default: return super.toString();
	        }
	    }
	    
	}
	
	
	public enum Notification_File_Type{
		Notification_File_Type_None,
		Notification_File_Type_YouTube,
		Notification_File_Type_Video,
		Notification_File_Type_Flicker,
		Notification_File_Type_PDF,
		Notification_File_Type_Course,
		Notification_File_Type_Link,
		Notification_File_Type_Content,
		;

		private static Notification_File_Type[] values = null;
		
		public static Notification_File_Type fromInt(int i) {
	        if(values == null) {
	            values = Notification_File_Type.values();
	        }
	        // Codes at or past the enum size (a newer server) map to None, as in Notification_Type.
	        return values.length > i ? values[i] : Notification_File_Type_None;
	    }
	}
	
	public enum Notification_Document_Type{
		Notification_Document_Type_Post,
		Notification_Document_Type_Document,
		Notification_Document_Type_Media,
		Notification_Document_Type_Anouncement,
		Notification_Document_Type_Collection,
	;

		private static Notification_Document_Type[] values = null;
		
		public static Notification_Document_Type fromInt(int i) {
	        if(values == null) {
	            values = Notification_Document_Type.values();
	        }
	        // Codes at or past the enum size map to Post, the code Preferences reads when none is
	        // stored.
	        return values.length > i ? values[i] : Notification_Document_Type_Post;
	    }

	    @Override
	    public String toString() {
	        switch (this) {
	        case Notification_Document_Type_Post: return "Post";
	        case Notification_Document_Type_Document: return "Document";
	        case Notification_Document_Type_Media: return "Media";
	        case Notification_Document_Type_Anouncement: return "Anouncement";
	        case Notification_Document_Type_Collection: return "Collection";
	        default: return super.toString();
	        }
	    }
	};

	public int ObjectID;
	public String Category;
	public Notification_Type Type;
	public Notification_Type OriginalType;
	public Notification_Document_Type Document_Type;
	public String SubDocType;
	public String Title;			
	public String Description;		
	public String DescriptionNoHtml;
	public String ImageUrl;			
	public String ImageUrl2x;		
	public String Link;				
	public Boolean SubscribedNotification;
	public String DataTable;
	public String FileUrl;	
	public Notification_File_Type FileType;

	/**
	 * Updated is the last field the string constructor parses, so any earlier parse failure leaves
	 * it null.
	 */
	public Date Updated;	
	public boolean Viewed;			
	public String SubType;	
	public int DocType;
	public int zOrder;


	/**
	 * The string constructor sets this to null, and nothing in this class fills it.
	 */
	public ArrayList<Notification> relatedItems;

	public Notification(){

	}

	/**
	 * Reads the keys in this order and stops at the first one that fails, because the catch simply
	 * ends the constructor; fields after the failing key keep null, 0 or false, and the partly
	 * filled object is still created.
	 */
	public Notification(String json){
		
		try 
		{
			JSONObjectExt jObject = new JSONObjectExt(json);

			ObjectID = jObject.getInt("ObjectID");
			Type = Notification_Type.fromInt(jObject.getInt("Type"));
			OriginalType = Notification_Type.fromInt(jObject.getInt("OriginalType"));
			Document_Type = Notification_Document_Type.fromInt(jObject.getInt("Document_Type"));
			SubDocType = jObject.getString("SubDocType");
			Title = jObject.getString("Title");
			Category = jObject.getString("Category");
			Description = jObject.getString("Description");	
			DescriptionNoHtml = jObject.getString("DescriptionNoHtml");

			ImageUrl = jObject.getString("ImageUrl");			
			ImageUrl2x = jObject.getString("ImageUrl2x");		
			Link = jObject.getString("Link");	
			
			relatedItems = null;

			SubscribedNotification = jObject.getBoolean("SubscribedNotification");
			DataTable = jObject.getString("DataTable");
			
			FileUrl = jObject.getString("FileUrl");
			FileType = Notification_File_Type.fromInt(jObject.getInt("FileType"));
			zOrder = jObject.getInt("zOrder");

			SubType = jObject.getString("SubType");

			DocType = jObject.getInt("DocType");
			
			Viewed = jObject.getBoolean("Viewed");

			String updated = jObject.getString("Updated");

			// date comes as "(millis-offset)"; the offset is subtracted from the millis
			String[] timeSegments= updated.substring(updated.indexOf("(") +1, updated.indexOf(")")).split("-");
			// Worked example: "(1000000000000-0500)" splits into "1000000000000" and "0500", so
			// the offset is 500*360000/10 = 18,000,000 ms (five hours) and Updated becomes
			// Date(999982000000).
			long timeZoneOffSet =Long.valueOf(timeSegments[1])*360000/10;
			long millis = Long.valueOf(timeSegments[0]);
			Updated = new Date(millis - timeZoneOffSet);

		} 
		catch (JSONException  |NumberFormatException e) {

		}
	}
	
	/**
	 * Writes only the identity, type codes, title, category, link, subscription, DataTable, file
	 * type and zOrder, so the output lacks keys the string constructor reads, such as
	 * OriginalType.
	 */
	public String JSONString(){
		
		JSONObject json = new JSONObject();
		try
		{
			json.put("ObjectID", ObjectID);
			// Enum ordinals are written so that fromInt on the reading side maps them back to the
			// same constants.
			json.put("Type", Type.ordinal());
			json.put("Document_Type", Document_Type.ordinal());
			try {
				// Title is URL-encoded as UTF-8, so "A & B" is stored as "A+%26+B".
				json.put("Title", URLEncoder.encode(Title,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				
			}
			if(Category !=null)
				json.put("Category", Category);
			json.put("Link", Link);
			json.put("SubscribedNotification", SubscribedNotification);
			json.put("DataTable", DataTable);
			json.put("FileType", FileType.ordinal());
			json.put("zOrder", zOrder);			
		}
		catch (JSONException e)
	    {
	    	
	    }
		return json.toString();
	}

	/**
	 * Two items are equal when their ObjectID and DataTable match; the exact-class check makes
	 * every other class, subclasses included, compare unequal.
	 */
	@Override
	public boolean equals(Object o){
		boolean rtn = false;
		if(o.getClass() == Notification.class){
			Notification n = (Notification) o;
			rtn = n.ObjectID == this.ObjectID && n.DataTable.equals(this.DataTable);
		}
		return rtn;
	}
	
	/**
	 * Each element is turned back into text and parsed by the string constructor, so any error
	 * that constructor catches leaves a partly filled Notification in the list instead of ending
	 * the loop; if the array text itself fails to parse, the returned list is empty.
	 */
	public static ArrayList<Notification> arrayFromJSON(String json){
		ArrayList<Notification> rtn = new ArrayList<Notification>();
		try 
		{
			JSONArray jArray = new JSONArray(json);
			for (int i = 0; i < jArray.length(); i++) {
				rtn.add(new Notification(jArray.get(i).toString()));

			}

		} 
		catch (JSONException | NullPointerException e) 
		{

		}

		return rtn;
	}

	/**
	 * Chooses a placeholder drawable, starting from defaultcontent: OriginalType is used instead
	 * of Type unless it is null or None, and the None kind falls back to FileType. Example: Type
	 * News with OriginalType None gives defaultnews.
	 */
	public int getDefaultImageID(){
		
		int rtn = R.drawable.defaultcontent;
		
		Notification_Type t = Type;
		if(OriginalType != null && OriginalType != Notification_Type.Notification_Type_None)
			t = OriginalType;
		switch(t){
		case Notification_Type_None: 
			// A null FileType skips the inner switch and keeps defaultcontent.
			if(FileType != null)
			switch(FileType){
			case Notification_File_Type_Content:
				rtn = R.drawable.defaultpage;
				break;
			case Notification_File_Type_Flicker:
				rtn = R.drawable.defaultgallery;
				break;
			case Notification_File_Type_Link:
				rtn = R.drawable.defaultlinks;
				break;
			case Notification_File_Type_PDF:
				rtn = R.drawable.defaultdocument;
				break;
			case Notification_File_Type_Video:
				rtn = R.drawable.defaultmedia;
				break;
			case Notification_File_Type_YouTube:
				rtn = R.drawable.defaultmedia;
				break;
			case Notification_File_Type_Course:
				rtn = R.drawable.defaultelearning;
				break;
			case Notification_File_Type_None:
				rtn = R.drawable.defaultcontent;
				break;
			default:
				break;
			}
			break;
			case Notification_Type_News: 
				rtn = R.drawable.defaultnews;
				break;
				case Notification_Type_Collection: 
					// A FileUrl holding the text "True" selects defaultcollections, and any other
					// text selects defaultcollections_private.
					rtn = FileUrl.equals("True")? R.drawable.defaultcollections: R.drawable.defaultcollections_private;
					break;
				case Notification_Type_Favorite: 
					rtn =R.drawable.defaultdocument;
					break;
				case Notification_Type_SubmittalWizard: 
					rtn =R. drawable.defaultmedia;
					break;
				case Notification_Type_Learn: 
					rtn =R.drawable.defaultmedia;
					break;
				// Details, Update and Help keep the defaultcontent starting value.
				case Notification_Type_Details:
					
					break;
		case Notification_Type_Update:
			break;
		case Notification_Type_Help:
			break;
		default:
			break;
		}
		return rtn;
	}
}
