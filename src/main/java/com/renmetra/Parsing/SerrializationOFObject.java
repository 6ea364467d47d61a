package com.renmetra.Parsing;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 
  * This Class is for Serialization of Json objects.
 */
public class SerrializationOFObject {

	/**
	 * This function is used for serializing the json data.
	 */
	public boolean SaveCompleteObject(Object object, String fileName,
			Context context) {
		// Writes into the app's private files with MODE_PRIVATE, replacing any file of the same
		// name. Returns false on any failure.
		boolean retValue = false;

		try {
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(object);
			os.close();
			retValue = true;
		} catch (Exception e) {
			e.getMessage();
		}
		return retValue;

	}

	/**
	 * This function is used for de-serializing the json data.
	 */
	public Object ReadingObject(String fileName, Context context) {

		// Returns null when the file is missing or cannot be read, which callers treat as a cache
		// miss.
		Object returnValue = null;
		try {
			FileInputStream fis = context.openFileInput(fileName);
			ObjectInputStream is = new ObjectInputStream(fis);
			returnValue = is.readObject();
			is.close();
		} catch (Exception e) {
			e.getMessage();
		}
		return returnValue;
	}

}
