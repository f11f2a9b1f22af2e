package framework.base

import framework.base.rest.ApiService

/**
 * Builds via ApiService.createApiService() without a base URL argument.
 */
internal object MainTilesActivityCustomServiceInitializer : () -> ApiService{
    override fun invoke(): ApiService = ApiService.createApiService()
}
