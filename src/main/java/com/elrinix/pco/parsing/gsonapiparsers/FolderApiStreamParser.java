/*
 * Ties the base stream parser to Folder models and Folders collections, adding no parsing of its
 * own.
 */
package com.elrinix.pco.parsing.gsonapiparsers;

import com.elrinix.pco.models.organization.Folder;
import com.elrinix.pco.models.organization.Folders;

public class FolderApiStreamParser extends BaseApiStreamParser<Folder, Folders> {

    public FolderApiStreamParser() {
        super(Folder.class, Folders.class);
    }

}
