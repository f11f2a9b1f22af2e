package framework.base.rest

import java.io.Serializable

class Model
{
    // Every field has a default, so a no-argument constructor exists and all text fields start as
    // empty strings, not null. Serializable lets the object be passed whole between components.
    data class UserLogin(var isActive:         String = "",
                         var UserName:         String = "",
                         var userGroups:       String = "",
                         var firstname:        String = "",
                         var lastname:         String = "",
                         var email:            String = "",
                         var UserAvatarUrl:    String = "",
                         var avatarUrl:        String = "",
                         var avatarImageUrl:   String = "",
                         var userId:           String = "",
                         var loginName:        String = "",
                         var contactAllowed:   Int = 0,
                         var property1:        String = "",
                         var property2:        String = "",
                         var UserDescription:  String = "",
                         var description:      String = "",
                         var tagsOffering:     String = "",
                         var tagsSeekingFor:   String = "",
                         var LastLocationLat:  String = "",
                         var LastLocationLon:  String = "",
                         var LastLocationUpdate: String = "",
                         var matchMakingMatched: Int = 0) :
        Serializable
    {                                                          // User Object for a logged in user.
        // Takes a first name and positionally fills the fourth slot, firstname, with it; every
        // other field gets its default. Adding or reordering primary fields shifts this mapping.
        constructor(FirstName: String):this("", "", "", FirstName, "", "", "",
                                  "", "", "", "", 0, "", "", "", "", "", "", "", "", "", 0)
    }
}
