/*
 * Full-size overlay view that shows an animated loading GIF from the app's assets and catches taps
 * meant for the views beneath it. All setup runs in init, so adding the view to a layout is enough
 * to show it.
 */
package com.drarerix.dish.kitchen.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.drarerix.dish.kitchen.R

class LoadingDialog @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // attachToRoot set to true places the inflated layout inside this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.loading_dialog, this, true)
        Glide.with(context).load("file:///android_asset/images/ic_loading.gif")
            .into(findViewById<ImageView>(R.id.imvLoading))
        // Swallow clicks so they don't reach the views below the overlay
        findViewById<RelativeLayout>(R.id.loadingFull).setOnClickListener(object : View.OnClickListener { override fun onClick(v: View) {}})
    }
}
