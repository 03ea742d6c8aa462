/*
 * Stand-in for the tag container of the androidtagview library, which no registry here serves:
 * lays its tags out in rows that wrap, keeps one selected state per tag and reports taps with the
 * tag's position and text. Only what DinnerFragment calls.
 */
package co.lujun.androidtagview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class TagContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {
    private var listener: TagView.OnTagClickListener? = null
    private val gap = (6 * resources.displayMetrics.density).toInt()

    fun setTags(tags: List<String>) {
        removeAllViews()
        for ((position, text) in tags.withIndex()) {
            val tagView = TagView(context, text)
            tagView.setOnClickListener { listener?.onTagClick(position, text) }
            tagView.setOnLongClickListener {
                listener?.onTagLongClick(position, text)
                true
            }
            addView(tagView)
        }
    }

    fun selectTagView(position: Int) {
        (getChildAt(position) as? TagView)?.isViewSelected = true
    }

    fun deselectTagView(position: Int) {
        (getChildAt(position) as? TagView)?.isViewSelected = false
    }

    fun setOnTagClickListener(listener: TagView.OnTagClickListener) {
        this.listener = listener
    }

    /**
     * Walks the tags in rows that wrap at maxWidth, hands each its left and top, and returns the
     * height of all rows.
     */
    private fun place(maxWidth: Int, put: (View, Int, Int) -> Unit): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + gap
                rowHeight = 0
            }
            put(child, x, y)
            x += child.measuredWidth + gap
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        for (i in 0 until childCount) {
            getChildAt(i).measure(unspecified, unspecified)
        }
        val height = place(MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight) { _, _, _ -> }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        place(r - l - paddingLeft - paddingRight) { child, x, y ->
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
        }
    }
}
