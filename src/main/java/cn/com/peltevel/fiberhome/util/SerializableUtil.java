/*
 * Writes objects to app-private files named by tag using Java serialization and reads them back,
 * and stores bitmaps the same way as PNG bytes. Failures are swallowed: a failed write gives no
 * signal, and a missing or unreadable file reads back as null.
 */
package cn.com.peltevel.fiberhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializableUtil {

	public static <T>void SerializableToLocal(String tag,Context context, T obj){
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any existing file with this tag; if the object graph is not
			// Serializable, writeObject throws and the exception is dropped.
			fos = context.openFileOutput(tag, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(obj);
			os.close();
			
		} catch (Exception e) {
			
		} finally {
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { }
			}
		}
	}
	
	public static <T> T SerializableFromLocal(String tag, Context context, Class<T> obj) {
		T result = null;
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(tag);
			ObjectInputStream is = new ObjectInputStream(fis);
			// Unchecked cast: the Class argument is not used, so a stored object of another type
			// fails only with ClassCastException where the caller assigns it.
			result = (T) is.readObject();
		} catch (Exception e) {

		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e) { }
			}
		}

		return result;
	}
	
	public static void SerializableBimmapToLocal(String tag, Context context, Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// PNG is lossless, so the quality value 0 is ignored and the full image is kept.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		
		SerializableToLocal(tag, context, baos.toByteArray());
	}
	
	/**
	 * Takes context before tag, the reverse of the save method; returns null when no file exists,
	 * it cannot be read, or the bytes do not decode.
	 */
	public static Bitmap SerializableBimmapFromLocal(Context context,String tag)
	{
		 byte[] data = SerializableFromLocal(tag, context, byte[].class);
		 if(data != null){
			 return BitmapFactory.decodeByteArray(data, 0, data.length);   
		 }
		 return null;
	}
}
