package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

/**
 * Container of ItemAttachmentLiveEvent items. It adds nothing of its own.
 */
public class ItemAttachmentLiveEvents extends BaseModelContainer<ItemAttachmentLiveEvent> {
}
