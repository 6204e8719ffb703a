/*
 * Turns a JSON reply of the form {"success": bool, "printers": [{"id", "displayName",
 * "connectionStatus", ...}]} into an array of CloudPrinter objects, each holding those three
 * strings. createArrayFromJson reads the outer object and hands each printer object to
 * createFromJson.
 */
package com.zenvetia.snap2pdf.printer;

import android.util.JsonReader;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

public class CloudPrinter {
	
   private String mCloudPrinterId;
   private String mDisplayName;
   private String mConnectionStatus;
   
   public String getCloudPrinterId() {
	   return mCloudPrinterId;
   }
   public String getDisplayName() {
	    return mDisplayName;
	}
	public String getConnectionStatus() {
		return mConnectionStatus;
	}
	@Override
	public String toString() {
		return String.format("%s {%s)", mDisplayName, mConnectionStatus);
	}

   
   /**
    * Consumes exactly one object. Names match case-insensitively, unknown fields are skipped, and
    * any field missing from the object stays null.
    */
   private static CloudPrinter createFromJson(JsonReader jsonReader) throws Exception {
	   CloudPrinter printer = new CloudPrinter();
	   jsonReader.beginObject();
	   while(jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			if ("id".equalsIgnoreCase(name)) {
				printer.mCloudPrinterId = jsonReader.nextString();
			} else if ("displayName".equalsIgnoreCase(name)) {
				printer.mDisplayName = jsonReader.nextString();
			} else if ("connectionStatus".equalsIgnoreCase(name)) {
				printer.mConnectionStatus = jsonReader.nextString();
			}  else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
		return printer;
   }
   
   public static CloudPrinter[] createArrayFromJson(BufferedReader bufferedReader) {
		List<CloudPrinter> list = new ArrayList<CloudPrinter>();
		JsonReader jsonReader = null;
		try {
			jsonReader = new JsonReader(bufferedReader);
			jsonReader.beginObject();
			Boolean success = false; 
			// Only the first name is checked for "success". If another field comes first, its
			// value is never read, success stays false, and the result is an empty array.
			String name = jsonReader.nextName();
			if ("success".equalsIgnoreCase(name)) {
				success=jsonReader.nextBoolean();
			}
			if ( success ) {
				while (jsonReader.hasNext()) {
					String name2 = jsonReader.nextName();
					if ("printers".equalsIgnoreCase(name2)) {
					    jsonReader.beginArray();
					    while(jsonReader.hasNext()) {
					    	CloudPrinter printer = CloudPrinter.createFromJson(jsonReader);
					    	list.add(printer);
					    }
						jsonReader.endArray();
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
			}
		} catch (Exception e) {
			// Any parse error is printed and swallowed, so the caller gets whatever printers were
			// parsed before the failure, possibly none.
			e.printStackTrace();
		} finally {
			try {
				// Closing the JsonReader also closes the BufferedReader passed in.
				if (jsonReader != null) jsonReader.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		CloudPrinter[] collection = list.toArray(new CloudPrinter[] {}); 
		return collection;
   }
}
