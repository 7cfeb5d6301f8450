package com.welvinor.slauncher.android.util;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in the app's private files, one file a name.
 */
public class CacheDisk {
	public static void Save(Context context, String name, Serializable value) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
		try {
			out.writeObject(value);
		} finally {
			out.close();
		}
	}

	/**
	 * The object saved under name, or null when there is none.
	 */
	public static Object Load(Context context, String name) throws IOException, ClassNotFoundException {
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
		} catch (FileNotFoundException ex) {
			return null;
		}
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
