package app.utils

import com.takwene.masterPackage.utils.Constants

/** The signed-in user. This app has no sign-in: it is the user of Constants.TOKEN. */
object UserSession {
    const val token = Constants.TOKEN
}
