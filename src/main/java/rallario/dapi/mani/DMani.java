/*
 * Keeps a local SQLite copy of a remote content manifest current and reads JSON records from it.
 * executeTask asks the server for the current version and file path and compares them with the
 * pair stored in preferences. When they differ, the DB is missing or a redownload flag is set, it
 * downloads the ZIP, unzips it into the DB file, records the new pair and deletes the ZIP. Files
 * live in an app-private "manifest" directory or, given a directory name, under external storage.
 * Instances open that DB, and failed lookups set the flag that makes the next executeTask download
 * again.
 */
package rallario.dapi.mani;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.cytelix.android.debug.SCLog;
import com.cytelix.android.pref.SCPref;
import com.cytelix.android.query.SCJSON;
import com.cytelix.android.task.SCDialogTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rallario.dapi.R;
import rallario.dapi.glob.DPFlag;
import rallario.dapi.glob.DPMani;
import rallario.dapi.query.DErrorCode;
import rallario.dapi.query.DQuery;

public class DMani
{
	public static final String TAG = "DMani";
	
	public static final String FILENAME = "manifest.db";
	public static final String FILENAME_ZIPPED = "manifest.zip";
	public static File getFile(Context inContext)
	{
		// Both internal paths share the app-private "manifest" directory, opened with mode 0
		// (private).
		File dir = inContext.getDir("manifest", 0);
		return new File(dir, FILENAME);
	}
	public static String getAbsolutePath(Context inContext)
	{
		File file = getFile(inContext);
		return file.getAbsolutePath();
	}
	public static File getZippedFile(Context inContext)
	{
		File dir = inContext.getDir("manifest", 0);
		return new File(dir, FILENAME_ZIPPED);
	}
	public static String getZippedAbsolutePath(Context inContext)
	{
		File file = getZippedFile(inContext);
		return file.getAbsolutePath();
	}
	private static File getSDFile(String inDir, String inFileName)
	{
		File root = Environment.getExternalStorageDirectory();
		// Builds <external root>/<inDir> and creates missing directories on each call, so even the
		// path getters touch storage.
		File dir = new File(root.getAbsolutePath() + '/' + inDir);
		dir.mkdirs();
		return new File(dir, inFileName);
	}
	public static File getSDFile(String inDir)
	{
		return getSDFile(inDir, FILENAME);
	}
	public static File getSDZippedFile(String inDir)
	{
		return getSDFile(inDir, FILENAME_ZIPPED);
	}
	public static String getSDAbsolutePath(String inDir)
	{
		File file = getSDFile(inDir);
		return file.getAbsolutePath();
	}
	public static String getSDZippedAbsolutePath(String inDir)
	{
		File file = getSDZippedFile(inDir);
		return file.getAbsolutePath();
	}
	/**
	 * A null directory name means internal storage; every method taking inSDCardDir treats any
	 * non-null value as a directory under external storage.
	 */
	public static final String SAVETO_INTERNALMEMORY = null;
	public static boolean saveToInternal(String inSDCardDir)
	{
		return inSDCardDir == SAVETO_INTERNALMEMORY;
	}
	
	/**
	 * Version and file path pair that identifies one manifest; two infos are equal only when both
	 * strings match, which is how a server change is detected.
	 */
	private static class DManiInfo
	{
		public final String _version;
		public final String _filename;

		public DManiInfo(String inVersion, String inFilename)
		{
			_version = inVersion;
			_filename = inFilename;
		}
		public DManiInfo(Context inContext)
		{
			// Reads the pair last stored by updateVer; before any successful update both are empty
			// strings, so a real server pair compares as different.
			_version = SCPref.with(inContext).pref(DPMani.MANI_VERSION).getString("");
			_filename = SCPref.with(inContext).pref(DPMani.MANI_FILENAME).getString("");
		}
		@Override
		public boolean equals(Object inManiInfo)
		{
			return inManiInfo instanceof DManiInfo &&
			
					_version.equals(((DManiInfo)inManiInfo)._version) &&
					
					_filename.equals(((DManiInfo)inManiInfo)._filename);
		}
	}

	// Don't forget to compare with the already stored maniVer
	private static DManiInfo downloadLatestManiInfo(Context inContext)
	{
		// Stays null on any failure: an error code, a missing Response or mobileWorldContentPaths
		// object, or a version or path that ifNullLog flags.
		DManiInfo maniInfo = null;
		
		JSONObject jResult = DQuery.jQueryMani(inContext);
		if(DErrorCode.checkErrorCodeForSuccess(jResult, TAG, inContext))
		{
			// Get response object
			try { jResult = jResult.getJSONObject("Response"); }
			catch(Exception e) { Log.e(TAG, "JSON Error of some sort getting response.", e); return maniInfo; }
			
			// Get manifest version
			String version = SCJSON.getString(jResult, "version", TAG);
			
			// Get mobile world content paths object
			JSONObject jMWCPStrings;
			try { jMWCPStrings = jResult.getJSONObject("mobileWorldContentPaths"); }
			catch(Exception e) { Log.e(TAG, "JSON Error of some sort getting mobileWorldContentPaths.", e); return maniInfo; }
			
			// Get filename from mobile world content paths object
			String filename = SCJSON.getString(jMWCPStrings, "en", TAG);
			
			if(!SCLog.e.ifNullLog(TAG, "DMani.downloadLatestManiInfo", "maniVer", version, "maniFilename", filename))
				maniInfo = new DManiInfo(version, filename);
		}
		return maniInfo;
	}
	// Call downloadLatestManiInfo() before calling this using the provided ManiInfo
	private static boolean downloadManiZip(Context inContext, String inSDCardDir, DManiInfo inManiInfo)
	{
		boolean success = false;
		
		String dst;
		if(saveToInternal(inSDCardDir))
			dst = getZippedAbsolutePath(inContext);
		else
			dst = getSDZippedAbsolutePath(inSDCardDir);
		
		if(!SCLog.e.ifNullLog(TAG, "DMani.downloadManiZip", "inManiInfo", inManiInfo))
		{
			String urlStr = DQuery.getHost() + inManiInfo._filename;
			InputStream input = null;
			OutputStream output = null;
			try
			{
				URL url = new URL(urlStr);
	             URLConnection conn = url.openConnection();
	             conn.connect();
	             
	             // The logged length is -1 when the server sends none. The data is read through the
	             // same connection.
	             int lenghtOfFile = conn.getContentLength();
	             Log.i(TAG, "Downloading manifest, size: " + Integer.toString(lenghtOfFile));
	             
	             input = new BufferedInputStream(conn.getInputStream());
	             output = new FileOutputStream(dst);
	             
	             // Copies up to 1024 bytes per read until read returns -1 at end of stream, so
	             // files of any size pass through a fixed buffer.
	             byte data[] = new byte[1024];
	             int count;
	             while((count = input.read(data)) != -1)
	                 output.write(data, 0, count);

	             output.flush();
	             output.close();
	             input.close();
	             Log.i(TAG, "Manifest downloaded successfully");
	             // Success is set only after the whole body is written and both streams closed; an
	             // IOException leaves it false and may leave a partial ZIP at dst.
	             success = true;
			}
			catch(IOException e) { Log.e(TAG, "IOException while downloading manifest", e); }		
			finally
			{
				// Closes what a failed download left open; closing again after success is harmless
				try
				{
					if(output != null) output.close();
					if(input != null) input.close();
				}
				catch(IOException e) { Log.e(TAG, "Error closing the streams during manifest download", e); }
			}
		}
		
		return success;
	}
	
	// returns true if actual DB SQL file exists
	public static boolean doesDBFileExist(Context inContext, String inSDCardDir)
	{
		return (saveToInternal(inSDCardDir) ? getFile(inContext) : getSDFile(inSDCardDir)).exists();
	}
	// returns null if no manifest info was provided
	// returns true if the provided manifest info differs from the stored one
	// returns false if it matches the stored one
	private static Boolean checkIfNewerManiVer(Context inContext, DManiInfo inManiInfo)
	{
		Boolean newerManiVer = null;
		
		if(!SCLog.e.ifNullLog(TAG, "DMani.downloadLatestManiVer", "inManiInfo", inManiInfo))
		{
			// check maniVerNew against maniVerOld
			DManiInfo oldManiInfo = new DManiInfo(inContext);
			Log.i(TAG, "ManiVerOld: " + '[' + oldManiInfo._version + ']');
			Log.i(TAG, "ManiVerNew: " + '[' + inManiInfo._version + ']');
			Log.i(TAG, "ManiFileOld: " + '[' + oldManiInfo._filename + ']');
			Log.i(TAG, "ManiFileNew: " + '[' + inManiInfo._filename + ']');
			
			// Any difference in version or filename counts as newer, including a change back to an
			// older version.
			newerManiVer = !inManiInfo.equals(oldManiInfo);
		}
		return newerManiVer;
	}
	// call after successful extraction
	private static void updateVer(Context inContext, DManiInfo inManiInfo)
	{
		// Called only after extraction succeeds, so a failed download or unzip keeps the old pair
		// and the next run tries again.
		SCPref.with(inContext).pref(DPMani.MANI_VERSION).putString(inManiInfo._version);
		SCPref.with(inContext).pref(DPMani.MANI_FILENAME).putString(inManiInfo._filename);
	}
	
	// Unzips the downloaded manifest ZIP into the DB file
	// returns false if unzipping or closing the streams failed
	public static boolean extractManiZip(Context inContext, String inSDCardDir)
	{
		boolean success = true;

		FileInputStream fileIn = null;
		ZipInputStream zipIn = null;
		BufferedInputStream bufIn = null;
		FileOutputStream fileOut = null;
		BufferedOutputStream bufOut = null;
		
		try
		{
			String src;
			if(saveToInternal(inSDCardDir))
				src = getZippedAbsolutePath(inContext);
			else
				src = getSDZippedAbsolutePath(inSDCardDir);
			
			String dst;
			if(saveToInternal(inSDCardDir))
				dst = getAbsolutePath(inContext);
			else
				dst = getSDAbsolutePath(inSDCardDir);
			
			fileIn = new FileInputStream(src);
			zipIn = new ZipInputStream(fileIn);
			bufIn = new BufferedInputStream(zipIn);
			fileOut = new FileOutputStream(dst);
			bufOut = new BufferedOutputStream(fileOut);
			
			// Only the first ZIP entry is read; zipIn reports end of stream at the end of that
			// entry, so later entries are ignored.
			zipIn.getNextEntry();
			
			int n;
			byte[] buff = new byte[1024];
			
			// The test accepts a 0-byte read, which writes nothing, and stops at -1.
			while((n = bufIn.read(buff, 0, 1024)) >= 0)
			{
				bufOut.write(buff, 0, n);
			}
			zipIn.closeEntry();
		}
		catch(FileNotFoundException e)
		{
			success = false;
			Log.e(TAG, "File not found during manifest unzip", e);
		}
		catch(IOException e)
		{
			success = false;
			Log.e(TAG, "IOException during manifest unzip", e);
		}
		finally
		{
			try
			{
				// Inputs close from the outer wrapper inward, then outputs; closing bufOut first
				// flushes its buffered bytes into fileOut, which would fail if fileOut were
				// already closed.
				if(bufIn != null) bufIn.close();
				if(zipIn != null) zipIn.close();
				if(fileIn != null) fileIn.close();
				if(bufOut != null) bufOut.close();
				if(fileOut != null) fileOut.close();
			}
			catch(IOException e)
			{
				// A close failure also marks the extraction failed, since the last buffered bytes
				// may not have reached the file.
				success = false;
				Log.e(TAG, "Error closing the streams during Manifest unzip", e);
			}
		}
		
		return success;
	}
	// Returns false if failed to delete the zipped manifest file
	public static boolean deleteZip(Context inContext, String inSDCardDir)
	{
		// executeTask ignores this result, so a leftover ZIP does not change the reported outcome.
		return (saveToInternal(inSDCardDir) ? getZippedFile(inContext) : getSDZippedFile(inSDCardDir)).delete();
	}
	
	public static <
			Task extends SCDialogTask<String, Integer, Boolean>> Boolean executeTask(
					Context inContext, 
					String inSDCardDir,
					Task inTask)
	{
		// Returns true when a new DB was installed, false when the local copy is current, and null
		// when server info could not be obtained or the download or unzip failed.
		Boolean result = null;
		
		// Step 1: Query the latest manifest version and destination filename
		if(inTask != null) inTask.doProgress(R.string.task_message_mani_check);
		DManiInfo maniInfo = downloadLatestManiInfo(inContext);
		Boolean maniVerNew = checkIfNewerManiVer(inContext, maniInfo);

		if(maniVerNew != null)
		{
			boolean dbFileExists = doesDBFileExist(inContext, inSDCardDir);
			Log.i(TAG, "Mani Database file does " + (dbFileExists ? "" : "not ") + "exist");
			Log.i(TAG, "NewerVer == " + (maniVerNew ? "true" : "false"));
			
			// requestedRedownload comes from the flag that query and jQuery set after a failed
			// lookup; when true it forces a download even with an unchanged version.
			boolean requestedRedownload =
					SCPref.with(inContext).pref(DPFlag.FLAG_REDOWNLOAD_MANIFEST).compareAndSet(true, false, true);
			// Step 2: compare versions stored locally and remotely
			// If no new version and the db file exists, exit early
			if(requestedRedownload || maniVerNew || !dbFileExists)
			{
				// Step 3: Download newest version of manifest
				if(inTask != null) inTask.doProgress(R.string.task_message_mani_download);
				// maniInfo is non-null here, since a null one would have made maniVerNew null.
				boolean maniZipDownloaded = downloadManiZip(inContext, inSDCardDir, maniInfo);
				
				if(maniZipDownloaded)
				{
					// Step 4: Unzip the downloaded manifest
					if(inTask != null) inTask.doProgress(R.string.task_message_mani_unzipping);
					boolean dbFileFound = extractManiZip(inContext, inSDCardDir);
					
					if(dbFileFound)
					{
						// The pair is stored before the ZIP is deleted and only after extraction,
						// so stored version and DB file stay in step.
						updateVer(inContext, maniInfo);
						// Step 5: Delete the ZIP
						deleteZip(inContext, inSDCardDir);
						
						result = true;
					}
				}
			}
			else if(!requestedRedownload && !maniVerNew && dbFileExists)
			{
				result = false;
			}
		}
		
		return result;
	}
	public static Boolean executeTask(Context inContext, String inSDCardDir)
	{
		return executeTask(inContext, inSDCardDir, null);
	}
	public static Boolean executeTask(Context inContext)
	{
		return executeTask(inContext, SAVETO_INTERNALMEMORY);
	}

	private final Context _context;
	private final SQLiteDatabase _db;
	/**
	 * Opens the DB at the chosen location, creating an empty one if none exists; lookups on such
	 * an empty DB fail and set the redownload flag.
	 */
	public DMani(Context inContext, String inSDCardDir)
	{
		_context = inContext;
		File dbFile =
				inSDCardDir == SAVETO_INTERNALMEMORY ? getFile(_context) : getSDFile(inSDCardDir);

		_db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
	}
	
	public DMani(Context inContext)
	{
		this(inContext, SAVETO_INTERNALMEMORY);
	}
	
	public SQLiteDatabase getDB() { return _db; }
	
	public String query(DManiTable inTable, String inHash)
	{
		String result = null;
		Cursor c = null;
		try
		{
			// getSQL builds the full statement for the given hash; only the first column of the
			// first row is returned.
			c = _db.rawQuery(inTable.getSQL(inHash), null);
			c.moveToFirst();
			// With no matching row getString throws, so a missing key, like any SQL error, returns
			// null and sets the redownload flag.
			result = c.getString(0);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Exception occurred when running query on: " + inTable.getTableName() + ", Hash: " + inHash, e);
			SCPref.with(_context).pref(DPFlag.FLAG_REDOWNLOAD_MANIFEST).putBoolean(true);
		}
		finally
		{
			if(c != null) c.close();
		}
		return result;
	}

	public JSONObject jQuery(DManiTable inTable, String inID)
	{
		// Returns null on every failure, whether the lookup found nothing or the stored text is
		// not valid JSON, and both cases set the redownload flag.
		JSONObject result = null;
		
		try
		{
			String query = query(inTable, inID);
			if(query == null)
			{
				Log.e(TAG, "The query was null when running jQuery on: " + inTable.getTableName() + ", ID: " + inID);
				SCPref.with(_context).pref(DPFlag.FLAG_REDOWNLOAD_MANIFEST).putBoolean(true);
			}
			else
				result = new JSONObject(query(inTable, inID));
		}
		catch(JSONException e)
		{
			Log.e(TAG, "JSONException when running jQuery on: " + inTable.getTableName() + ", ID: " + inID, e);
			SCPref.with(_context).pref(DPFlag.FLAG_REDOWNLOAD_MANIFEST).putBoolean(true);
		}
		
		return result;
	}

	public void dropAllTablesExcept(DManiTable... inTablesToKeep)
	{
		Log.i(TAG, "DropAllExcept Start");
		
		// With no tables given the DB is left untouched rather than emptied.
		if(inTablesToKeep.length == 0)
			Log.i(TAG, "DropAllExcept No tables to keep, so not dropping anything");
		else
		{
			Log.i(TAG, "DropAllExcept Building table name table...");
			
			// Save the table names in a list
			ArrayList<String> tableNames = new ArrayList<String>();
			Cursor cursor = null;
			try
			{
				cursor = _db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
				if(cursor.moveToFirst())
				{
					while(!cursor.isAfterLast())
					{
						String tableName = cursor.getString(0);
						tableNames.add(tableName);
						Log.i(TAG, "DropAllExcept    " + tableName + " added to list");
						cursor.moveToNext();
					}
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "Exception occurred when trying to get a list of table names", e);
				// If listing fails the list is reset to empty, so no table is dropped, though
				// VACUUM still runs.
				tableNames = new ArrayList<String>();
			}
			finally
			{
				if(cursor != null)
					cursor.close();
			}
			
			Log.i(TAG, "DropAllExcept Removing tables we're keeping...");
			
			// Remove the table names we're keeping
			for(DManiTable t : inTablesToKeep)
			{
				tableNames.remove(t.getTableName());
			}
			// Don't forget to remove android metadata
			tableNames.remove("android_metadata");
			
			Log.i(TAG, "DropAllExcept Dropping tables...");
			// Drop the actual tables
			for(String s : tableNames)
			{
				_db.execSQL("DROP TABLE IF EXISTS " + s + ";");
				Log.i(TAG, "DropAllExcept    Table " + s + " dropped");
			}
			
			Log.i(TAG, "DropAllExcept Beginning VACUUM...");
			// VACUUM rebuilds the file so the space of the dropped tables is given back to
			// storage.
			_db.execSQL("VACUUM");
			Log.i(TAG, "DropAllExcept Finished!");
		}
	}

	public void close()
	{
		// Each instance owns its open DB; after close, the handle returned by getDB can no longer
		// run queries.
		_db.close();
	}
}
