/*
 * Lazily creates one shared xUtils DbUtils for Globe.DB_NAME at version 1 under a class lock, and
 * turns on transactions on every call.
 */
package com.rz.life.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.rz.life.utils.Globe;

public class DbUtil {
	private static DbUtils db;
	synchronized public static DbUtils get(Context context) {
		if (db == null) {
			DbUtils.DaoConfig config = new DbUtils.DaoConfig(context);
			config.setDbName(Globe.DB_NAME);
			config.setDbVersion(1);
			db = DbUtils.create(config);
		}
		db.configAllowTransaction(true);
		return db;
	}
}
