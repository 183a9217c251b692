/*
 * A BaseModelContainer typed for ChatType entries that declares no members of its own.
 */
package com.elrinix.pco.models.chat;

import com.elrinix.pco.models.BaseModelContainer;

public class ChatTypes extends BaseModelContainer<ChatType> {
}
