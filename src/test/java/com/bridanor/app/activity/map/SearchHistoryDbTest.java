/*
 * Checks how SearchHistoryDb orders and removes rows: deleting a name and inserting it again
 * leaves one row for it, at the end, and clear() empties the table. names() reads the rows in
 * select() order and is also used by RoutePlanTest.
 */
package com.bridanor.app.activity.map;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDbTest {

	/**
	 * Reads column 1 of each row, which holds the place name, in the order select() returns them.
	 * It closes the cursor afterwards so none is left open between calls.
	 */
	static List<String> names(SearchHistoryDb db) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = db.select();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(1));
		}
		cursor.close();
		return names;
	}

	@Test
	public void deleteAndInsertAgainKeepsOneRowLast() {
		SearchHistoryDb db = new SearchHistoryDb(RuntimeEnvironment.getApplication());
		db.insert("天安门", "北京", "39.9087", "116.3975");
		db.insert("外滩", "上海", "31.2400", "121.4900");
		// The same name goes in twice before the delete. The expected list shows that the delete
		// and the following insert leave exactly one row for it, after 外滩.
		db.insert("天安门", "北京", "39.9087", "116.3975");

		db.delete("天安门");
		db.insert("天安门", "北京", "39.9087", "116.3975");

		List<String> expected = new ArrayList<String>();
		expected.add("外滩");
		expected.add("天安门");
		assertEquals(expected, names(db));

		db.clear();
		// After clear(), select() returns no rows at all.
		assertEquals(0, names(db).size());
	}
}
