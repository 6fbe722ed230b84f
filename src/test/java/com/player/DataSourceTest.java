/*
 * Checks the stored play positions on a Robolectric application: an unknown path reads as null, a
 * position saved with create can be replaced through updateData, and a different path stays unset.
 */
package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.player.database.DataSource;
import com.player.model.MediaFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

    @Test
    public void aPathWithoutAPositionGivesNullAndASecondSaveUpdatesIt() {
        DataSource data = new DataSource(RuntimeEnvironment.getApplication());
        assertNull(data.selectData("/videos/a.mp4"));
        MediaFile resume = new MediaFile();
        resume.setPath("/videos/a.mp4");
        resume.setTime("5000");
        data.create(resume);
        // The position 5000 stored by create is overwritten here, so the read below expects "7000"
        // and not the first value.
        data.updateData("/videos/a.mp4", "7000");
        assertEquals("7000", data.selectData("/videos/a.mp4"));
        assertNull(data.selectData("/videos/b.mp4"));
    }
}
