/*
 * AlertDialog whose title, message and button labels come from fragment arguments written by
 * newInstance. onCreateDialog builds the dialog from those arguments and forwards button clicks to
 * mFDialogFragmentListener. onStart recolors both buttons once they exist. The listener is read at
 * click time, so it can be set before or after the dialog is shown.
 */
package com.drarerix.dish.kitchen.custom

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class MFDialogFragment : DialogFragment() {
    var mFDialogFragmentListener: MFDialogFragmentListener? = null

    fun setDialogFragmentListener(mFDialogFragmentListener: MFDialogFragmentListener) {
        this.mFDialogFragmentListener = mFDialogFragmentListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title: String? = getArguments()?.getString("title")
        val message: String? = getArguments()?.getString("message")
        val positive: String? = getArguments()?.getString("positive")
        val negative: String? = getArguments()?.getString("negative")
        // The builder exists only while the fragment is attached. With no activity it is null, and
        // the create()!! at the end throws.
        val builder: AlertDialog.Builder? = activity?.let { it ->
            return@let AlertDialog.Builder(it)
        }
        // Null or empty arguments leave that part out. For example, an empty negative label gives
        // a dialog with only a positive button.
        if (!title.isNullOrEmpty()) builder?.setTitle(title)
        if (!message.isNullOrEmpty()) builder?.setMessage(message)
        // AlertDialog dismisses itself after a button handler runs, so listeners need not close
        // it.
        if (!positive.isNullOrEmpty()) builder?.setPositiveButton(positive) { _: DialogInterface, _: Int ->
            if (mFDialogFragmentListener != null) {
                mFDialogFragmentListener?.positiveClick()
            }
        }
        if (!negative.isNullOrEmpty()) builder?.setNegativeButton(negative) { _: DialogInterface, _: Int ->
            if (mFDialogFragmentListener != null) {
                mFDialogFragmentListener?.negativeClick()
            }
        }
        return builder?.create()!!
    }

    override fun onStart() {
        // super.onStart() shows the dialog, which creates its buttons, so the lookups must come
        // after it.
        super.onStart()
        (getDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            .setTextColor(Color.parseColor("#1aaeae"))
        (getDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(Color.parseColor("#1aaeae"))
    }

    interface MFDialogFragmentListener {
        fun positiveClick()
        fun negativeClick()
    }

    companion object {
        fun newInstance(
            title: String,
            message: String,
            positive: String,
            negative: String,
        ): MFDialogFragment {
            val dialogFragment = MFDialogFragment()
            // These keys must match the ones read in onCreateDialog.
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("positive", positive)
            args.putString("negative", negative)
            dialogFragment.setArguments(args)
            return dialogFragment
        }
    }
}
