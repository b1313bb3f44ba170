package com.takwene.masterPackage.response

/** A server answer: statusCode 200, or 123 (server not found) and 124 (something went wrong). */
data class ApiResponse(val statusCode: Int, val data: Any?)
