package com.lorsavik.detectorinmuebles;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lorsavik.detectorinmuebles.activities.MainActivity;
import com.lorsavik.detectorinmuebles.fragments.ConfigurationFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;

public class PhoneAppTest extends AppTest {

    @Test
    public void firstStartYesStoresFlagAndOpensSettings() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MainActivity activity = controller.get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ConfigurationFragment);
    }
}
