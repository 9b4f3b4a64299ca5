/*
 * Runs a settings screen for camera-torch flashing. Its switches read and write flags on
 * AppManager.getInstance(context), and a speed slider and preview button let the user see the
 * flash pattern. While the main switch is on, the fragment holds the legacy Camera open:
 * initializeCamera opens it and stopCamera releases it. A CountDownTimer drives toggleFlashing to
 * alternate the torch on and off for ten seconds. Turning on a camera-dependent switch without
 * permission goes through requestPermission, and onRequestPermissionsResult taps that switch again
 * after a grant.
 */
package com.startapp.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.startapp.R
import com.startapp.helpers.AdHelperManager
import com.startapp.helpers.HelperManager
import com.startapp.models.AppManager
import com.startapp.services.EndlessService
import com.startapp.services.FlashlightService
import com.startapp.utils.Actions
import com.startapp.utils.ServiceState
import com.startapp.utils.getServiceState

/**
 * The camera, the cached parameters, the timer and the toggle counter are shared by the preview
 * and the lifecycle methods. onStop, onPause and onDestroy may call stopFlashing and stopCamera
 * one after another, which works because both do nothing harmful when no timer or camera is left.
 */
class FlashlightFragment : Fragment(){
    /**
     * Holds the open camera, or null before opening, after a failed open or after stopCamera.
     * Every camera call is null-guarded, so with no camera the torch calls do nothing.
     */
    private var cam: Camera? = null

    /**
     * Counts timer ticks: even values turn the torch on and odd values turn it off. Only onFinish
     * resets it to 0, so a preview cut short by stopFlashing leaves the count where it stopped,
     * and the next preview continues from that parity.
     */
    private var variableForTogglingFlash = 0
    /**
     * Holds the preview timer while a preview runs. It is set to null when the timer finishes on
     * its own; stopFlashing only cancels it.
     */
    var waitTimer: CountDownTimer? = null
    /**
     * Parameters are read from cam right after it opens. toggleFlashing changes only the flash
     * mode on this object and then writes the whole object back.
     */
    private var cameraParameters: Camera.Parameters? = null

    /**
     * Used both for the camera permission request and for the app-settings activity started after
     * a permanent denial.
     */
    private val cameraRequestPermissionCode: Int = 1
    /** The switcher whose tap asked for the camera; a grant taps it again. */
    private var switcherAskingForCamera: Int = 0
    /**
     * Tick length of the preview: set from the stored speed step where the slider is set up, then
     * from the slider whenever it moves.
     */
    private var countdownInterval: Long = 1000L - 200L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_flashlight, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The ad loads only when the nativeFlashScreen resource flag is true; otherwise adFrame
        // stays as the layout defines it.
        if (resources.getBoolean(R.bool.nativeFlashScreen)) {
            refreshNativeAd(view)
        }

        // The stored flag sets the first look: on shows the on image, and off hides the mode
        // settings. Only the on image is set here, so when the flag is off the view keeps the
        // image it already has.
        if (AppManager.getInstance(context).flashlightEnableSwitcher){
            view.findViewById<ImageView>(R.id.imgViewEnableFlashlight).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_2_on))
        }
        else{
            view.findViewById<ConstraintLayout>(R.id.constraintLayoutFlashlightModes).visibility = View.GONE
        }


        // Turning off needs no permission: the flag is cleared, the mode settings hidden, any
        // preview stopped and the camera released. Turning on checks camera permission first. With
        // permission, the flag is set and the camera opened at once; without it, the request is
        // made and this same click is repeated after a grant.
        view.findViewById<ImageView>(R.id.imgViewEnableFlashlight).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).flashlightEnableSwitcher){
                    AppManager.getInstance(context).flashlightEnableSwitcher = false
                    view.findViewById<ImageView>(R.id.imgViewEnableFlashlight).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_2_off))
                    view.findViewById<ConstraintLayout>(R.id.constraintLayoutFlashlightModes).visibility = View.GONE
                    stopFlashing()
                    stopCamera()

                }
                else {
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        AppManager.getInstance(context).flashlightEnableSwitcher = true
                        view.findViewById<ImageView>(R.id.imgViewEnableFlashlight).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_2_on))
                        view.findViewById<ConstraintLayout>(R.id.constraintLayoutFlashlightModes).visibility = View.VISIBLE
                        initializeCamera()
                    } else{
                        // When roundScreenSwitcherState is set, EndlessService is stopped before
                        // asking. The grant branch or the dialog's negative buttons start it
                        // again.
                        if (AppManager.getInstance(context).roundScreenSwitcherState){
                            actionOnService(Actions.STOP)
                        }
                        requestPermission(R.id.imgViewEnableFlashlight)
                    }
                }
            }
        })


        /////// FIRST SETTING //////
        if (AppManager.getInstance(context).flashlightEnableForCallsSwitcher){
            view.findViewById<ImageView>(R.id.imgViewFlashlightCallSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
        }
        // The calls and messages switches only store a flag. As with the main switch, turning them
        // on needs camera permission and turning them off does not.
        view.findViewById<ImageView>(R.id.imgViewFlashlightCallSwitcher).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context!!).flashlightEnableForCallsSwitcher){
                    AppManager.getInstance(context!!).flashlightEnableForCallsSwitcher = false
                    view.findViewById<ImageView>(R.id.imgViewFlashlightCallSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_off))
                }
                else{
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        AppManager.getInstance(context!!).flashlightEnableForCallsSwitcher = true
                        view.findViewById<ImageView>(R.id.imgViewFlashlightCallSwitcher).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
                    }
                    else{
                        if (AppManager.getInstance(context).roundScreenSwitcherState){
                            actionOnService(Actions.STOP)
                        }
                        requestPermission(R.id.imgViewFlashlightCallSwitcher)
                    }
                }
            }
        })




        ///////// SECOND SETTING ////////
        if (AppManager.getInstance(context).flashlightEnableForMessagesSwitcher){
            view.findViewById<ImageView>(R.id.imageViewSwitcherEnableForMessages).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
        }
        view.findViewById<ImageView>(R.id.imageViewSwitcherEnableForMessages).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context!!).flashlightEnableForMessagesSwitcher){
                    AppManager.getInstance(context!!).flashlightEnableForMessagesSwitcher = false
                    view.findViewById<ImageView>(R.id.imageViewSwitcherEnableForMessages).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_off))
                }
                else{
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        AppManager.getInstance(context!!).flashlightEnableForMessagesSwitcher = true
                        view.findViewById<ImageView>(R.id.imageViewSwitcherEnableForMessages).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
                    }
                    else{
                        if (AppManager.getInstance(context).roundScreenSwitcherState){
                            actionOnService(Actions.STOP)
                        }
                        requestPermission(R.id.imageViewSwitcherEnableForMessages)
                    }
                }
            }
        })


        ///////// THIRD SETTING ///////// NORMAL MODE SWITCH
        if (AppManager.getInstance(context).flashlightOnNormalMode){
            view.findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
        }
        if (AppManager.getInstance(context).flashlightOnSilentMode){
            view.findViewById<ImageView>(R.id.imgViewTheme2Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
        }
        if (AppManager.getInstance(context).flashlightOnVibrateMode){
            view.findViewById<ImageView>(R.id.imgViewTheme1Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
        }

        // The three mode switches need no permission and only flip their flags:
        // imgViewTheme1Switch stores flashlightOnVibrateMode, imgViewTheme2Switch stores
        // flashlightOnSilentMode, and imgViewNormalModeSwitch stores flashlightOnNormalMode.
        view.findViewById<ImageView>(R.id.imgViewTheme1Switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).flashlightOnVibrateMode){
                    AppManager.getInstance(context).flashlightOnVibrateMode = false
                    view.findViewById<ImageView>(R.id.imgViewTheme1Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_off))
                }
                else{
                    view.findViewById<ImageView>(R.id.imgViewTheme1Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
                    AppManager.getInstance(context).flashlightOnVibrateMode = true
                }
            }
        })

        view.findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).flashlightOnNormalMode){
                    AppManager.getInstance(context).flashlightOnNormalMode = false
                    view.findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_off))
                }
                else{
                    view.findViewById<ImageView>(R.id.imgViewNormalModeSwitch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
                    AppManager.getInstance(context).flashlightOnNormalMode = true
                }
            }
        })

        view.findViewById<ImageView>(R.id.imgViewTheme2Switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (AppManager.getInstance(context).flashlightOnSilentMode){
                    AppManager.getInstance(context).flashlightOnSilentMode = false
                    view.findViewById<ImageView>(R.id.imgViewTheme2Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_off))
                }
                else{
                    view.findViewById<ImageView>(R.id.imgViewTheme2Switch).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_1_on))
                    AppManager.getInstance(context).flashlightOnSilentMode = true
                }
            }
        })


        ///////// FOURTH SETTING ////// SPEED SETTINGS
        view.findViewById<SeekBar>(R.id.speedSlider).max = 5
        // The stored step, 0 to 5 once max is 5, restores the slider position.
        view.findViewById<SeekBar>(R.id.speedSlider).progress = AppManager.getInstance(context!!).flashlightSpeedSlider
        // Tick length is 1400 ms minus 200 ms per step. Step 0 gives 1400, step 3 gives 1200 - 600
        // + 200 = 800, and step 5 gives 400, so a higher step flashes faster.
        countdownInterval = 1200 - view.findViewById<SeekBar>(R.id.speedSlider).progress * 200 + 200L


        view.findViewById<SeekBar>(R.id.speedSlider).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                // Only the field changes here. A preview that is already running keeps the
                // interval its timer was built with until the preview is started again.
                countdownInterval = 1200 - progressValue * 200 + 200L
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            // The preview is stopped and the step stored only when the finger lifts, so dragging
            // itself writes nothing.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                stopFlashing()
                AppManager.getInstance(context!!).flashlightSpeedSlider = seekBar.progress
            }
        })


        ////////// PREVIEW //////////
        view.findViewById<ImageView>(R.id.imgViewPreview).setOnClickListener(object : View.OnClickListener{
            // The tag holds the button state: "PREVIEW" means idle, so a tap starts flashing; any
            // other tag, such as the "STOP" set by startFlashing, makes a tap stop it. Taps are
            // ignored when HelperManager.isCrazyTesterClickDetected() returns true, and a running
            // FlashlightService blocks the preview with a toast.
            override fun onClick(v: View?) {
                if (!HelperManager.isCrazyTesterClickDetected()){
                    if (isMyServiceRunning(FlashlightService::class.java) == false){
                        if (view.findViewById<ImageView>(R.id.imgViewPreview).tag == "PREVIEW"){
                            if (AppManager.getInstance(context).flashlightEnableSwitcher){
                                // First any leftover timer is stopped and the torch turned off;
                                // startFlashing then runs 100 ms later on the main looper.
                                stopFlashing()
                                Handler(Looper.getMainLooper()).postDelayed(object : Runnable{
                                    override fun run() {
                                        startFlashing()
                                    }
                                }, 100L)
                            }
                            else{
                                // With the main switch off no camera is held, so the switch is
                                // pulsed and a toast shown instead.
                                pleaseEnableFlashLight()
                            }
                        }
                        else{
                            stopFlashing()
                        }
                    }
                    else{
                        Toast.makeText(context, "Flashlight service is currently running.", Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })

    }

    override fun onResume() {
        super.onResume()
        Log.i("Iskra", "FLASHLIGHT SERVICE onResume()")

        // The stored flag is read again each time the fragment resumes. If on, the camera is
        // reopened (initializeCamera keeps a camera that is still open). If off, the modes are
        // hidden and any camera is released.
        if (AppManager.getInstance(context).flashlightEnableSwitcher){
            requireView().findViewById<ImageView>(R.id.imgViewEnableFlashlight).setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.orange_swicher_2_on))
            initializeCamera()
        }
        else{
            requireView().findViewById<ConstraintLayout>(R.id.constraintLayoutFlashlightModes).visibility = View.GONE
            stopCamera()
        }
    }




    internal fun pleaseEnableFlashLight(){
        playAnimationOfSwitcher(requireView().findViewById<ImageView>(R.id.imgViewEnableFlashlight))
        Toast.makeText(context, "Please enable flashlight.", Toast.LENGTH_SHORT).show()
    }

    /**
     * The view grows from 1 to 1.3 times its size over 600 ms. When the Y animation ends, a second
     * set shrinks it back over 400 ms. The listener is added after start, which works because the
     * grow animation is still running at that point.
     */
    private fun playAnimationOfSwitcher(view: ImageView){
        val animatorSet = AnimatorSet()

        val scaleXAnimation = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.3f)
        scaleXAnimation.duration = 600

        val scaleYAnimation = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.3f)
        scaleYAnimation.duration = 600

        animatorSet.playTogether(scaleYAnimation, scaleXAnimation)
        animatorSet.start()


        scaleYAnimation.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                val shrinkAnimatorSet = AnimatorSet()
                val shrinkXAnimation = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.3f, 1f)
                shrinkXAnimation.duration = 400

                val shrinkYAnimation = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.3f, 1f)
                shrinkYAnimation.duration = 400

                shrinkAnimatorSet.playTogether(shrinkYAnimation, shrinkXAnimation)
                shrinkAnimatorSet.start()
            }

        })
    }

    /**
     * Any previous timer is cancelled before the new one is made, so two timers never toggle the
     * torch at once. The button shows the stop image and the "STOP" tag during the ten seconds.
     * countdownInterval is read now, so later slider moves do not change this run.
     */
    internal fun startFlashing(){
        waitTimer?.cancel()
        requireView().findViewById<ImageView>(R.id.imgViewPreview).setBackgroundResource(R.drawable.stop_btn)
        requireView().findViewById<ImageView>(R.id.imgViewPreview).tag = "STOP"
        waitTimer = object : CountDownTimer((1000 * 10).toLong(), countdownInterval) {
            // With an 800 ms interval, for example, the torch switches about every 0.8 s until the
            // 10 s run ends.
            override fun onTick(millisUntilFinished: Long) {
                if (variableForTogglingFlash % 2 == 0){
                    toggleFlashing(true)
                }
                else{
                    toggleFlashing(false)
                }
                variableForTogglingFlash ++
            }

            // A full run ends with the torch off, the counter at 0 and the button back in preview
            // state.
            override fun onFinish() {
                toggleFlashing(false)
                waitTimer = null
                variableForTogglingFlash = 0
                requireView().findViewById<ImageView>(R.id.imgViewPreview).setBackgroundResource(R.drawable.preview_btn)
                requireView().findViewById<ImageView>(R.id.imgViewPreview).tag = "PREVIEW"
            }
        }
        waitTimer?.start()
    }

    /**
     * Does nothing while FlashlightService runs, leaving the torch to the service. Otherwise it
     * resets the button, cancels the timer and turns the torch off. view is null-checked because
     * onDestroy calls this after the fragment's view is gone.
     */
    internal fun stopFlashing(){
        if (!isMyServiceRunning(FlashlightService::class.java)){
            view?.findViewById<ImageView>(R.id.imgViewPreview)?.setBackgroundResource(R.drawable.preview_btn)
            view?.findViewById<ImageView>(R.id.imgViewPreview)?.tag = "PREVIEW"
            waitTimer?.cancel()
            toggleFlashing(false)
        }
    }

    /**
     * Compares the class name with each entry from ActivityManager.getRunningServices and returns
     * true on the first match.
     */
    internal fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


    /**
     * Does nothing while a camera is already held, so a repeated call on resume keeps the same
     * camera. If opening throws, cam stays null and the preview and parameter steps are skipped
     * through the null checks.
     */
    private fun initializeCamera(){
        if (cam == null){
            try{
                cam = Camera.open()
            }catch (e: Exception){
                Log.i("Iskra", "Camera error")
            }

            // The preview is started against a new SurfaceTexture that is never displayed, so the
            // camera runs with no on-screen view while the torch is switched.
            cam?.setPreviewTexture(SurfaceTexture(0))
            cam?.startPreview()

            if (cam != null) {
                try {
                    // Parameters are read once per open and then edited in place by
                    // toggleFlashing.
                    cameraParameters = cam?.getParameters()
                }
                catch (e: Exception){
                    Log.i("Iskra", "empty parameters")
                }
            }
        }
    }

    /**
     * Sets the flash mode on cameraParameters and applies it. If applying throws, the camera is
     * released, so later toggles do nothing until initializeCamera opens it again, on resume or
     * when the main switch is turned on.
     */
    private fun toggleFlashing(status: Boolean){
        if (status){
            cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
        }
        else{
            cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        }
        try {
            if (cam != null) {
                cam?.setParameters(cameraParameters)
            }
        }catch (e: Exception){
            Log.e("Iskra", "Kamera " + e)
            stopCamera()
        }
    }

    /**
     * The camera is released on every stop. The second stopCamera in the finishing branch finds
     * cam already null and does nothing.
     */
    override fun onStop() {
        stopCamera()
        Log.i("Iskra", "FLASHLIGHT SERVICE onStop()")
        if ((context as Activity).isFinishing) {
            Log.i("Iskra", "FLASHLIGHT SERVICE onStop() - - - isFinishing() ")
            stopCamera()
        }
        super.onStop()
    }

    /**
     * Pausing stops the preview but keeps the camera unless the activity is finishing. onStop
     * releases the camera afterwards either way.
     */
    override fun onPause() {
        stopFlashing()
        Log.i("Iskra", "FLASHLIGHT SERVICE onPause()")
        if ((context as Activity).isFinishing) {
            Log.i("Iskra", "FLASHLIGHT SERVICE onPause() - - - isFinishing() ")
            stopCamera()
        }
        super.onPause()
    }

    override fun onDestroy() {
        stopFlashing()
        stopCamera()
        Log.i("Iskra", "FLASHLIGHT SERVICE onDestroy()")
        super.onDestroy()
    }

    /**
     * Clearing cam after release lets initializeCamera open a new camera next time.
     */
    private fun stopCamera(){
        if(cam != null){
            cam?.stopPreview()
            cam?.release() ; cam = null
        }
    }



    /**
     * Stores which switcher asked, so a grant can repeat its click. The request goes through the
     * fragment, so the answer returns to onRequestPermissionsResult here.
     */
    private fun requestPermission(switcher: Int){
        switcherAskingForCamera = switcher
        requestPermissions(arrayOf(android.Manifest.permission.CAMERA), cameraRequestPermissionCode)
    }

    /**
     * An empty result, as when the request is interrupted, changes nothing. On a grant, the
     * service is restarted if needed and the stored switcher is clicked, which now passes its
     * permission check and turns on.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (grantResults.isEmpty() == false){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // On grant, the switcher that made the request is tapped again, now with the camera.
                if (AppManager.getInstance(context).roundScreenSwitcherState){
                    actionOnService(Actions.START)
                }
                requireView().findViewById<ImageView?>(switcherAskingForCamera)?.performClick()
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED){
                if (requestCode == cameraRequestPermissionCode){
                    // True after a plain denial, so the user gets an explanation and can be asked
                    // again. False after the user chose not to be asked again, so only the app
                    // settings page can grant the permission.
                    val shouldProvideRationale: Boolean = ActivityCompat.shouldShowRequestPermissionRationale(activity!!, android.Manifest.permission.CAMERA)
                    if (shouldProvideRationale == true) {
                        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogCustom)

                        builder.setTitle(getString(R.string.permission_denied))
                        builder.setMessage(R.string.permission_camera)

                        builder.setPositiveButton(getString(R.string.yes), DialogInterface.OnClickListener {
                                // Yes asks again with the same code, so the answer returns here
                                // and the stored switcher is still the one to click.
                                di, i -> requestPermissions(arrayOf(android.Manifest.permission.CAMERA), cameraRequestPermissionCode)
                        })

                        // No leaves the switch off and restarts EndlessService if it was stopped
                        // for the request.
                        builder.setNegativeButton(getString(R.string.no), DialogInterface.OnClickListener { di, i ->
                            if (AppManager.getInstance(context).roundScreenSwitcherState){
                                actionOnService(Actions.START)
                            }
                        });

                        builder.show()
                    }
                    else {
                        val builder = AlertDialog.Builder(activity!!, R.style.AlertDialogCustom)

                        builder.setTitle(getString(R.string.permission_denied))
                        builder.setMessage(R.string.permission_camera_denied)

                        // Opens this app's details page in system settings; the intent data is a
                        // package URI built from the package name.
                        builder.setPositiveButton(getString(R.string.goToSettings), DialogInterface.OnClickListener {
                                di, i -> val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri: Uri = Uri.fromParts("package", activity!!.getPackageName(), null)
                            intent.data = uri

                            startActivityForResult(intent, cameraRequestPermissionCode)
                        })

                        builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { di, i ->
                            if (AppManager.getInstance(context).roundScreenSwitcherState){
                                actionOnService(Actions.START)
                            }
                        });

                        // Display the alert dialog
                        builder.show()
                    }
                }

            }
        }

    }




    /**
     * A STOP is skipped when getServiceState already reports STOPPED. Otherwise an intent with the
     * enum name as its action goes to EndlessService: through startForegroundService from Android
     * O on, and through startService before that.
     */
    private fun actionOnService(action: Actions) {
        if (getServiceState(context!!) == ServiceState.STOPPED && action == Actions.STOP) return
        Intent(context!!, EndlessService::class.java).also {
            it.action = action.name
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context!!, it)
                return
            }
            context!!.startService(it)
        }
    }



    /**
     * Requests one unified native ad with the ad unit id from nativeFlashScreenID. A loaded ad is
     * passed to populateNativeAd with this view; a failed load hides adFrame.
     */
    private fun refreshNativeAd(view: View){
        val builder = AdLoader.Builder(context, getString(R.string.nativeFlashScreenID))
        builder.forUnifiedNativeAd(object : UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
            override fun onUnifiedNativeAdLoaded(nativeAd: UnifiedNativeAd) {
                populateNativeAd(nativeAd, view)
            }
        })

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                view.findViewById<RelativeLayout>(R.id.adFrame).visibility = View.GONE
                Log.i("Iskra", "onAdFailedToLoad")
            }
        }).build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * The ad can arrive after the fragment is detached, so it is shown only while isAdded is true,
     * since resources and activity!! are needed. Colors go into NativeAdSettings as resource ids
     * from the nativeFlashScreen resources. An object that is not a UnifiedNativeAd is ignored.
     */
    private fun populateNativeAd(nativeAd: Any, view: View){
        if (isAdded == true){
            val nativeAdSettings = AdHelperManager.NativeAdSettings()
            nativeAdSettings.radiusEnabled = resources.getBoolean(R.bool.nativeFlashScreenCtaRadius)
            nativeAdSettings.strokeEnabled = resources.getBoolean(R.bool.nativeFlashScreenCtaStroke)
            nativeAdSettings.ctaBgdColor = R.color.nativeFlashScreenCtaBgdColor
            nativeAdSettings.ctaTextColor = R.color.nativeFlashScreenCtaTextColor
            nativeAdSettings.titleColor = R.color.nativeFlashScreenTitleColor
            nativeAdSettings.ctaStrokeColor = R.color.nativeFlashScreenCtaStrokeColor
            nativeAdSettings.bgdColor = R.color.nativeFlashScreenBgdColor

            if (nativeAd is UnifiedNativeAd){
                AdHelperManager.populateNativeAd(activity!!, view.findViewById<RelativeLayout>(R.id.adFrame), nativeAdSettings, nativeAd, false)
            }
        }
    }

}
