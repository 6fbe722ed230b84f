package com.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.player.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import output1.mv.player.video.audio.R;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsVideosSortedByNameWithDurations() throws Exception {
        video("b.mp4", 65000);
        video("a.mp4", 3723000);
        MainActivity main = startMain();
        ListView list = (ListView) main.findViewById(R.id.videoList);
        assertEquals(Arrays.asList("a.mp4", "b.mp4"), rows(list, R.id.txtTitle));
        assertEquals(Arrays.asList("01:02:03", "01:05"), rows(list, R.id.txtSize));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tvVideoNoFileFound).getVisibility());
    }
}
