/*
 * Supplies the shared layer's ApiInfo from Android-side singletons: the host comes from
 * ApiConstants, token checks go through an OAuth request signer, and the user agent and device id
 * come from ApiFactory and ApiUtils using the stored Context.
 */
package com.elrinix.planningcenteronline.platform

import android.content.Context
import com.elrinix.pco.api.ApiConstants
import com.elrinix.pco.api.ApiFactory
import com.elrinix.pco.api.ApiUtils
import com.elrinix.pco.authorization.OAuthHelperFactory
import com.elrinix.pco.authorization.RequestSigner
import com.elrinix.pco.network.UserAgentInfoProvider
import shared.ApiInfo

class ServicesAppApiInfo(private val context: Context) : ApiInfo {

    /**
     * Both collaborators are fetched once, when the instance is built, so those singletons must be
     * ready before construction.
     */
    private val requestSigner: RequestSigner = OAuthHelperFactory.getInstance().getRequestSigner()
    private val userAgentInfoProvider: UserAgentInfoProvider = ApiFactory.getInstance().getUserAgentInfoProvider()

    override fun apiHost(): String {
        return ApiConstants.getApiHost()
    }

    /**
     * The callback runs on the calling thread after refreshAccessToken returns and receives its result.
     */
    override fun hasValidTokens(didRefresh: (Boolean) -> Unit) {
        didRefresh(requestSigner.refreshAccessToken(context))
    }

    override fun userAgentTitle(): String {
        return userAgentInfoProvider.getUserAgent("ApiHelper/1.0")
    }

    override fun deviceId(): String {
        return ApiUtils.getInstance().getAccessToken(context)
    }

    companion object
}
