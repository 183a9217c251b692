/*
 * Lets a chat launch carry a config serialized as a Bundle.
 */
package com.elrinix.planningcenteronline.chat

import android.os.Bundle

interface ChatConfig {

    fun toBundle(): Bundle
}
