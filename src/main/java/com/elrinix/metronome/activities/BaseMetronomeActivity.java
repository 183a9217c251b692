/*
 * Empty abstract base activity extending AppCompatActivity; it adds no behavior.
 */
package com.elrinix.metronome.activities;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseMetronomeActivity extends AppCompatActivity {
}
