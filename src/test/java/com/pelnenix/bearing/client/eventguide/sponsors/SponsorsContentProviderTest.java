/*
 * Checks the sponsors provider's join of organizations with levels, locations, main image assets
 * and group restrictions. It queries with explicit column expressions ordered by o.pk and compares
 * the flattened rows as one string.
 */
package com.pelnenix.bearing.client.eventguide.sponsors;

import static com.pelnenix.bearing.TestData.insert;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SponsorsContentProviderTest {

    @Test
    public void listsVisibleSponsorsWithLevelLocationAndMainImage() {
        insert("sponsorship_levels", "oid", "l1", "name", "Gold");
        insert("locations", "oid", "h1", "name", "Hall A");
        // Acme is fully linked to level l1, location h1 and, below, an IMAGE_MAIN asset, so every
        // one of its columns has a value.
        insert("organizations", "pk", "1", "oid", "o1", "organization_name", "Acme", "location_oid", "h1", "sponsorship_level_oid", "l1", "is_sponsor", "y");
        insert("organizations", "pk", "2", "oid", "o2", "organization_name", "Beta", "location_name", "Booth 7", "is_sponsor", "1");
        // Gamma's is_sponsor value n keeps it out, while y, 1 and t all appear among the expected
        // sponsors.
        insert("organizations", "pk", "3", "oid", "o3", "organization_name", "Gamma", "is_sponsor", "n");
        insert("organizations", "pk", "4", "oid", "o4", "organization_name", "Delta", "is_sponsor", "t");
        insert("organizations", "pk", "5", "oid", "o5", "organization_name", "Epsilon", "is_sponsor", "y");
        insert("assets", "entity_table_name", "organizations", "entity_record_oid", "o1", "asset_type", "IMAGE_MAIN", "asset_url", "acme.png");
        // Beta's only asset is IMAGE_LOGO rather than a main image, so its asset column is null.
        insert("assets", "entity_table_name", "organizations", "entity_record_oid", "o2", "asset_type", "IMAGE_LOGO", "asset_url", "beta.png");
        // Delta is restricted to g1, a group the user belongs to, so it stays. Epsilon's only
        // group is g2, which is not a user group, so Epsilon is dropped.
        insert("group_restrictions", "group_oid", "g1", "entity_table_name", "organizations", "entity_record_oid", "o4");
        insert("group_restrictions", "group_oid", "g2", "entity_table_name", "organizations", "entity_record_oid", "o5");
        insert("user_groups", "oid", "g1");

        StringBuilder rows = new StringBuilder();
        // Delta has neither a location row nor a location_name, so COALESCE falls through to
        // IFNULL's empty string, giving the empty field between commas.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(SponsorsContentProvider.getUri(),
                new String[]{"o.organization_name", "s.name", "COALESCE(l.name, IFNULL(o.location_name,''))", "a.asset_url"}, null, null, "o.pk")) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getString(0)).append(",").append(cursor.getString(1)).append(",")
                        .append(cursor.getString(2)).append(",").append(cursor.getString(3)).append(";");
            }
        }
        assertEquals("Acme,Gold,Hall A,acme.png;Beta,null,Booth 7,null;Delta,null,,null;", rows.toString());
    }
}
