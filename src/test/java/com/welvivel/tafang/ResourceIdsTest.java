/*
 * Walks every nested class of R by reflection and treats each field as a resource id. For each id
 * that resolves, it checks that the packaged resource's type and entry name match the class and
 * field name, and it counts the matches.
 */
package com.welvivel.tafang;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The packaged resources keep the numbers of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyPackagedResourceHasItsRJavaNumber() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int packaged = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    // Dots in entry names become underscores, as they do in R field names, so a
                    // style named A.B matches the field A_B.
                    name = resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException notWritten) {
                    // Ids that the packaged resources don't contain are skipped and not counted.
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + field.getName(), name);
                packaged++;
            }
        }
        // Exactly 11 ids must resolve, so adding or removing a resource means updating this count.
        assertEquals(11, packaged);
    }
}
