/*
 * Hosts a settings screen of four feature pages in a ViewPager, with a header of two-part text
 * labels that act as tabs. onCreate builds the pager, then wires header taps and page swipes to
 * setHeaderTextSizeAndColor, so the header styling follows the visible page. On each resume the
 * required permissions are checked; if any is missing, the screen hands over to
 * PermissionsActivity and closes itself. The banner ad is loaded once and then paused, resumed and
 * destroyed along with the activity. When the round screen switcher is on, the running
 * EndlessService is sent a START intent.
 */
package com.startapp.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdRequest
import com.startapp.R
import com.startapp.fragment.EdgeLightFragment
import com.startapp.fragment.FlashlightFragment
import com.startapp.fragment.RoundScreenFragment
import com.startapp.fragment.SmartNotificationsFragment
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager
import com.startapp.services.EndlessService
import com.startapp.utils.Actions
import com.startapp.utils.ServiceState
import com.startapp.utils.getServiceState

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {

    // The order matters. The layout must be inflated before any synthetic view property is read.
    // The pager also gets its adapter before the header listeners, which call setCurrentItem, are
    // attached.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fullscreen is requested before setContentView, so the status bar is hidden from the
        // first frame.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The synthetic properties (viewpager, adView and the header views) resolve against this
        // layout, so touching any of them before this call would fail.
        setContentView(R.layout.activity_settings)
        setupViewPager(viewpager)
        setLayoutAndListeners()

        val appManager = AppManager.getInstance(this)

        // If the round screen switcher is on and the service is already started, send it the start command
        if (appManager.getRoundScreenSwitcherState() && this.getServiceState() == ServiceState.STARTED) {
            actionOnService(Actions.START)
        }

        // The ad is requested once per creation. The lifecycle overrides below forward resume,
        // pause and destroy to the same adView.
        adView.loadAd(AdRequest.Builder().build())
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, not just at launch, so a permission revoked in system
        // settings is caught when the user returns. finish() keeps the user from coming back to
        // this screen without the permissions.
        if (!checkPermissions()) {
            startActivity(Intent(this, PermissionsActivity::class.java))
            finish()
        }

        // This still runs after finish() above, because finish only schedules teardown. onPause
        // and onDestroy then release the ad.
        adView.resume()
    }

    // The enum constant's name becomes the intent action string that EndlessService receives.
    private fun actionOnService(action: Actions) {
        // Only STOP on an already stopped service is skipped. Sending it would create the service
        // just to deliver a stop command. START is sent whatever the current state is.
        if (this.getServiceState() == ServiceState.STOPPED && action == Actions.STOP) return
        Intent(this, EndlessService::class.java).also {
            it.action = action.name
            when {
                // Foreground services exist from SDK 26 on
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> ContextCompat.startForegroundService(
                    this,
                    it
                )
                else -> startService(it)
            }
        }
    }

    override fun onPause() {
        // The ad is paused before the superclass call, and destroyed the same way in onDestroy.
        adView.pause()
        super.onPause()
    }

    override fun onDestroy() {
        adView.destroy()
        super.onDestroy()
    }

    // Each feature label is split into two text views, and both halves select the same page. The
    // indices are 0 edge light, 1 round screen, 2 flashlight and 3 smart notifications, which must
    // match the addFragment order in setupViewPager.
    private fun setLayoutAndListeners() {
        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Swipes restyle the header here. When a tap changes the page, this also runs and
                // applies the same styling a second time.
                setHeaderTextSizeAndColor(position)
            }
        })

        txtViewEdgeLightFirstPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Styling is called directly rather than through onPageSelected. Tapping the label
                // of the page already shown changes no page and fires no selection event.
                this@SettingsActivity.setHeaderTextSizeAndColor(0)
                viewpager.setCurrentItem(0)
            }
        })

        txtViewEdgeLightSecondPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(0)
                viewpager.setCurrentItem(0)
            }
        })

        txtViewRoundScreenFirstPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(1)
                viewpager.setCurrentItem(1)
            }
        })

        txtViewRoundScreenSecondPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(1)
                viewpager.setCurrentItem(1)
            }
        })

        txtViewFlashLightFirstPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(2)
                viewpager.setCurrentItem(2)
            }
        })

        txtViewFlashLightSecondPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(2)
                viewpager.setCurrentItem(2)
            }
        })

        txtViewSmartNotificationFirstPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(3)
                viewpager.setCurrentItem(3)
            }
        })

        txtViewSmartNotificationSecondPart.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                this@SettingsActivity.setHeaderTextSizeAndColor(3)
                viewpager.setCurrentItem(3)
            }
        })

        imgViewHome.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // The home icon only closes this activity, returning to whatever is beneath it in
                // the back stack.
                finish()
            }
        })

        // onPageSelected does not fire for the initial page, so page 0's styling is applied here
        // by hand. Only the first halves of the labels, plus the app name's first half, get the
        // bold typeface.
        setHeaderTextSizeAndColor(0)
        HelperManager.setTextViewTypefaceBold(assets, txtViewAppNameFirstPart)
        HelperManager.setTextViewTypefaceBold(assets, txtViewEdgeLightFirstPart)
        HelperManager.setTextViewTypefaceBold(assets, txtViewRoundScreenFirstPart)
        HelperManager.setTextViewTypefaceBold(assets, txtViewFlashLightFirstPart)
        HelperManager.setTextViewTypefaceBold(assets, txtViewSmartNotificationFirstPart)
    }

    // The order of these calls fixes the page indices that the header listeners and
    // setHeaderTextSizeAndColor hard-code. Reordering one means updating all three.
    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)
        adapter.addFragment(EdgeLightFragment(), getString(R.string.edge_light))
        adapter.addFragment(RoundScreenFragment(), getString(R.string.round_screen_fragment))
        adapter.addFragment(FlashlightFragment(), getString(R.string.flashlight))
        adapter.addFragment(SmartNotificationsFragment(), getString(R.string.smart_notifications))
        viewPager.adapter = adapter
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches
    // RESUMED. The neighbouring pages kept by the pager stay at STARTED.
    inner class ViewPagerAdapter(manager: FragmentManager) :
        FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * These are parallel lists: index i in both describes the same page. addFragment is the
         * only writer, so their lengths always match.
         */
        private val mFragmentList = ArrayList<Fragment>()
        private val mFragmentTitleList = ArrayList<String>()
        /**
         * FragmentPagerAdapter calls this only when its FragmentManager holds no fragment for the
         * position yet. A position outside 0 until getCount throws IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        /**
         * This reads the title list with the same index as getItem, so it fails the same way for
         * an out-of-range position.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }
    }

    // Every label is reset to the initial size and default color, and then only the picked pair is
    // enlarged and recolored. For example, pickedHeadline 2 resets all eight labels, enlarges the
    // flashlight pair, gives it the selected color, and shows the orange background. A value
    // outside 0..3 leaves everything reset and the background image unchanged.
    private fun setHeaderTextSizeAndColor(pickedHeadline: Int) {
        txtViewEdgeLightFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewEdgeLightSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewFlashLightFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewFlashLightSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewSmartNotificationFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewSmartNotificationSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewRoundScreenFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewRoundScreenSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_initial_text_size))
        txtViewAppNameFirstPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewAppNameSecondPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewEdgeLightFirstPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewEdgeLightSecondPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewFlashLightFirstPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewFlashLightSecondPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewSmartNotificationFirstPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewSmartNotificationSecondPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewRoundScreenFirstPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))
        txtViewRoundScreenSecondPart.setTextColor(ContextCompat.getColor(this, R.color.header_text_color))

        when(pickedHeadline) {
            0 -> {
                txtViewEdgeLightFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewEdgeLightSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewEdgeLightFirstPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                txtViewEdgeLightSecondPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                imgViewHeaderBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.blue_top_holder))
            }

            1 -> {
                // Only the round screen page swaps in the dark header, so the app name and the
                // unselected labels switch to a lighter color. The other cases rely on the reset
                // above to undo this when leaving page 1.
                txtViewAppNameFirstPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewAppNameSecondPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewEdgeLightFirstPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewEdgeLightSecondPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewFlashLightFirstPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewFlashLightSecondPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewSmartNotificationFirstPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewSmartNotificationSecondPart.setTextColor(ContextCompat.getColor(this, R.color.round_screen_light_color))
                txtViewRoundScreenFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewRoundScreenSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewRoundScreenFirstPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                txtViewRoundScreenSecondPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                imgViewHeaderBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.dark_blue_header))
            }

            2 -> {
                txtViewFlashLightFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewFlashLightSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewFlashLightFirstPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                txtViewFlashLightSecondPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                imgViewHeaderBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.orange_top_holder))
            }

            3 -> {
                txtViewSmartNotificationFirstPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewSmartNotificationSecondPart.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.settings_header_selected_text_size))
                txtViewSmartNotificationFirstPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                txtViewSmartNotificationSecondPart.setTextColor(ContextCompat.getColor(this, R.color.selected_header_text_color))
                imgViewHeaderBackground.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pink_top_holder))
            }
        }
    }

    // All three checks run, with no early exit, and every one must pass for true. A false result
    // makes onResume redirect to PermissionsActivity.
    private fun checkPermissions(): Boolean {
        var granted = true
        // READ_PHONE_STATE is a runtime permission, checked for its current grant rather than its
        // declaration in the manifest.
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            granted = false
        }

        // Notification listener access is granted in system settings, not through a runtime
        // dialog. The check passes only if this package's name appears among the enabled listener
        // packages.
        if(!NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)) {
            granted = false
        }

        // canDrawOverlays exists from API 23. Below that, the overlay permission is granted at
        // install, so this check is left out.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(this)) {
                granted = false
            }
        }

        return granted
    }
}
