/*
 * Empty DialogFragment subclass that BusAwareDialogFragment extends, giving the app's dialogs a
 * shared ancestor.
 */
package com.elrinix.metronome.fragments;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment{}
