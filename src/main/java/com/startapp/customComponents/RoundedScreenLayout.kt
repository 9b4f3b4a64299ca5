/*
 * Paints tinted corners over a frame layout's content so the screen looks rounded. Color, radius
 * and opacity are read from AppManager once, when the layout is built. Each draw first draws the
 * children, then fills a bitmap mask with the color. It cuts a rounded rectangle out of the middle
 * and lays the remaining corners over the content at the chosen alpha.
 */
package com.startapp.customComponents

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.Log
import android.widget.FrameLayout
import com.startapp.models.AppManager

class RoundedScreenLayout(context: Context) : FrameLayout(context) {

	private val cornerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val clearingPaint = Paint(Paint.ANTI_ALIAS_FLAG)
	var cornerColor: Int = 0
	var cornerRadius: Float = 0f
	var cornerOpacity: Int = 210

	init {
		// With SRC_OUT, the opaque mask becomes transparent wherever the rounded rectangle is
		// drawn, so only the corners are left.
		clearingPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
		cornerColor = AppManager.getInstance(context).roundScreenColor
		cornerRadius = AppManager.getInstance(context).roundScreenSize.toFloat()
		cornerOpacity = AppManager.getInstance(context).roundScreenOpacity
		// This makes the view draw itself, so the draw override runs.
		setWillNotDraw(false)
	}

	override fun draw(canvas: Canvas) {
		super.draw(canvas)

		Log.i("Teodora", "draw is called ")
		val width = width
		val height = height

		// A new mask is built on every draw. A width or height of 0 makes createBitmap throw.
		val maskBitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
		val maskCanvas = Canvas(maskBitmap)

		cornerPaint.color = cornerColor

		maskCanvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), cornerPaint)

		// Clears a rounded rectangle out of the filled mask, leaving only the corners
		maskCanvas.drawRoundRect(RectF(0F, 0F, width.toFloat(), height.toFloat()), cornerRadius * 5, cornerRadius * 5, clearingPaint)

		// Alpha is applied here, after the mask is painted, so the mask stays fully opaque and the
		// opacity is applied once. For example, 210 out of 255 gives about 82%.
		cornerPaint.alpha = cornerOpacity

		canvas.drawBitmap(maskBitmap, 0F, 0F, cornerPaint)
	}
}
