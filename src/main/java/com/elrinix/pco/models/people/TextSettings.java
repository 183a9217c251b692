/*
 * Typed container of TextSetting models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.people;

import com.elrinix.pco.models.BaseModelContainer;

public class TextSettings extends BaseModelContainer<TextSetting> {
}
