package framework.base

import framework.base.rest.ApiService

/**
 * Builds via ApiService.createApiService() with no base URL argument, unlike the create-based
 * initializers.
 */
internal object MainActivityCustomServiceInitializer : () -> ApiService{
    override fun invoke(): ApiService  = ApiService.createApiService()
}
