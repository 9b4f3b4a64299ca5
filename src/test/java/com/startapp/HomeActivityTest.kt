package com.startapp

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import com.startapp.activities.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    @Test
    fun startShowsHomeAndLoadingRunsOut() {
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val loading = activity.findViewById<View>(R.id.loadingScreenStart)!!
        val deadline = System.currentTimeMillis() + 20000
        while (loading.visibility == View.VISIBLE && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(View.INVISIBLE, loading.visibility)
        assertEquals(90, activity.findViewById<ProgressBar>(R.id.progress)!!.progress)
    }
}
