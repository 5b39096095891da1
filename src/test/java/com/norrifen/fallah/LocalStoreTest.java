/*
 * Exercises the app's content provider through ContentResolver and through the helper methods on
 * the Recent, News and FallahContacts contract classes. The recent-calls test shows that addRecent
 * keeps one row per number, that plain inserts can add more rows, and that the grouped uri
 * collapses them by number and refuses writes. A second test shows old calls are pruned when a new
 * call is added. The last covers likes by post id and the stored contact numbers with their two
 * flags.
 */
package com.norrifen.fallah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norrifen.fallah.content.FallahContract.FallahContacts;
import com.norrifen.fallah.content.FallahContract.News;
import com.norrifen.fallah.content.FallahContract.Recent;
import com.norrifen.fallah.content.RecentQuery;
import com.norrifen.fallah.models.FallahContact;
import com.norrifen.fallah.models.RecentCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The content provider over the database copied from the asset. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * The Robolectric application; all helper calls and resolver calls in this class go through
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void recentCallsInsertQueryGroupUpdateDelete() {
        long now = System.currentTimeMillis();
        // Three calls, two for the same number, at now-1000, now-500 and now.
        Recent.addRecent(context, new RecentCall("Ali", "0511111111", null, 1, now - 1000));
        Recent.addRecent(context, new RecentCall("Omar", "0522222222", null, 0, now - 500));
        Recent.addRecent(context, new RecentCall("Ali", "0511111111", null, 1, now));
        // The first write has put the database file in the files directory under the name from the
        // string resource.
        assertTrue(new File(context.getFilesDir(), context.getString(R.string.fallah_db_device)).exists());

        // addRecent keeps one row a number, the latest
        Cursor c = resolver.query(Recent.CONTENT_URI, RecentQuery.PROJECTION, null, null, Recent.DEFAULT_SORT_ORDER);
        // Three adds over two numbers leave 2 rows, as the first row of the repeated number was
        // replaced.
        assertEquals(2, c.getCount());
        // The repeated number at now comes before the other at now-500, so the default order puts
        // the newest call first.
        c.moveToFirst();
        assertEquals("0511111111", c.getString(RecentQuery._NUMBER));
        assertEquals(now, c.getLong(RecentQuery._CALL_DATE));
        c.close();

        // a second row for a number shows once through the grouped uri
        ContentValues values = new ContentValues();
        values.put(Recent.CONTACT_NUMBER, "0522222222");
        values.put(Recent.CALL_DATE, now);
        // A raw insert skips addRecent's one-row rule, so that number now has two rows.
        resolver.insert(Recent.CONTENT_URI, values);
        Cursor grouped = resolver.query(Recent.GROUPED_CONTENT_URI, new String[] {Recent.CONTACT_NUMBER}, null, null, null);
        // Three rows over two numbers give 2 rows through the grouped uri.
        assertEquals(2, grouped.getCount());
        grouped.close();

        ContentValues name = new ContentValues();
        name.put(Recent.CACHED_CONTACT_NAME, "Omar B");
        // Both rows of that number match, so 2 rows are updated and then the same 2 deleted by the
        // new name.
        assertEquals(2, resolver.update(Recent.CONTENT_URI, name, Recent.CONTACT_NUMBER + "=?", new String[] {"0522222222"}));
        assertEquals(2, resolver.delete(Recent.CONTENT_URI, Recent.CACHED_CONTACT_NAME + "=?", new String[] {"Omar B"}));

        // the grouped uri is read only
        assertNull(resolver.insert(Recent.GROUPED_CONTENT_URI, values));
        assertEquals(0, resolver.delete(Recent.GROUPED_CONTENT_URI, null, null));
        // The grouped uri reports the same type as the plain recent uri.
        assertEquals(Recent.CONTENT_TYPE, resolver.getType(Recent.GROUPED_CONTENT_URI));
    }

    @Test
    public void callsFourMonthsOldAreDroppedOnTheNextCall() {
        // 150 days is 12,960,000,000 ms, beyond the int range, so the first factor is a long.
        long fiveMonths = 150L * 24 * 60 * 60 * 1000;
        Recent.addRecent(context, new RecentCall("Old", "0533333333", null, 0, System.currentTimeMillis() - fiveMonths));
        Recent.addRecent(context, new RecentCall("New", "0544444444", null, 0, System.currentTimeMillis()));
        Cursor c = resolver.query(Recent.CONTENT_URI, RecentQuery.PROJECTION, null, null, null);
        // Adding the second call removed the old one, leaving only the new row.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void likesAndFallahContacts() {
        News.addLike(context, "42");
        assertTrue(News.isAlreadyLikedPost(context, "42"));
        assertFalse(News.isAlreadyLikedPost(context, "43"));
        // removeLike reports true when a like was there to remove and false on the second call.
        assertTrue(News.removeLike(context, "42"));
        assertFalse(News.removeLike(context, "42"));

        FallahContacts.addFallahContact(context, "0511111111", true, true);
        FallahContacts.addFallahContact(context, "0522222222", false, false);
        ArrayList<FallahContact> all = FallahContacts.readFallahContacts(context);
        assertEquals(2, all.size());
        // This holds only if FallahContact equality ignores the id and both flags, as the stored
        // contact had true flags.
        assertTrue(all.contains(new FallahContact(0, "0511111111", false, false)));
        // Only the number added with both flags true is listed.
        assertEquals("[0511111111]", FallahContacts.readFallahContactsNumbers(context).toString());
    }
}
