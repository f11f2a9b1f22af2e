/*
 * Wraps a FacebookItem with a mutable TYPE tag, starting at 0.
 */
package framework.base.rest

class FacebookCustom{

    var TYPE = 0
    val facebookItem: FacebookModel.FacebookItem


    constructor(facebookItem: FacebookModel.FacebookItem)
    {
        this.facebookItem = facebookItem
    }
}
