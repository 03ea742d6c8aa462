/*
 * Full-screen dialog that offers to rate the app in its store, share the app's store link, open a
 * developer page, or decline. onCreateView inflates the layout, onViewCreated wires the buttons to
 * onClick, and onClick picks the action by view id. Each handled action calls dismiss() and then
 * the OnDimissDanhGia callback. Store links try the market: scheme first and fall back to a web
 * URL.
 */
package com.drarerix.dish.kitchen.custom

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.DialogFragment

import com.drarerix.dish.kitchen.BaseActivity
import com.drarerix.dish.kitchen.R
import com.drarerix.dish.kitchen.common.Prefs

class DanhGiaDialog : DialogFragment(), OnClickListener {
    /**
     * Optional host callback. The root-view tap set up in onCreateView dismisses without calling
     * it.
     */
    var onDimissDanhGia: OnDimissDanhGia? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v: View = inflater.inflate(R.layout.layout_rate_invite_review, container, false)
        // When container is null, inflate drops the root's XML layout params, so MATCH_PARENT on
        // both axes is set here instead.
        val wmlp: ViewGroup.LayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        v.layoutParams = wmlp
        v.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                dismiss()
            }
        })
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    /**
     * Must run after onCreateView, because requireView() throws before the view exists. rootView
     * has no branch in onClick, so taps on it do nothing.
     */
    fun initUI() {
        requireView().findViewById<Button>(R.id.btnDanhGia).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnChiaSe).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnLoadMoreApp).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnNoLoadMore).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imvClose).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rootView).setOnClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: Dialog = super.onCreateDialog(savedInstanceState)
        // A no-title feature must be requested before content is set, so it is done here, before
        // the fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnDanhGia-> {
                // market: URIs need an installed store app. Without one, startActivity throws
                // ActivityNotFoundException and the catch opens a web URL instead.
                val uri = Uri.parse("market://details?id=" + activity?.packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                // NO_HISTORY keeps the opened store screen out of the history stack once the user
                // leaves it.
                goToMarket.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/fitness/apps/details?id=" + activity?.packageName)))
                }
                // dismiss() comes first, so the host is notified after the dialog has started
                // closing.
                dismiss()
                onDimissDanhGia?.onDimiss()
            }

            R.id.btnLoadMoreApp-> {
                // Uses the same market-then-web pattern as the rating branch, aimed at a developer
                // page.
                val uriMoreApp = Uri.parse("market://developer?id=Sample+Studio")
                val goToMarketMoreApp = Intent(Intent.ACTION_VIEW, uriMoreApp)
                goToMarketMoreApp.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY or
                            Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
                )
                try {
                    startActivity(goToMarketMoreApp)
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/fitness/apps/developer?id=Example+Studio"),
                        ),
                    )
                }
                dismiss()
                onDimissDanhGia?.onDimiss()
            }

            R.id.btnChiaSe-> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                val shareBody =
                    "http://play.google.com/fitness/apps/details?id=" + activity?.packageName
                val shareSub = "Sharing App"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(shareIntent, "Share App"))
                dismiss()
                onDimissDanhGia?.onDimiss()
            }

            R.id.btnNoLoadMore-> {
                // The host must be a BaseActivity, or this cast throws ClassCastException.
                val baseActivity = activity as BaseActivity
                // Stores 7 under PREF_COUNT_CHECK_RATE before closing.
                Prefs.setValueInt(baseActivity, Prefs.PREF_COUNT_CHECK_RATE, 7)
                dismiss()
                onDimissDanhGia?.onDimiss()
            }

            R.id.imvClose-> {
                dismiss()
                onDimissDanhGia?.onDimiss()
            }
        }
    }

    interface OnDimissDanhGia {
        fun onDimiss()
    }
}
