package framework.base

import framework.base.constant.Constant
import framework.base.rest.ApiService

/**
 * Each call builds a fresh ApiService against Constant.BASE_DOWNLOAD.
 */
internal object MainTilesActivityDownloadServiceInitializer : () -> ApiService{
    override fun invoke(): ApiService = ApiService.create(Constant.BASE_DOWNLOAD)
}
