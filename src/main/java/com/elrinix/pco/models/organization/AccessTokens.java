/*
 * Typed container of AccessToken models, adding nothing to BaseModelContainer.
 */
package com.elrinix.pco.models.organization;

import com.elrinix.pco.models.BaseModelContainer;

public class AccessTokens extends BaseModelContainer<AccessToken> {

}
