package com.takwene.masterPackage.utils

object Constants {
    // The playlist server: stubs/server.py serves it on this machine
    const val BASE_URL = "http://localhost:8765/"

    // The user's token; this app has no sign-in
    const val TOKEN = "user-token"
}
