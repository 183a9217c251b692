/*
 * Typed container of MediaSchedule models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.media;

import com.elrinix.pco.models.BaseModelContainer;

public class MediaSchedules extends BaseModelContainer<MediaSchedule> {

}
