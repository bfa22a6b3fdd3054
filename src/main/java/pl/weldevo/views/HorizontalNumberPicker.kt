/*
 * Draws a horizontally scrolling row of integers on a canvas, with the centered item largest and
 * opaque while its neighbors shrink and fade toward the edges. A fractional scrollOffset holds
 * which item index sits at the center. Drags from the gesture listener move it by pixel distance
 * divided by itemWidth, and lifting the finger rounds it to the nearest index and reports that
 * item through userSelectedItemCallback. updateLayout derives text size from canvas height and
 * itemWidth from items near the offset, and runs after layout changes, after each draw and on each
 * programmatic scroll. Setting selection or itemsList through their delegates re-centers the
 * picker on the selected value.
 */
package pl.weldevo.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import canvasview.CanvasView
import delegates.ObservableDelegate
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class HorizontalNumberPicker(context: Context, set: AttributeSet?) : CanvasView(context, set) {

    private lateinit var gestureDetectorCompat: GestureDetectorCompat
    /**
     * Fractional index of the item at the horizontal center, so 2.5 puts the center halfway
     * between items 2 and 3. Scrolling clamps it to 0 through size minus one.
     */
    private var scrollOffset: Float = 0.0f
    private var textSize: Float = 0.0f
    private var itemWidth: Float = 0.0f

    var selection: Int by SelectionProperty(0, this)

    var itemsList: List<Int> by ItemsProperty(listOf<Int>(), this)

    var userSelectedItemCallback: ((Int) -> Unit) = {}
    private var minTextScale = 0.5f

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = Color.WHITE
        paint.strokeWidth = 1.0f
        paint.textAlign = Paint.Align.CENTER
    }

    /**
     * Full opacity within 5% of full scale, otherwise scale squared times 200, so a scale of 0.75
     * gives alpha 112.
     */
    private fun alphaFor(scale: Float): Int {
        if (scale > 0.95f && scale < 1.05f) {
            return 255
        }

        return (scale * scale * 200).toInt()
    }

    private fun updateLayout() {
        textSize = getCanvasHeight().toFloat()
        paint.textSize = textSize

        val itemsRangeEnd = min(scrollOffset.toInt() + 6, itemsList.size)
        val itemsRangeStart = min(Math.max(0, scrollOffset.toInt() - 1), itemsRangeEnd)

        // This is the average full-size width of the nearby items and is used as the spacing
        // between item centers. For example, offset 3 in 20 items measures items 2 to 8.
        itemWidth =
                itemsList.subList(itemsRangeStart, itemsRangeEnd).map { paint.measureText(it.toString()) }.sum() /
                        (itemsRangeEnd - itemsRangeStart)
    }

    private fun scrollToIndex(index: Int) {
        scrollOffset = index.toFloat()
        updateLayout()
        postInvalidate()
    }

    private fun drawItems(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE

        itemsList.forEachIndexed { i, step ->
            val stepXCenter = (getCanvasWidth() / 2.0f) +
                    ((i - scrollOffset) * itemWidth)

            if (stepXCenter < -itemWidth || stepXCenter > getCanvasWidth() + itemWidth) { // Optimization: do not draw off screen items
                return@forEachIndexed
            }

            // Scale falls linearly from 1 at the center to minTextScale at a canvas edge, so an
            // item a quarter width off center gets 0.75.
            val scale = 1.0f - ((abs(((getCanvasWidth() / 2.0f) - stepXCenter) / getCanvasWidth()) * 2.0f) * (1.0f - minTextScale))
            val scaledTextSize = textSize * scale

            paint.alpha = alphaFor(scale)
            paint.textSize = scaledTextSize

            val textY = (getCanvasHeight() / 2.0f) - ((paint.descent() + paint.ascent()) / 2.0f)

            canvas.drawText(step.toString(), stepXCenter, textY, paint)
        }

        // The loop left paint at the last scaled size, so this restores full text size before
        // itemWidth is measured again.
        updateLayout()
    }

    override fun drawContent(canvas: Canvas?) {
        super.drawContent(canvas)

        if (canvas != null) {
            drawItems(canvas)
        }
    }

    override fun drawOnCanvas(canvas: Canvas) {
        drawItems(canvas)
    }

    override fun initGestureDetector(set: AttributeSet?) {
        gestureDetectorCompat = GestureDetectorCompat(context, ScrollListener())
    }

    override fun onLayoutChanged() {
        updateLayout()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gestureDetectorCompat.onTouchEvent(event)) {
            return true
        }

        if (event.actionMasked == MotionEvent.ACTION_UP) {
            // Snaps to the nearest item, so offset 2.6 centers index 3 and reports that item.
            val index = scrollOffset.roundToInt()
            val selectedItem = itemsList.getOrNull(index)
            if (selectedItem != null) {
                if (index.toFloat() != scrollOffset) {
                    scrollToIndex(index)
                }

                userSelectedItemCallback(selectedItem)
            }
            return true
        }

        return super.onTouchEvent(event)
    }

    inner class ScrollListener : GestureDetector.SimpleOnGestureListener() {

        /**
         * Claiming the down event lets the detector report the scroll moves that follow.
         */
        override fun onDown(event: MotionEvent): Boolean {
            return true
        }

        // Called on every move event
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // An empty list has no item width to scroll by.
            if (itemsList.isEmpty()) {
                return true
            }
            // Converts pixels to items, where dragging left gives a positive distanceX. For
            // example, 30 px at itemWidth 60 advances half an item.
            scrollOffset += (distanceX / itemWidth)
            scrollOffset = max(0.0f, scrollOffset)
            scrollOffset = min((itemsList.size - 1).toFloat(), scrollOffset)
            this@HorizontalNumberPicker.postInvalidate()

            return true
        }
    }

    class SelectionProperty(initialValue: Int, private val picker: HorizontalNumberPicker) : ObservableDelegate<Int>(initialValue) {
        override fun afterChange(newValue: Int) {
            picker.scrollToIndex(picker.itemsList.indexOf(newValue))
        }
    }

    class ItemsProperty(initialValue: List<Int>, private val picker: HorizontalNumberPicker) : ObservableDelegate<List<Int>>(initialValue) {
        override fun afterChange(newValue: List<Int>) {
            picker.updateLayout()
            picker.postInvalidate()

            // Keeps the same selected value centered at its position in the new list.
            val number = picker.selection
            val index = newValue.indexOf(number)

            picker.scrollToIndex(index)
        }
    }
}
