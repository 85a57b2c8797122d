/*
 * Exercises DBHelper against the SQLite database Robolectric provides: city selection and how it
 * survives a reload, the helper's own connection, delivery-address create/read/update/delete, and
 * the catalogue, favourite, order and check queries. The sql and count helpers open separate
 * connections to the same file (DBHelper.SAMPLE_DB_NAME), so rows can be seeded and counted
 * without going through the helper. As a result, assertions check what the helper actually stored,
 * not only what it returns. setUp requires a database with no checked city, and tearDown clears
 * the checked city that Config holds statically so it cannot leak into the next test.
 */
package com.beltetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltetro.control.Config;
import com.beltetro.entity.Address;
import com.beltetro.entity.ListItem;
import com.beltetro.utility.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    private Context context;
    private DBHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DBHelper(context);
        // Every test assumes it starts with no checked city; if rows from an earlier run were
        // still present, this would fail before the test body runs.
        assertFalse("a fresh database has no city", db.checkCity());
    }

    @After
    public void tearDown() {
        // Config keeps the checked city outside the database, so each test resets it here.
        Config.setCheckedCity(null);
    }

    /**
     * Runs one statement with bound arguments on a fresh connection and closes it; mode 0 is
     * Context.MODE_PRIVATE.
     */
    private void sql(String statement, Object... args) {
        SQLiteDatabase d = context.openOrCreateDatabase(DBHelper.SAMPLE_DB_NAME, 0, null);
        d.execSQL(statement, args);
        d.close();
    }

    /**
     * Returns the integer in the first column of the first row, so the query must return at least
     * one row; a count(*) query always does.
     */
    private int count(String query, String... args) {
        SQLiteDatabase d = context.openOrCreateDatabase(DBHelper.SAMPLE_DB_NAME, 0, null);
        Cursor c = d.rawQuery(query, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        d.close();
        return n;
    }

    private static ListItem item(int id, String name) {
        ListItem it = new ListItem();
        it.setId(id);
        it.setName(name);
        return it;
    }

    private static List<String> names(List<ListItem> items) {
        List<String> names = new ArrayList<String>();
        for (ListItem it : items) names.add(it.getName());
        return names;
    }

    @Test
    public void checkedCityIsTheOnlyOneAndSurvivesAReload() {
        // List.of is immutable, so the items are copied into an ArrayList, the type getCities
        // takes.
        ArrayList<ListItem> cities = new ArrayList<ListItem>(List.of(item(1, "Новосибирск"), item(2, "Бердск")));
        db.getCities(cities);
        // Loading the list stores both cities with checked=0.
        assertEquals(2, count("SELECT count(*) FROM city WHERE checked=0"));
        assertFalse(db.checkCity());
        db.setCheckedCity(cities.get(0));
        // Checking a second city has to clear the first, leaving exactly one row with checked=1.
        db.setCheckedCity(cities.get(1));
        assertEquals(1, count("SELECT count(*) FROM city WHERE checked=1"));
        // Clearing the cached city forces checkCity to read the choice back from the table, which
        // yields id 2.
        Config.setCheckedCity(null);
        assertTrue(db.checkCity());
        assertEquals(2, Config.getCheckedCity().getId());
        // Reloading the same city list must not reset the checked flag, so Бердск is read back
        // again after the next reset.
        db.getCities(cities);
        Config.setCheckedCity(null);
        assertTrue(db.checkCity());
        assertEquals("Бердск", Config.getCheckedCity().getName());
    }

    @Test
    public void theHelperOpensItsOwnDatabase() {
        SQLiteDatabase d = db.getWritableDatabase();
        assertTrue(d.isOpen());
        // The helper's schema reports version 1.
        assertEquals(1, d.getVersion());
        db.close();
    }

    @Test
    public void deliveryAddressesAreAddedReadUpdatedAndDeleted() {
        Address home = new Address();
        home.setName("Дом");
        home.setFio("Иванов");
        home.setPhone("5551234");
        home.setStreet("Садовая");
        home.setHouseNumber("1");
        home.setBuilding1Number("2");
        home.setBuilding2Number("3");
        home.setEntranceNumber("4");
        home.setOndoorSpeakerNumber("5");
        home.setFlatNumber("6");
        home.setFloorNumber("7");
        home.setNote("звонить");
        db.addDeliveryAddress(home);
        Address work = new Address();
        work.setName("Работа");
        // Only the name is set on this address; the other fields are left unset.
        db.addDeliveryAddress(work);
        List<Address> all = db.getDeliveryAddresses();
        assertEquals(2, all.size());
        // The addresses come back in insertion order here, so "Дом" is first.
        assertEquals("Дом", all.get(0).getName());
        Address read = db.getAddressByID(all.get(0).getId());
        // All twelve fields must round-trip through the id generated on insert.
        assertEquals(List.of("Дом", "Иванов", "5551234", "Садовая", "1", "2", "3", "4", "5", "6", "7", "звонить"),
                List.of(read.getName(), read.getFio(), read.getPhone(), read.getStreet(), read.getHouseNumber(),
                        read.getBuilding1Number(), read.getBuilding2Number(), read.getEntranceNumber(),
                        read.getOndoorSpeakerNumber(), read.getFlatNumber(), read.getFloorNumber(), read.getNote()));
        // An id with no row returns null rather than throwing.
        assertNull(db.getAddressByID(999));
        read.setFlatNumber("60");
        db.updateDeliveryAddress(read);
        assertEquals("60", db.getAddressByID(read.getId()).getFlatNumber());
        // After the delete, only "Работа" is left.
        db.deleteAddress(read);
        assertNull(db.getAddressByID(read.getId()));
        assertEquals(1, db.getDeliveryAddresses().size());
    }

    @Test
    public void catalogueFavouriteOrderAndCheckQueries() throws Exception {
        String insert = "INSERT INTO commonItem (id, parent_id, name, price, sortWeight) VALUES (?, ?, ?, ?, ?)";
        // Rows with parent_id 0 are the root level; rows 10 and 11 are children of row 1.
        sql(insert, 1, 0, "Soups", -1, 2);
        sql(insert, 2, 0, "Salads", -1, 1);
        sql(insert, 10, 1, "Borscht", 250, 1);
        sql(insert, 11, 1, "Cabbage soup", 200, 2);
        sql("INSERT INTO image (id, item_id) VALUES (?, ?)", 100, 10);
        sql("INSERT INTO image (id, item_id) VALUES (?, ?)", 101, 10);

        List<ListItem> root = db.getAllChildren(0);
        // The root is ordered by sortWeight ascending: Salads (weight 1) comes before Soups
        // (weight 2). Only Soups has children.
        assertEquals(List.of("Salads", "Soups"), names(root));
        assertFalse(root.get(0).isHasChild());
        assertTrue(root.get(1).isHasChild());
        // Name search ignores case and matches substrings: "SOUP" finds both "Cabbage soup" and
        // "Soups".
        assertEquals(List.of("Borscht"), names(db.getItemsByName("bOrScHt")));
        assertEquals(List.of("Cabbage soup", "Soups"), names(db.getItemsByName("SOUP")));

        ListItem borscht = db.getItemByID(10);
        assertEquals("Borscht", borscht.getName());
        assertEquals(250f, borscht.getPrice(), 0f);
        assertEquals(1, borscht.getParentId());
        // The picture count of 2 comes from the two image rows that point at item 10.
        assertEquals(2, borscht.getPictureNumber());
        assertNull(db.getItemByID(99));
        assertEquals(1, db.getPreParentId(10));
        // An unknown item gives parent 0.
        assertEquals(0, db.getPreParentId(99));
        // Item 10 has images 100 and 101: index 1 gives 101, and index 2 is past the end, which
        // gives 0.
        assertEquals(101, db.getNextImageIdByItem(borscht, 1));
        assertEquals(0, db.getNextImageIdByItem(borscht, 2));

        db.addFavourite(borscht);
        db.addFavourite(db.getItemByID(11));
        assertEquals(2, db.getFavouriteDishes().size());
        db.deleteFavourite(borscht);
        assertEquals(List.of("Cabbage soup"), names(db.getFavouriteDishes()));

        // Adding the same dish twice with different quantities produces two order rows;
        // deleteFromOrder then leaves one.
        borscht.setQuantity(2);
        db.addToOrder(borscht);
        borscht.setQuantity(3);
        db.addToOrder(borscht);
        assertEquals(2, db.getOrderedDishes().size());
        db.deleteFromOrder(borscht);
        assertEquals(1, db.getOrderedDishes().size());

        db.addCheck("first", 100f);
        // The pause of more than a second separates the two checks' times, so the newest-first
        // order asserted below is fixed.
        Thread.sleep(1100);
        db.addCheck("second", 250f);
        List<ListItem> checks = db.getChecks();
        assertEquals(List.of("second", "first"), List.of(checks.get(0).getDescription(), checks.get(1).getDescription()));
        // Entry 1 in the newest-first list is the "first" check, whose price is 100.
        ListItem first = db.getCheckByID(checks.get(1).getId());
        assertEquals(100f, first.getPrice(), 0f);
        assertNull(db.getCheckByID(999));
    }
}
