/*
 * Stand-in for the tag view of the androidtagview library, which no registry here serves: one tag
 * of a TagContainerLayout, a text that is selected or not. Only what DinnerFragment calls.
 */
package co.lujun.androidtagview

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class TagView(context: Context, text: String) : TextView(context) {
    var isViewSelected = false
        set(value) {
            field = value
            // Selected: white on red; not selected: dark grey on light grey.
            setBackgroundColor(if (value) Color.parseColor("#D32F2F") else Color.parseColor("#E0E0E0"))
            setTextColor(if (value) Color.WHITE else Color.parseColor("#212121"))
        }

    init {
        this.text = text
        gravity = Gravity.CENTER
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        isViewSelected = false
    }

    interface OnTagClickListener {
        fun onTagClick(position: Int, text: String)
        fun onTagLongClick(position: Int, text: String)
        fun onSelectedTagDrag(position: Int, text: String)
        fun onTagCrossClick(position: Int)
    }
}
