/*
 * Keeps the saved remote computers both in a static in-memory list and in a local SQLite table,
 * and keeps app-wide options in SharedPreferences. loadComputerList first creates or widens the
 * table, then rebuilds the list from it in name order. Insert and delete write to the table and
 * then change the list to match. Computers found by native search or roster data are added as
 * temporary entries unless their pincode or comuuid is already listed, and clearTemporaryComputer
 * removes them again. All state is static and the list starts empty, so lookups only see computers
 * after loadComputerList has run; passwords pass through CrazyRemoteUtil encryption on write and
 * decryption on read.
 */
package com.velronor.crazyremote;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.velronor.crazyremote.entity.ComputerConnectionInfo;
import com.velronor.crazyremote.jni.CrazyRemoteNative;
import com.velronor.crazyremote.jni.RosterData;
import com.velronor.crazyremote.jni.SearchedComputerInfo;

import java.util.UUID;
import java.util.Vector;

public class PersistentDataManager {
	/**
	 * Filled by loadComputerList in name order, but insertComputerInfo appends at the end, so
	 * later additions stay unsorted until the next load; positions given to getComputerInfo(int)
	 * refer to this current order.
	 */
	private static Vector<ComputerConnectionInfo> mComputerList = new Vector<ComputerConnectionInfo>();
	// most recently selected computer
	public static String mRecentComputerUUID = "";

	public static boolean mNotShowHelpGuide = false;

	/**
	 * Persisted under the keys "lite_start" and "lst".
	 */
	public static boolean mLiteVersionStart = false;
	public static long mLiteVersionStartTimestamp = 0;

	// google account used.
	public static boolean mGoogleAccountUse = true;

	/**
	 * Held here as plain text; saveGlobalOption encrypts the password before storing it and
	 * loadGlobalOption decrypts it.
	 */
	public static String mGoogleAccount = "";
	public static String mGooglePassword = "";
	
	// recorded date
	public static int mRecordedYear = 1900;
	public static int mRecordedMonth = 1;
	public static int mRecordedDate = 1;

	private static final String mComputerListTableName = "computer_list_tbl";

	public static int getComputerCount() {
		return mComputerList.size();
	}

	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException when position is outside 0 to
	 * getComputerCount()-1.
	 */
	public static ComputerConnectionInfo getComputerInfo(int position) {
		return mComputerList.get(position);
	}

	public static void loadGlobalOption(Context context) {
		SharedPreferences option;
		option = context.getSharedPreferences(CrazyRemoteCommon.mCrazyRemoteGlobalOptionFile, Context.MODE_PRIVATE);

		mRecentComputerUUID = option.getString("recent_uuid", "");
		mNotShowHelpGuide = option.getBoolean("notshowhelp", false);

		// When nothing is stored yet, the year becomes 2000 rather than the 1900 the field starts
		// with.
		mRecordedYear = option.getInt("recorded_year", 2000);
		mRecordedMonth = option.getInt("recorded_month", 1);
		mRecordedDate = option.getInt("recorded_date", 1);

		mLiteVersionStart = option.getBoolean("lite_start", false);
		mLiteVersionStartTimestamp = option.getLong("lst", 0);

		// With no stored key this yields false, even though the field itself starts as true.
		mGoogleAccountUse = option.getBoolean("googleuse", false);
		mGoogleAccount = option.getString("googleaccount", "");
		mGooglePassword = option.getString("googlepass", "");
		// The stored value is the output of encryptPassword in saveGlobalOption, so it is
		// decrypted here before use.
		mGooglePassword = CrazyRemoteUtil.decryptPassword(mGooglePassword);
		
		Log.i("[CR]"," [ global options ] ");
		Log.i("[CR]"," > recent_uuid" + mRecentComputerUUID);
		Log.i("[CR]"," > not show help" + mNotShowHelpGuide);
	}

	public static void saveGlobalOption(Context context) {
		SharedPreferences option = context.getSharedPreferences(CrazyRemoteCommon.mCrazyRemoteGlobalOptionFile,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = option.edit();
		editor.putString("recent_uuid", mRecentComputerUUID);
		editor.putBoolean("notshowhelp", mNotShowHelpGuide);

		editor.putInt("recorded_year", mRecordedYear);
		editor.putInt("recorded_month", mRecordedMonth);
		editor.putInt("recorded_date", mRecordedDate);

		editor.putBoolean("lite_start", mLiteVersionStart);
		editor.putLong("lst", mLiteVersionStartTimestamp);

		editor.putBoolean("googleuse", mGoogleAccountUse);
		editor.putString("googleaccount", mGoogleAccount);

		String encpass = CrazyRemoteUtil.encryptPassword(mGooglePassword);
		editor.putString("googlepass", encpass);
		// commit writes synchronously, so the values are on disk by the time this method returns.
		editor.commit();
	}

	public static void loadComputerList(Context context) {
		Log.i("[CR]", "> start loading computer list.");

		SQLiteDatabase db = null;
		try {

			// CREATE_IF_NECESSARY makes the database file on first run.
			db = context.openOrCreateDatabase(CrazyRemoteCommon.mCrazyRemoteDBFile,
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
			// Must run before the select so that the table exists and has every column read below,
			// including ones added by later ALTERs.
			checkComputerTableExistAndCreate(db);

			Cursor userlist = db.rawQuery("select * from "
					+ mComputerListTableName + " order by name", null);

			try {
				// The list is cleared only after the query succeeded, so an exception while
				// opening or querying leaves the previous list in place.
				mComputerList.clear();
				// On an empty table moveToFirst fails, isAfterLast is true, the loop is skipped
				// and the list stays empty.
				userlist.moveToFirst();
				while (!userlist.isAfterLast()) {
					ComputerConnectionInfo info = new ComputerConnectionInfo();
					info.uuid = getStringValue(userlist, "uuid");
					info.comuuid = getStringValue(userlist, "comuuid");
					info.computerName = getStringValue(userlist, "name");
					info.ip = getStringValue(userlist, "ip");
					info.port = getIntValue(userlist, "port");
					info.password = getStringValue(userlist, "password");
					// Rows written before the cryptpass column existed get its default 0 and keep
					// their password as stored; only rows marked 1 are decrypted.
					if (getIntValue(userlist, "cryptpass") == 1)
						info.password = CrazyRemoteUtil.decryptPassword(info.password);
					info.pinCode = getStringValue(userlist, "pincode");
					info.savePassword = getBoolValue(userlist, "savepassword");
					info.usePinCode = getBoolValue(userlist, "usepincode");
					info.quality = getIntValue(userlist, "quality");
					info.quality_3g = getIntValue(userlist, "quality3g");
					info.useAudio = getBoolValue(userlist, "useaudio");
					info.overlayOccupation = getBoolValue(userlist, "overlay");
					info.customKeyboard = getBoolValue(userlist,
							"customkeyboard");
					info.supportDriver = getBoolValue(userlist, "supportdriver");
					info.wheelSpeed = getIntValue(userlist, "wheelspeed");
					info.customResolution = getBoolValue(userlist,
							"customresolution");
					info.resolutionWidth = getIntValue(userlist, "customwidth");
					info.resolutionHeight = getIntValue(userlist,
							"customheight");
					info.screenMode = getIntValue(userlist, "screenmode");
					info.rotationLock = getBoolValue(userlist, "rotationlock");
					info.dualsplit = getBoolValue(userlist, "dualsplit");
					info.ignoreComputerAspect = getBoolValue(userlist,
							"ignoreaspect");
					info.temporaryInfo = getBoolValue(userlist, "temporaryinfo");
					info.lefthandUser = getBoolValue(userlist, "lefthanduser");
					info.mouseIcons = getBoolValue(userlist, "mouseicons");
					info.mouseRelativeMode = getBoolValue(userlist,
							"mouserelative");
					info.extIP = getStringValue(userlist, "extip");
					info.localIP = getStringValue(userlist, "localip");
					info.extPort = getIntValue(userlist, "extport");
					info.localPort = getIntValue(userlist, "localport");
					info.lastsuccess = getIntValue(userlist, "lastsuccess");
					info.controlKeyAlpha = getIntValue(userlist, "controlalpha");
					info.keyboardAlpha = getIntValue(userlist, "keyalpha");
					info.serveros = getIntValue(userlist, "serveros");
					
					// rows from older schemas have no alpha values yet
					if( info.controlKeyAlpha == 0 )
						info.controlKeyAlpha = 70;
					if( info.keyboardAlpha == 0 )
						info.keyboardAlpha = 80;
					
					// Every row becomes one entry, so duplicates in the table show up as
					// duplicates in the list.
					mComputerList.add(info);
					userlist.moveToNext();
				}
			} finally {
				try {
					userlist.close();
				} catch (Exception ignore) {
				}
			}

		} finally {
			try {
				// db is still null if opening failed; the NullPointerException from close is
				// caught here, so the original exception is the one that propagates.
				db.close();
			} catch (Exception ignore) {
			}
		}
		Log.i("[CR]", "> computer " + mComputerList.size()
				+ " is loaded.");
	}

	// looks up a loaded computer by its generated uuid
	public static ComputerConnectionInfo getComputerInfo(String uuid) {
		for (int i = 0; i < mComputerList.size(); i++) {
			ComputerConnectionInfo info = mComputerList.get(i);
			// The comparison ignores case, so an uppercase form of a stored uuid still matches.
			if (info.uuid.equalsIgnoreCase(uuid))
				return info;
		}

		return null;
	}

	public static synchronized void deleteComputerInfo(Context context,
			String uuid) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				CrazyRemoteCommon.mCrazyRemoteDBFile, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			// escape doubles any single quote, so the uuid cannot end the SQL literal early.
			String sql = "delete from " + mComputerListTableName
					+ " where uuid='" + escape(uuid) + "'";
			db.execSQL(sql);
		} finally {
			db.close();
		}
		// Removes only the first entry whose uuid matches exactly, including case, unlike the
		// case-insensitive lookup above.
		for (int i = 0; i < mComputerList.size(); i++) {
			ComputerConnectionInfo info = mComputerList.get(i);
			if (TextUtils.equals(info.uuid, uuid)) {
				mComputerList.remove(i);
				break;
			}
		}
	}

	public static synchronized boolean isExistPinCodeOrUUID(String pincode,
			String comuuid) {
		for (int i = 0; i < mComputerList.size(); i++) {
			// Values of length 0 or 1 are never compared; for example, pincode "" with comuuid
			// "abc" is checked only against comuuid.
			if (pincode.length() > 1
					&& mComputerList.get(i).pinCode.compareTo(pincode) == 0)
				return true;
			if (comuuid.length() > 1
					&& mComputerList.get(i).comuuid.compareTo(comuuid) == 0)
				return true;
		}
		return false;
	}

	public static synchronized void clearTemporaryComputer(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				CrazyRemoteCommon.mCrazyRemoteDBFile, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			// temporaryinfo=1 marks the rows created by addSearchedComputerInfo and
			// addRosterComputerInfo.
			String sql = "delete from " + mComputerListTableName
					+ " where temporaryinfo=1";
			db.execSQL(sql);
		} finally {
			db.close();
		}

		// Reloading rebuilds the list from the table, which removes the deleted temporary entries
		// from memory too.
		loadComputerList(context);
	}

	public static synchronized boolean addSearchedComputerInfo(
			Context context, SearchedComputerInfo info) {
		// Native structures carry byte arrays with separate lengths, which byteToString turns into
		// strings.
		String pincode = CrazyRemoteUtil.byteToString(info.pincode,
				info.pincodelength);
		String comuuid = CrazyRemoteUtil.byteToString(info.comuuid,
				info.comuuidlength);
		// A computer already known by pincode or comuuid is skipped with false, and nothing is
		// written.
		if (isExistPinCodeOrUUID(pincode, comuuid)) {
			return false;
		}

		ComputerConnectionInfo computerInfo = new ComputerConnectionInfo();
		computerInfo.comuuid = comuuid;
		computerInfo.computerName = CrazyRemoteUtil.byteToString(
				info.computername, info.computernamelength);
		computerInfo.pinCode = pincode;
		computerInfo.usePinCode = true;
		// ip takes the address the search reply came from, while localIP keeps the address the
		// computer reported.
		computerInfo.ip = CrazyRemoteUtil.byteToString(info.connectedip,
				info.connectediplength);
		computerInfo.localIP = CrazyRemoteUtil.byteToString(info.ip,
				info.iplength);
		computerInfo.port = info.port;
		String serveros = CrazyRemoteUtil.byteToString(info.osname,
				info.osnamelength);
		// The prefix test is case-sensitive: "OSX 10.9" maps to the Mac constant, but "macOS"
		// falls to the Windows one.
		if (serveros.startsWith("OSX") || serveros.startsWith("MAC"))
			computerInfo.serveros =  CrazyRemoteNative.R2_SERVER_MAC;
		else 
			computerInfo.serveros =  CrazyRemoteNative.R2_SERVER_WINDOW;
		// Marks the entry so that clearTemporaryComputer deletes it.
		computerInfo.temporaryInfo = true;

		insertComputerInfo(context, computerInfo);
		return true;
	}

	public static synchronized boolean addRosterComputerInfo(Context context,
			RosterData info) {
		String pincode = CrazyRemoteUtil.byteToString(info.pincode,
				info.pincodelength);
		String comuuid = CrazyRemoteUtil.byteToString(info.comuuid,
				info.comuuidlength);
		if (isExistPinCodeOrUUID(pincode, comuuid)) {
			return false;
		}

		ComputerConnectionInfo computerInfo = new ComputerConnectionInfo();
		computerInfo.comuuid = CrazyRemoteUtil.byteToString(info.comuuid,
				info.comuuidlength);
		computerInfo.computerName = CrazyRemoteUtil.byteToString(
				info.computername, info.computernamelength);
		computerInfo.pinCode = pincode;
		computerInfo.usePinCode = true;
		String ipport[] = CrazyRemoteUtil.byteToString(info.localaddress,
				info.localaddresslength).split(":");
		// A value with no colon or with more than one, such as an IPv6 address, splits into a
		// different count, and the method returns false without inserting.
		if (ipport.length != 2)
			return false;
		computerInfo.ip = ipport[0];
		computerInfo.localIP = ipport[0];
		// A non-numeric port makes parseInt throw NumberFormatException.
		computerInfo.port = Integer.parseInt(ipport[1]);
		String serveros = CrazyRemoteUtil.byteToString(info.ostype,
				info.ostypelength);
		if (serveros.startsWith("OSX") || serveros.startsWith("MAC"))
			computerInfo.serveros =  CrazyRemoteNative.R2_SERVER_MAC;
		else 
			computerInfo.serveros =  CrazyRemoteNative.R2_SERVER_WINDOW;
		computerInfo.temporaryInfo = true;

		insertComputerInfo(context, computerInfo);
		return true;
	}

	public static synchronized void insertComputerInfo(Context context,
			ComputerConnectionInfo info) {
		// Any uuid the caller set is replaced, so every call creates a new row and a new list
		// entry.
		info.uuid = UUID.randomUUID().toString();
		SQLiteDatabase db = context.openOrCreateDatabase(
				CrazyRemoteCommon.mCrazyRemoteDBFile, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			// cryptpass is always written as 1, so loadComputerList knows to decrypt this value.
			String cryptPassword = CrazyRemoteUtil.encryptPassword(info.password);
			
			// Every value, numbers included, is written as a quoted literal; SQLite's INTEGER
			// column affinity stores numeric text as an integer, which lets getInt read it back.
			String sql = "insert into "
					+ mComputerListTableName
					+ "(uuid, comuuid, name, ip, port, password, cryptpass, pincode, savepassword, usepincode,"
					+ "quality, quality3g, useaudio, overlay, customkeyboard, supportdriver,"
					+ "wheelspeed, customresolution, customwidth, customheight, screenmode, rotationlock,"
					+ "dualsplit, ignoreaspect, temporaryinfo, lefthanduser, mouseicons, mouserelative,"
					+ "extip, localip, extport, localport, lastsuccess, controlalpha, keyalpha, serveros) "
					+ "values( '" + info.uuid + "'," + "'" + escape(info.comuuid)
					+ "', '" + escape(info.computerName) + "', '" + escape(info.ip) + "', '"
					+ info.port + "'," + "'" + escape(cryptPassword) + "','1','"
					+ escape(info.pinCode) + "','"
					+ toInt(info.savePassword) + "','" + toInt(info.usePinCode)
					+ "'," + "'" + info.quality + "','" + info.quality_3g
					+ "','" + toInt(info.useAudio) + "','"
					+ toInt(info.overlayOccupation) + "','"
					+ toInt(info.customKeyboard) + "','"
					+ toInt(info.supportDriver) + "'," + "'" + info.wheelSpeed
					+ "','" + toInt(info.customResolution) + "','"
					+ info.resolutionWidth + "','" + info.resolutionHeight
					+ "','" + info.screenMode + "','"
					+ toInt(info.rotationLock) + "'," + "'"
					+ toInt(info.dualsplit) + "','"
					+ toInt(info.ignoreComputerAspect) + "','"
					+ toInt(info.temporaryInfo) + "','"
					+ toInt(info.lefthandUser) + "','"
					+ toInt(info.mouseIcons) + "'," + "'"
					+ toInt(info.mouseRelativeMode) + "','" + escape(info.extIP) + "','"
					+ escape(info.localIP) + "','" + info.extPort + "','"
					+ info.localPort + "','" + info.lastsuccess + "'," + "'"
					+ info.controlKeyAlpha + "','" + info.keyboardAlpha + "','"
					+ info.serveros + "')";
			db.execSQL(sql);
		} finally {
			db.close();
		}
		// The entry is appended after the existing ones rather than placed in name order.
		mComputerList.add(info);
	}

	public static synchronized void updateComputerInfo(Context context,
			ComputerConnectionInfo info) {
		SQLiteDatabase db = context.openOrCreateDatabase(
				CrazyRemoteCommon.mCrazyRemoteDBFile, SQLiteDatabase.CREATE_IF_NECESSARY, null);
		try {
			String cryptPassword = CrazyRemoteUtil.encryptPassword(info.password);
			// The row is matched by uuid, and neither uuid nor comuuid is changed; mComputerList
			// is not touched, so the in-memory entry reflects only whatever the caller already did
			// to info.
			String sql = "update " + mComputerListTableName + " set name='"
					+ escape(info.computerName) + "', ip='" + escape(info.ip) + "', port='"
					+ info.port + "', password='" + escape(cryptPassword) + "', cryptpass='1',"
					+ "pincode='" + escape(info.pinCode) + "',savepassword='"
					+ toInt(info.savePassword) + "',usepincode='"
					+ toInt(info.usePinCode) + "'," + "quality='"
					+ info.quality + "',quality3g='" + info.quality_3g
					+ "',useaudio='" + toInt(info.useAudio) + "',overlay='"
					+ toInt(info.overlayOccupation) + "',customkeyboard='"
					+ toInt(info.customKeyboard) + "',supportdriver='"
					+ toInt(info.supportDriver) + "',wheelspeed='"
					+ info.wheelSpeed + "',customresolution='"
					+ toInt(info.customResolution) + "',customwidth='"
					+ info.resolutionWidth + "',customheight='"
					+ info.resolutionHeight + "',screenmode='"
					+ info.screenMode + "',rotationlock='"
					+ toInt(info.rotationLock) + "'," + "dualsplit='"
					+ toInt(info.dualsplit) + "',ignoreaspect='"
					+ toInt(info.ignoreComputerAspect) + "',temporaryinfo='"
					+ toInt(info.temporaryInfo) + "',"
					+ "lefthanduser='" + toInt(info.lefthandUser)
					+ "',mouseicons='" + toInt(info.mouseIcons)
					+ "',mouserelative='" + toInt(info.mouseRelativeMode)
					+ "'," + "extip='" + escape(info.extIP) + "',localip='"
					+ escape(info.localIP) + "',extport='" + info.extPort
					+ "',localport='" + info.localPort + "',lastsuccess='"
					+ info.lastsuccess + "', controlalpha='"
					+ info.controlKeyAlpha + "', keyalpha='"
					+ info.keyboardAlpha + "',serveros='"
					+ info.serveros + "' where uuid='"
					+ escape(info.uuid) + "'";
			db.execSQL(sql);
		} finally {
			db.close();
		}
	}

	// quotes a value for use inside a single-quoted SQL literal
	protected static String escape(String value) {
		// For example, "Bob's PC" becomes "Bob''s PC"; a null value becomes the text "null"
		// through String.valueOf.
		return String.valueOf(value).replace("'", "''");
	}

	protected static int toInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Only the stored value 1 counts as true; any other integer, such as 2, reads as false.
	 */
	protected static boolean getBoolValue(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name)) == 1;
	}

	protected static int getIntValue(Cursor cursor, String name) {
		return cursor.getInt(cursor.getColumnIndex(name));
	}

	protected static String getStringValue(Cursor cursor, String name) {
		return cursor.getString(cursor.getColumnIndex(name));
	}

	/**
	 * comuuid and cryptpass are not part of this definition; checkComputerTableExistAndCreate adds
	 * them by ALTER right after creating the table.
	 */
	private static final String mCreateTableQuery = "create table "
			+ mComputerListTableName + " ( " + "uuid TEXT,"
			+ "name TEXT, ip TEXT, port INTEGER," + " password TEXT, "
			+ "pincode TEXT," + "savepassword INTEGER, usepincode INTEGER,"
			+ " quality INTEGER, quality3g INTEGER,"
			+ " useaudio INTEGER, overlay INTEGER,"
			+ "customkeyboard INTEGER, supportdriver INTEGER, wheelspeed INTEGER,"
			+ "customresolution INTEGER, " + "customwidth INTEGER, "
			+ "customheight INTEGER," + "screenmode INTEGER, "
			+ "rotationlock INTEGER, " + "dualsplit INTEGER, "
			+ "ignoreaspect INTEGER," + "temporaryinfo INTEGER, "
			+ "lefthanduser INTEGER, " + "mouseicons INTEGER, "
			+ "mouserelative INTEGER," + "extip TEXT, " + "localip TEXT, "
			+ "extport INTEGER, " + "localport INTEGER, "
			+ "lastsuccess INTEGER, "
			+ "controlalpha INTEGER, " + "keyalpha INTEGER, "
			+ "serveros INTEGER )";

	protected static boolean checkComputerTableExistAndCreate(SQLiteDatabase db) {
		// Counts the sqlite_master entries with this name, which is 0 when the table has never
		// been created.
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master "
				+ "WHERE name='" + mComputerListTableName + "'", null);
		cursor.moveToFirst();
		int count = 0;
		while (!cursor.isAfterLast()) {
			count = cursor.getInt(0);
			cursor.moveToNext();
		}

		if (count == 0) {
			db.execSQL(mCreateTableQuery);
		}
		try {
			cursor.close();
		} catch (Exception ignore) {
		}

		// Reads the table's stored CREATE text, which SQLite extends whenever a column is added,
		// so it lists every current column.
		cursor = db.rawQuery("SELECT sql FROM sqlite_master "
				+ "WHERE tbl_name = '" + mComputerListTableName
				+ "' AND type = 'table'", null);
		cursor.moveToFirst();
		String sql = cursor.getString(0);
		try {
			cursor.close();
		} catch (Exception ignore) {
		}

		// Each column missing from that text is added with a default of 0 or ''; loadComputerList
		// turns alpha values of 0 into 70 and 80.
		checkAlterTable(db, sql, "controlalpha", mAlterTableQuery1);
		checkAlterTable(db, sql, "keyalpha", mAlterTableQuery2);
		checkAlterTable(db, sql, "serveros", mAlterTableQuery3);
		checkAlterTable(db, sql, "comuuid", mAlterTableQuery4);
		checkAlterTable(db, sql, "cryptpass", mAlterTableQuery5);

		return true;
	}

	public static void checkAlterTable(SQLiteDatabase db, String sql,
			String searchQuery, String queryString) {
		// This is a plain substring test on the CREATE text, not a parse of the column list.
		if (!sql.contains(searchQuery)) {
			Log.i("[CR]", "> alter table : " + queryString);
			try {
				// A failed ALTER is logged and ignored, so the remaining columns are still tried.
				db.execSQL(queryString);
			} catch (Exception exce) {
				Log.i("[CR]", "> alter table error : "
						+ queryString + ", " + exce.getMessage());
			}
		}
	}

	final private static String mAlterTableQuery1 = "alter table "
		+ mComputerListTableName + " add controlalpha INTEGER DEFAULT '0'";
	
	final private static String mAlterTableQuery2 = "alter table "
		+ mComputerListTableName + " add keyalpha INTEGER DEFAULT '0'";

	final private static String mAlterTableQuery3 = "alter table "
		+ mComputerListTableName + " add serveros INTEGER DEFAULT '0'";
	
	final private static String mAlterTableQuery4 = "alter table "
			+ mComputerListTableName + " add comuuid TEXT DEFAULT ''";

	final private static String mAlterTableQuery5 = "alter table "
			+ mComputerListTableName + " add cryptpass INTEGER DEFAULT '0'";
}
