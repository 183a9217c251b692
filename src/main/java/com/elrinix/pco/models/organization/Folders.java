/*
 * Typed container of Folder models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class Folders extends BaseModelContainer<Folder> {

}
