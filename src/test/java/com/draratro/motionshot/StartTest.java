/*
 * Checks that launching through Start opens RecordActivity with the shoot button visible and a
 * Preview view. Unlike App.launch, this launch calls no freshProcess first.
 */
package com.draratro.motionshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.draratro.motionshot.host.Start;
import com.draratro.motionshot.record.Preview;
import com.draratro.motionshot.record.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startOpensTheRecordScreen() throws Exception {
        Activity activity = Start.launch();
        assertTrue(activity instanceof RecordActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonShoot).getVisibility());
        assertTrue(activity.findViewById(R.id.preview) instanceof Preview);
    }
}
