/*
 * Checks that resource ids compiled into R resolve at run time. It builds a bare Activity under
 * the plain Robolectric runner with a plain Application, then shows a progress dialog. It sets the
 * dialog's message from a string id, reads the message back through a view id, and fetches a
 * drawable by a literal id.
 */
package com.miraro.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.miraro.music.common.view.progressbar.CommonCircleProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The resource package answers R.java's ids: a first-commit dialog inflates its layout and shows a string. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest {

    @Test
    public void dialogInflatesItsLayoutAndReadsStringsByRJavaIds() {
        // setup() drives create, start and resume, so the activity has a window the dialog can
        // attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonCircleProgressDialog dialog = new CommonCircleProgressDialog(activity);
        dialog.show();
        dialog.setMessage(R.string.app_name);

        TextView message = (TextView) dialog.findViewById(R.id.common_circle_progress_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The expected text comes from activity.getString, so both sides are read from the same
        // resource table.
        assertEquals(activity.getString(R.string.app_name), message.getText().toString());
        // A missing id makes getDrawable throw Resources.NotFoundException, so the test fails here
        // rather than at the assertion.
        assertNotNull(activity.getResources().getDrawable(2130837619, null));
    }
}
