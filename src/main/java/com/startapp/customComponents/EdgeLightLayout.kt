/*
 * Draws a coloured frame around the edges of a FrameLayout, with its look, colours, sticker and
 * effect read from the AppManager singleton. Construction sets up the stroke paint, an optional
 * scaled sticker bitmap, an infinite ValueAnimator chosen by effectStyle, and a CountDownTimer
 * that stops EdgeLightService when it runs out. Each animator frame writes edgeColorOne or
 * angleOfGradientRotation and calls invalidate. draw then reads those fields to paint a rounded
 * stroke and tiled stickers into an offscreen bitmap, which it lays over the children at
 * edgeOpacity. destroyLayout ends the timer and animator early, stops the service and clears the
 * contact colour.
 */
package com.startapp.customComponents

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.os.CountDownTimer
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.startapp.models.AppManager
import com.startapp.services.EdgeLightService

/**
 * Size, radius, opacity and the sticker bitmap are fixed at construction, while draw re-reads the
 * contact colour, effect style, colour mix and sticker switches from AppManager on every frame.
 */
class EdgeLightLayout(context: Context) : FrameLayout(context) {
    /**
     * Stroke width in pixels; it also sets the sticker size.
     */
    private var edgeSize: Float
    /**
     * Multiplied by 5 in draw to give the corner radius, so 10 gives 50 px corners.
     */
    private var edgeRadius: Float
    /**
     * Paint alpha, 0 to 255, applied once when the finished bitmap is composited onto the real
     * canvas.
     */
    private var edgeOpacity: Int
    private val edgePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stickerPaint : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val clearingPaint : Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Stays null when the sticker switch is off at construction, so draw skips tiling even if the
     * switch is turned on later.
     */
    private var emojiBitmapScaled: Bitmap? = null
    /**
     * Kept so destroyLayout can cancel the timer before onFinish fires.
     */
    private var countdownTimer: CountDownTimer? = null

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so these colours
     * exist before init, which may replace the first one with the contact colour.
     */
    private var edgeColorOne : Int = AppManager.getInstance(context).edgeLightOneColor
    private var edgeColorTwo : Int = AppManager.getInstance(context).edgeLightColorTwo

    // 2.Effect section
    var valueAnimator: ValueAnimator? = null

    init {
        edgeSize = AppManager.getInstance(context).edgeLightSize.toFloat()
        edgeRadius = AppManager.getInstance(context).edgeLightRadius.toFloat()
        edgeOpacity = AppManager.getInstance(context).edgeLightOpacity
        Log.i("Tamara", "Edge Light init()")
        
        clearingPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        // A stroke keeps the round rect hollow, giving a band centred on the rectangle's outline.
        edgePaint.style = Paint.Style.STROKE
        edgePaint.strokeWidth = edgeSize
        // if a contact color is set, it replaces the first edge color
        if (AppManager.getInstance(context).edgeLightContactColor != -1){
            edgeColorOne = AppManager.getInstance(context).edgeLightContactColor
        }


        // if the theme sticker switch is turned on
        if(AppManager.getInstance(context).themeStickerSwitcherState) {
            val emojiBitmap = BitmapFactory.decodeResource(
                context.resources,
                context.resources.getIdentifier(
                    AppManager.getInstance(context).themeStickerName,
                    "drawable",
                    context.packageName
                )
            )
            // Sticker width becomes 55% of edgeSize: with edgeSize 40 and a 200 px drawable the
            // factor is 0.11, so a 200x200 image becomes 22x22, and the height uses the same
            // factor to keep the aspect ratio.
            val scaleFactor = (edgeSize * 0.55 / emojiBitmap.width).toDouble()
            emojiBitmapScaled = Bitmap.createScaledBitmap(
                emojiBitmap,
                (emojiBitmap.width * scaleFactor).toInt(),
                (emojiBitmap.height * scaleFactor).toInt(),
                false
            )
        }
        // ViewGroups are marked as not drawing by default, so without this draw can be skipped
        // when there is no background.
        setWillNotDraw(false) // Allows custom drawing
        if(AppManager.getInstance(context).effectStyle != null){
            // The colour effects fade edgeColorOne to black and back through ArgbEvaluator, and
            // REVERSE makes a full cycle twice the duration, e.g. 2.2 s for BLINKING.
            when(AppManager.getInstance(context).effectStyle){
                "BLINKING" ->{
                    // The animator's endpoints are captured now, so the listener overwriting
                    // edgeColorOne doesn't shift the range.
                    valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(),edgeColorOne, Color.BLACK).apply {
                        duration = 1100
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        addUpdateListener { animator ->
                            edgeColorOne = animator.animatedValue as Int
                            invalidate()
                        }
                        start()
                    }
                }
                "PULSATING" ->{
                    valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(),edgeColorOne, Color.BLACK).apply {
                        duration = 520
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        addUpdateListener { animator ->
                            edgeColorOne = animator.animatedValue as Int
                            invalidate()
                        }
                        start()
                    }
                    // Only the later animator's colour reaches draw, so the first one is stopped
                    // before it is replaced; else it would run on after destroyLayout.
                    valueAnimator?.cancel()
                    valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(),edgeColorOne, Color.BLACK).apply {
                        duration = 540
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        addUpdateListener { animator ->
                            edgeColorOne = animator.animatedValue as Int
                            invalidate()
                        }
                        start()
                    }
                }
                "FLASHING" ->{
                    // 350 ms per half cycle, the fastest fade; the listener also logs each
                    // interpolated colour.
                    valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(),edgeColorOne, Color.BLACK).apply {
                        duration = 350
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        addUpdateListener { animator ->
                            edgeColorOne = animator.animatedValue as Int
                            invalidate()
                            Log.i("Tamara", " - - - - - $edgeColorOne")
                        }
                        start()
                    }
                }
                "ROTATING" ->{
                    // Sweeps the angle from 0 to 360 degrees in 5 s at a constant rate, then back
                    // down because of REVERSE instead of wrapping; draw uses it only to rotate
                    // gradient shaders.
                    valueAnimator = ValueAnimator.ofInt(0,360).apply {
                        duration = 5000
                        interpolator = LinearInterpolator()
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                        addUpdateListener { animator ->
                            angleOfGradientRotation = animator.animatedValue as Int
                            invalidate()
                        }
                        start()
                    }}
            }
        }
        // 3.Duration section
        val isNotification = AppManager.getInstance(context).isThisANotification // check if there is notification or you want to display always
        // A notification shows for 4 s; otherwise the frame stays for 30 s.
        val durationMilliseconds = if (isNotification) 4000L else 30000L

        // The one-second ticks do nothing; only onFinish acts, and unlike destroyLayout it leaves
        // the contact colour set.
        val timer = object : CountDownTimer(durationMilliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }
            override fun onFinish() {
                if (valueAnimator != null){
                    valueAnimator?.cancel()
                }
                Log.i("Tamara", "EdgeLightLayout() -> on Finish()")
                context.stopService(Intent(context, EdgeLightService::class.java))
            }
        }
        timer.start()
        countdownTimer = timer
    }
    /**
     * Declared after init, so this initialiser runs after the animator has started; the animator's
     * listener writes it on later frames.
     */
    private var angleOfGradientRotation = 0
    /**
     * super.draw comes first so the frame is painted over the children, and the paint is
     * reconfigured each frame because the branch depends on settings read here.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // 1.Change the color
        // if there is contact
        if (AppManager.getInstance(context).edgeLightContactColor != -1){
            // Setting the colour also resets the paint alpha to the colour's own, undoing the
            // edgeOpacity left from the previous frame.
            edgePaint.color = edgeColorOne

            // the rotating effect uses a gradient
            if (AppManager.getInstance(context).effectStyle == "ROTATING") {
                // The gradient runs along the y axis from 0 to width and MIRROR repeats it beyond;
                // rotating it by the animated angle and moving its origin to the view centre turns
                // the bands around the middle, and the shader then paints the stroke in place of
                // the solid colour.
                val linearGradient = LinearGradient(
                    0f,
                    0f,
                    0f,
                    width.toFloat(),
                    intArrayOf(edgeColorOne, Color.BLACK),
                    null,
                    Shader.TileMode.MIRROR
                )
                val matrix = Matrix()
                matrix.postRotate(angleOfGradientRotation.toFloat())
                matrix.postTranslate(width / 2f, height / 2f)
                linearGradient.setLocalMatrix(matrix)
                edgePaint.shader = linearGradient
            }
        }
        else {
            // if color mix switcher is on
            if (AppManager.getInstance(context).colorMixSwitcherState) {
                // The colour mix vector runs from (0,0) to (height/2, width/2) in shader space,
                // and the angle stays at 0 unless the ROTATING animator drives it.
                val linearGradient = LinearGradient(
                    0f,
                    0f,
                    height / 2f,
                    width / 2f,
                    intArrayOf(edgeColorOne, edgeColorTwo),
                    null,
                    Shader.TileMode.MIRROR
                )
                val matrix = Matrix()
                matrix.postRotate(angleOfGradientRotation.toFloat())
                matrix.postTranslate(width / 2f, height / 2f)
                linearGradient.setLocalMatrix(matrix)
                edgePaint.shader = linearGradient
            } else {
                if (AppManager.getInstance(context).effectStyle == "ROTATING") {
                    val linearGradient = LinearGradient(
                        0f,
                        0f,
                        0f,
                        width.toFloat(),
                        intArrayOf(edgeColorOne, Color.BLACK),
                        null,
                        Shader.TileMode.MIRROR
                    )
                    val matrix = Matrix()
                    matrix.postRotate(angleOfGradientRotation.toFloat())
                    matrix.postTranslate(width / 2f, height / 2f)
                    linearGradient.setLocalMatrix(matrix)
                    edgePaint.shader = linearGradient
                } else {
                    edgePaint.color = edgeColorOne
                }
            }
        }


        // 2. Create new Bitmap based on the view's size
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // Stroke and stickers go into one bitmap the size of the view so a single alpha pass fades
        // them together.
        val newCanvas = Canvas(newBitmap)
        // A shader keeps the paint's alpha, which the last frame left at edgeOpacity, so the round
        // rect is drawn opaque here and the opacity fades the bitmap once.
        if (edgePaint.shader != null) edgePaint.alpha = 255
        // The rectangle is the view bounds, so the outer half of the stroke falls outside the
        // bitmap, leaving a visible band edgeSize/2 wide.
        newCanvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), 5 * edgeRadius, 5 * edgeRadius, edgePaint)

        if (AppManager.getInstance(context).themeStickerSwitcherState) {
            // Gap in pixels between stickers, used in integer arithmetic below.
            val spaceBetween = AppManager.getInstance(context).themeStickerFrequency
            if (emojiBitmapScaled != null) {
                // Centres the row with half a gap of padding: width 1080, sticker 22, gap 10 gives
                // slots of 32, 33 fit in 1056, and (1080-1056)/2 + 5 = 17 is the first x.
                val freeSpaceX = ((width - ((emojiBitmapScaled!!.width + spaceBetween) * ((width) / (emojiBitmapScaled!!.width + spaceBetween)))) / 2 + (spaceBetween / 2))
                // Same centring for the side columns with one slot fewer: height 2400 gives 75
                // slots, 74 are used (2368 px), and (2400-2368)/2 + 5 = 21 is the first y.
                val freeSpaceY = ((height - ((emojiBitmapScaled!!.height + spaceBetween) * (((height) / (emojiBitmapScaled!!.height + spaceBetween)) - 1))) / 2 + (spaceBetween / 2))

                // 1. Draw top and bottom drawables
                for (j in 0 until (width) / (emojiBitmapScaled!!.width + spaceBetween)) {
                    // Top and bottom rows share x positions, and the bottom row sits flush with
                    // the lower edge.
                    newCanvas.drawBitmap(
                        emojiBitmapScaled!!,
                        (freeSpaceX + (j * (emojiBitmapScaled!!.width + spaceBetween))).toFloat(),
                        0f,
                        stickerPaint
                    )
                    newCanvas.drawBitmap(
                        emojiBitmapScaled!!,
                        (freeSpaceX + j * (emojiBitmapScaled!!.width + spaceBetween)).toFloat(),
                        (height - emojiBitmapScaled!!.height).toFloat(),
                        stickerPaint
                    )
                }
                // Columns place one sticker fewer than would fit, e.g. 74 of 75, leaving room at
                // the ends for the top and bottom rows.
                for (j in 0 until (height) / (emojiBitmapScaled!!.height + spaceBetween) - 1) {
                    newCanvas.drawBitmap(
                        emojiBitmapScaled!!,
                        0f,
                        (freeSpaceY + j * (emojiBitmapScaled!!.height + spaceBetween)).toFloat(),
                        stickerPaint
                    )
                    newCanvas.drawBitmap(
                        emojiBitmapScaled!!,
                        (width - emojiBitmapScaled!!.width).toFloat(),
                        (freeSpaceY + j * (emojiBitmapScaled!!.height + spaceBetween)).toFloat(),
                        stickerPaint
                    )
                }
            }
        }
        // The opacity becomes the paint alpha used to composite the whole bitmap.
        edgePaint.alpha = edgeOpacity
        canvas.drawBitmap(newBitmap, 0f, 0f, edgePaint)
    }

    /**
     * Cancelling the timer keeps onFinish from firing later, and resetting the contact colour to
     * -1 makes a later layout's draw use the stored colours instead.
     */
    fun destroyLayout(){
        if(countdownTimer != null){
            countdownTimer!!.cancel()
        }
        if (valueAnimator != null){
                valueAnimator?.cancel()
        }
        Log.i("Tamara", "EdgeLightLayout() -> destroyLayout()")
        context.stopService(Intent(context, EdgeLightService::class.java))
        AppManager.getInstance(context).edgeLightContactColor = -1
    }
}
