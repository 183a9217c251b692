/*
 * Binds the RecentArrangement model and its RecentArrangements container to the shared API stream
 * parser, adding no attribute handling of its own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.songs.RecentArrangement;
import com.elrinix.pco.models.songs.RecentArrangements;

public class RecentArrangementApiStreamParser extends BaseApiStreamParser<RecentArrangement, RecentArrangements> {

    public RecentArrangementApiStreamParser() {
        super(
                RecentArrangement.class,
                RecentArrangements.class);
    }
}
