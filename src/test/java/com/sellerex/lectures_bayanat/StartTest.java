package com.sellerex.lectures_bayanat;

import com.sellerex.lectures_bayanat.fragments.FragmentSpeakers;

import host.Device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        Device.startServer();
    }

    @Test
    public void opensWithSpeakersDrawerAndService() {
        Device device = new Device();

        assertTrue(device.activity.getSupportFragmentManager().findFragmentById(R.id.flContainer) instanceof FragmentSpeakers);
        assertEquals("Speakers", device.activity.getSupportActionBar().getTitle());
        assertTrue(device.drawer().contains("Categories"));
        assertFalse(device.drawer().contains("English"));
        assertNotNull(device.service);
    }
}
