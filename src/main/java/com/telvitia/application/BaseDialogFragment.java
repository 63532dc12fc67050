/*
 * Dialog fragment base that gives every dialog a custom window animation and wraps messages in a
 * fixed font color as HTML. It also changes show, so a shown instance is first removed, and
 * changes dismiss so that dismissal tolerates saved state.
 */
package com.telvitia.application;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;

import com.telvitia.payporte.R;

/**
 * Base dialog fragment
 * Applies a custom window animation to the dialog.
 */
public class BaseDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle saveInstanceState) {
        Dialog dialog = super.onCreateDialog(saveInstanceState);
        // Set on the dialog's window attributes so that the style's enter and exit animations
        // apply.
        dialog.getWindow().getAttributes().windowAnimations =
                R.style.dialoguanimation;
        return dialog;
    }

    protected Spanned setErrorMessage(int res) {

        String error = getString(res);
        // The text is placed into the markup unchanged, and Html.fromHtml parses it into styled
        // text.
        return Html.fromHtml("<font color='#333'>" + error + "</font>");
    }

    protected Spanned setErrorMessage(String message) {
        return Html.fromHtml("<font color='#333'>" + message + "</font>");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // Removes this instance in its own transaction before super.show adds it again under the
        // given tag.
        ft.remove(this);
        ft.commit();
        super.show(manager, tag);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void dismiss() {
        // Dismisses without throwing IllegalStateException when called after the activity has
        // saved its state.
        super.dismissAllowingStateLoss();
    }
}
