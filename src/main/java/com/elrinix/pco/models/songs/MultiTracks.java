/*
 * Holds one MultiTracks connection record as read from the API. ChartPro and Rehearsal Pack each
 * have a connected flag and a remaining-song count, while RehearsalMix has only a connected flag.
 * Every value is a plain field set through its setter, and the class enforces no rule between a
 * flag and its count.
 */
package com.elrinix.pco.models.songs;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

/**
 * The MultiTracks services a person's organization has connected (ChartPro, RehearsalMix,
 * Rehearsal Pack) and how many songs remain for each.
 */
public class MultiTracks extends BaseModel {

    private String type;
    private boolean chartProConnected;
    /**
     * Stores the count exactly as set. Zero is also the value before anything sets it, so a zero
     * alone does not show whether a count was ever given.
     */
    private int chartProRemainingSongs;
    /**
     * RehearsalMix has only this flag; unlike ChartPro and Rehearsal Pack, no remaining-song count
     * is kept for it.
     */
    private boolean rehearsalMixConnected;
    private boolean rehearsalPackConnected;
    private int rehearsalPackRemainingSongs;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Ignores the parent, so this record keeps no link to the model that includes it.
     */
    @Override
    public void setParent(Parent parent) {
    }

    public boolean isChartProConnected() {
        return chartProConnected;
    }

    public void setChartProConnected(boolean chartProConnected) {
        this.chartProConnected = chartProConnected;
    }

    public int getChartProRemainingSongs() {
        return chartProRemainingSongs;
    }

    public void setChartProRemainingSongs(int chartProRemainingSongs) {
        this.chartProRemainingSongs = chartProRemainingSongs;
    }

    public boolean isRehearsalMixConnected() {
        return rehearsalMixConnected;
    }

    public void setRehearsalMixConnected(boolean rehearsalMixConnected) {
        this.rehearsalMixConnected = rehearsalMixConnected;
    }

    public boolean isRehearsalPackConnected() {
        return rehearsalPackConnected;
    }

    public void setRehearsalPackConnected(boolean rehearsalPackConnected) {
        this.rehearsalPackConnected = rehearsalPackConnected;
    }

    public int getRehearsalPackRemainingSongs() {
        return rehearsalPackRemainingSongs;
    }

    public void setRehearsalPackRemainingSongs(int rehearsalPackRemainingSongs) {
        this.rehearsalPackRemainingSongs = rehearsalPackRemainingSongs;
    }

    @Override
    public String toString() {
        // Leaves out type and id, so two records with equal flags and counts print the same.
        return "MultiTracks{chartProConnected=" + chartProConnected
                + ", chartProRemainingSongs=" + chartProRemainingSongs
                + ", rehearsalMixConnected=" + rehearsalMixConnected
                + ", rehearsalPackConnected=" + rehearsalPackConnected
                + ", rehearsalPackRemainingSongs=" + rehearsalPackRemainingSongs + '}';
    }
}
