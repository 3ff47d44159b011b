/*
 * Runs ConfigDao against the ConfigDatabase singleton on Robolectric's application: two inserts
 * read back in id order, the update by MAC, lookups by id including one with no row, and a delete.
 */
package quarinor.com.box.quarinor.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigDaoTest {

    /** A new database for this test, and none left behind for the next one in this sandbox. */
    @Before
    @After
    public void resetInstance() throws Exception {
        Field instance = ConfigDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Fills every column but id and isCharge; negative bytes in the blobs and an updated value
     * beyond the int range check the byte and long round trips.
     */
    private ConfigEntity entity(String name, String mac, byte[] saveByte) {
        ConfigEntity e = new ConfigEntity();
        e.setName(name);
        e.setDeviceMac(mac);
        e.setDeviceName("SC-100");
        e.setBatteryInfo("12V、AGM、60AH");
        e.setBatteryInfo_Li("12V、Lithium：5A");
        e.setBatteryInfoDetail("AGM,4,60,Auto,3,21,5A,2");
        e.setDeviceTypeId(3);
        e.setSaveByte(saveByte);
        e.setSaveByte2(new byte[]{9, -1});
        e.setOldState(2);
        e.setUpdated(1234567890123L);
        return e;
    }

    @Test
    public void insertReadUpdateFindDelete() {
        ConfigDao dao = ConfigDatabase.getInstance(RuntimeEnvironment.getApplication()).getConfigDao();
        ConfigEntity a = entity("Garage", "C4:7F:51:00:A0:01", new byte[]{1, -128, 127});
        // A null saveByte checks the round trip of a NULL blob.
        ConfigEntity b = entity("Boat", "C4:7F:51:00:A0:02", null);
        dao.insert(a);
        dao.insert(b);
        List<ConfigEntity> all = dao.getAllConfig();
        assertEquals(2, all.size());
        // Only matches because insert set the new id on a.
        assertEquals(a.toString(), all.get(0).toString());
        assertEquals("Garage", all.get(0).getName());
        assertEquals(b.toString(), all.get(1).toString());

        // Only b has this MAC, so a keeps oldState 2.
        dao.update(true, 4, "C4:7F:51:00:A0:02");
        ConfigEntity found = dao.findById(b.getId());
        assertTrue(found.isCharge());
        assertEquals(4, found.getOldState());
        assertEquals(2, dao.findById(a.getId()).getOldState());
        // Only two rows exist in the new database, so 999 finds none.
        assertNull(dao.findById(999L));

        dao.delete(a);
        all = dao.getAllConfig();
        assertEquals(1, all.size());
        assertEquals("Boat", all.get(0).getName());
    }
}
