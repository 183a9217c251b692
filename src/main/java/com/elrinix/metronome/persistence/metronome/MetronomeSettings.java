/*
 * Plain holder for one saved tempo and meter. bpm is a float so fractional tempos survive, and
 * meter is free text, matching the REAL and TEXT columns of the settings table.
 */
package com.elrinix.metronome.persistence.metronome;

public class MetronomeSettings {

    private float bpm;

    private String meter;

    public float getBpm() {
        return bpm;
    }

    public String getMeter() {
        return meter;
    }

    public void setBpm(float bpm) {
        this.bpm = bpm;
    }

    public void setMeter(String meter) {
        this.meter = meter;
    }

    @Override
    public String toString() {
        return "MetronomeSettings{" +
                "bpm=" + bpm +
                ", meter='" + meter + '\'' +
                '}';
    }
}
