package com.telvitia.dialog;

import com.telvitia.application.BaseDialogFragment;

/**
 * The share dialog of a trend card.
 */
public class ShareDialogFragment extends BaseDialogFragment {
}
