package framework.base

import framework.base.constant.Constant
import framework.base.rest.ApiService

/**
 * Chat traffic gets its own service built on Constant.BASE_CHAT_V2.
 */
internal object MainTilesActivityApiServiceChatInitializer : () -> ApiService {
    override fun invoke(): ApiService = ApiService.create(Constant.BASE_CHAT_V2)
}
